/*
 * Base class for fragments that also handle clicks. The activity, application context, app,
 * "PREFERENCES" store and editor are set only in onActivityCreated. Before that they are null, so
 * init and getUser must not run earlier. A private loading dialog is shown on the host activity
 * and dismissed when the fragment is destroyed.
 */
package com.mivolia.chulgabang.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.progress.Loading;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected Activity activity;
	protected Context context;
	protected SharedPreferences sharedPreferences;
	protected SharedPreferences.Editor editor;
	protected View view;
	protected MainApplication app;

	/**
	 * Default paging values for subclasses: offset 0 and 100 items per page.
	 */
	protected int offset = 0;
	protected int length = 100;
	protected int offsetMore = 0;
	private Loading loading;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// This is the application context, not the activity. Dialogs use the activity field
		// instead.
		context = activity.getApplicationContext();
		app = MainApplication.getInstance();
		sharedPreferences = context.getSharedPreferences("PREFERENCES",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public abstract void init();

	@Override
	public void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	protected void showProgress() {
		// The null check covers calls made before onActivityCreated. Finishing activities get no
		// dialog.
		if(activity != null && !activity.isFinishing()) {
			if(this.loading == null) {
				this.loading = Loading.show(this.activity);
			}
		}
	}

	/**
	 * Clears the reference after closing, so the next showProgress can create a dialog.
	 */
	protected void dismissProgress() {
		if(this.loading != null && this.loading.isShowing()) {
			this.loading.dismiss();
			this.loading = null;
		}
	}

	public User getUser() {
		String userJson = sharedPreferences.getString("USER_INFO","");
		// An absent or empty USER_INFO value gives a blank User. Otherwise Gson builds one from
		// the JSON.
		if(ObjectUtils.isEmpty(userJson)) {
			return new User();
		}else{
			Gson gson = new Gson();
			return gson.fromJson(userJson, User.class);
		}
	}
}
