/*
 * Base class for fragments that need a location result. The setup matches BaseFragment:
 * preferences, context and app are filled in onActivityCreated, and one progress dialog is
 * attached to the host activity. Subclasses must also implement successLocation and
 * failedLocation, the two outcomes of a location lookup. Unlike BaseFragment, the loading field is
 * protected, so subclasses can reach it directly.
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

public abstract class BaseLocationFragment extends Fragment implements View.OnClickListener{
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

	protected Loading loading;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Fields stay null until this runs, so getUser and showProgress depend on it having run
		// first.
		context = activity.getApplicationContext();
		app = MainApplication.getInstance();
		sharedPreferences = context.getSharedPreferences("PREFERENCES",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public abstract void init();

	/**
	 * Receives the address and the coordinates, all as strings, when a location is found.
	 */
	public abstract void successLocation(String address, String latitude, String longitude);

	/**
	 * Called instead of successLocation when no location is obtained.
	 */
	public abstract void failedLocation();

	public User getUser() {
		String userJson = sharedPreferences.getString("USER_INFO","");
		// An empty stored value returns a new User, so callers get an object rather than null.
		if(ObjectUtils.isEmpty(userJson)) {
			return new User();
		}else{
			Gson gson = new Gson();
			return gson.fromJson(userJson, User.class);
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog before the fragment is torn down.
		dismissProgress();
		super.onDestroy();
	}

	protected void showProgress() {
		// Skips showing when the activity is not set yet or is finishing, and never stacks a
		// second dialog.
		if(activity != null && !activity.isFinishing()) {
			if(this.loading == null) {
				this.loading = Loading.show(this.activity);
			}
		}
	}

	protected void dismissProgress() {
		if(this.loading != null && this.loading.isShowing()) {
			this.loading.dismiss();
			this.loading = null;
		}
	}
}
