/*
 * Base class for AppCompat screens such as Agreement and AgreementView. onCreate sets up the
 * shared app, application context, "PREFERENCES" store and editor, so subclasses must call
 * super.onCreate first. It adds three things: up-navigation that goes through onBackPressed, a
 * stored-user lookup, and one progress dialog managed by showProgress and dismissProgress.
 */
package com.mivolia.chulgabang.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.progress.Loading;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
	protected MainApplication app;
	protected Context context;
	protected SharedPreferences sharedPreferences;
	protected SharedPreferences.Editor editor;

	protected Loading loading;

	/**
	 * Default paging values for subclasses: offset 0 and 100 items per page.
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
		String userJson = sharedPreferences.getString("USER_INFO","");
		// With no saved JSON, an empty User is returned rather than null.
		if(ObjectUtils.isEmpty(userJson)) {
			return new User();
		}else{
			Gson gson = new Gson();
			return gson.fromJson(userJson, User.class);
		}
	}

	// Toolbar 이전 버튼 연동
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is consumed with true, so a subclass's own onBackPressed logic, such as
		// Agreement's exit confirmation, runs for the toolbar arrow too.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog, so it is not left attached to a destroyed activity.
		dismissProgress();
		super.onDestroy();
	}

	protected void showProgress() {
		if(!isFinishing()) {
			// Keeps at most one dialog: repeated calls while one exists do nothing.
			if(this.loading == null) {
				this.loading = Loading.show(this);
			}
		}
	}

	protected void dismissProgress() {
		// The reference is cleared only after a dismiss, so the next showProgress can open a new
		// dialog.
		if(this.loading != null && this.loading.isShowing()) {
			this.loading.dismiss();
			this.loading = null;
		}
	}
}
