/*
 * Base class for plain Activity screens. onCreate stores the application instance, the application
 * context, the private "PREFERENCES" store and one editor for it, so subclasses must call
 * super.onCreate before using these fields. It also holds the stored-user lookup and a single
 * loading dialog shown with show and closed with dismiss.
 */
package com.mivolia.chulgabang.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.progress.Loading;

public abstract class BaseActivity extends Activity {
	protected MainApplication app;
	protected Context context;
	protected SharedPreferences sharedPreferences;
	protected SharedPreferences.Editor editor;

	protected Loading loading;

	/**
	 * Default paging values for subclasses: start at offset 0, with 100 items per page.
	 */
	protected int offset = 0;
	protected int length = 100;
	protected int offsetMore = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MainApplication.getInstance();
		context = getApplicationContext();
		sharedPreferences = getSharedPreferences("PREFERENCES",MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public abstract void init();

	public User getStoredUser() {
		// A missing key reads as an empty string, which returns a blank User. Otherwise Gson
		// parses the saved JSON.
		String userJson = sharedPreferences.getString("USER_INFO","");
		if(ObjectUtils.isEmpty(userJson)) {
			return new User();
		}else{
			Gson gson = new Gson();
			return gson.fromJson(userJson, User.class);
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog before destruction keeps it from outliving its window.
		dismiss();
		super.onDestroy();
	}

	protected void show() {
		// Nothing is shown while finishing, and a non-null loading reference prevents a second
		// dialog.
		if(!isFinishing()) {
			if(this.loading == null) {
				this.loading = Loading.show(this);
			}
		}
	}

	protected void dismiss() {
		if(this.loading != null && this.loading.isShowing()) {
			this.loading.dismiss();
			this.loading = null;
		}
	}
}
