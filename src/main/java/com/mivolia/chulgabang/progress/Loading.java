/*
 * Shows modal progress dialogs: two factories build the custom Loading dialog from the loading
 * layout, and the third builds an indeterminate ProgressDialog with a message. Each returns the
 * dialog so the caller can dismiss it later, and it is returned even when showing it throws.
 */
package com.mivolia.chulgabang.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.mivolia.chulgabang.R;

public class Loading extends Dialog {
	public Loading(Context context) {
		super(context, R.style.Loading);
	}
	
	public static Loading show(Context context) {
		Loading d = new Loading(context);
		
		try {
			d.setContentView(R.layout.loading);
			d.setCancelable(false);
			d.show();
		} catch (Exception e) {
		}
		
		return d;
	}
	
	/**
	 * Same as the one-argument show except the caller chooses whether the back key can cancel the
	 * dialog.
	 */
	public static Loading show(Context context, boolean cancelable) {
		Loading d = new Loading(context);
		
		try {
			d.setContentView(R.layout.loading);
			d.setCancelable(cancelable);
			d.show();
		} catch (Exception e) {
		}
		
		return d;
	}
	
	public static ProgressDialog show(Context context, String message) {
		ProgressDialog d = new ProgressDialog(context);
		
		try {
			d.setMessage(message);
			d.setIndeterminate(true);
			d.setCancelable(false);
			d.show();
		} catch (Exception e) {
		}
		
		return d;
	}
}
