/*
 * Process-wide Application singleton: onCreate publishes the instance to a static field, builds
 * the shared Retrofit client against SERVER_URL, records the real screen size into Constants, and
 * starts analytics, crash reporting and the Facebook SDK. Other code reaches it through
 * getInstance() and uses it as a holder for objects handed between screens (store, menu item,
 * post, memo, notification data) through plain getters and setters. getWidthSize and getHeightSize
 * scale design pixels from a 1080×1920 reference to the measured screen, so they depend on
 * getDivceSize having run in onCreate.
 */
package com.mivolia.chulgabang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.entity.gcm.NotiData;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.entity.value.Post;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.network.RetrofitCreator;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import retrofit2.Retrofit;

@SuppressLint("NewApi")
public class MainApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null to anything that runs before the Application
	 * is created.
	 */
	private static MainApplication mainApplication;

	private StoreAndMenuCategoriesAndShortcutAndCoupon	storeAndMenuCategoriesAndShortcutAndCoupon;
	private Store 		store;
	private MenuItem	menuItem;
	private Post 		post;
	private String 		memo;
	/**
	 * Shared client from which screens create their service interfaces; setRetrofit swaps it for
	 * every later caller.
	 */
	private Retrofit 	retrofit;
	private NotiData 	notiData;
	private File cacheDir;

	private FirebaseAnalytics mFirebaseAnalytics;

	public static MainApplication getInstance() {
		return mainApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so anything invoked by the later startup steps can already reach
		// getInstance().
		mainApplication = this;
		retrofit = RetrofitCreator.provideRetrofit(getApplicationContext(), BuildConfig.SERVER_URL);
		getDivceSize();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Fabric.with(this, new Crashlytics());
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	public void writeFirebaseLog(String evnet, Bundle param) {
		// mFirebaseAnalytics is only set in onCreate, so both logging methods need onCreate to
		// have run.
		mFirebaseAnalytics.logEvent(evnet, param);
	}

	public void writeFirebaseScreen(Activity activity, String event, String className) {
		mFirebaseAnalytics.setCurrentScreen(activity, event, className);
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public StoreAndMenuCategoriesAndShortcutAndCoupon getStoreAndMenuCategoriesAndShortcutAndCoupon() {
		return storeAndMenuCategoriesAndShortcutAndCoupon;
	}

	public void setStoreAndMenuCategoriesAndShortcutAndCoupon(StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon) {
		this.storeAndMenuCategoriesAndShortcutAndCoupon = storeAndMenuCategoriesAndShortcutAndCoupon;
	}


	public Post getPost() {
		return post;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	public void setRetrofit(Retrofit retrofit) {
		this.retrofit = retrofit;
	}

	public NotiData getNotiData() {
		return notiData;
	}

	public void setNotiData(NotiData notiData) {
		this.notiData = notiData;
	}

	public void getDivceSize() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();

		// Real metrics give the full display size, including areas taken by system bars, rather
		// than only the app window.
		display.getRealMetrics(realMetrics);

		Constants.deviceWidth = realMetrics.widthPixels;
		Constants.deviceHeight = realMetrics.heightPixels;

		Logger.log(Log.DEBUG, "getDivceSize() Constants.deviceWidth = " + Constants.deviceWidth);
		Logger.log(Log.DEBUG, "getDivceSize() Constants.deviceHeight = " + Constants.deviceHeight);
	}

	public int getWidthSize(int size) {
		// Scales a width given for a 1080-pixel-wide design, e.g. 540 on a 1440-pixel screen gives
		// 1440 × 0.5 = 720; the cast truncates any fraction.
		return (int)(Constants.deviceWidth * ((double)size / 1080));
	}

	public int getHeightSize(int size) {
		// Same scaling against a 1920-pixel design height, e.g. 96 on a 2560-pixel screen gives
		// 2560 × 0.05 = 128.
		return (int)(Constants.deviceHeight * ((double)size / 1920));
	}
}
