package com.google.firebase.analytics;

// Plain stand-in (Firebase Analytics needs Google's services, which cannot run here): logs each
// event and screen it is given with android.util.Log.

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "setCurrentScreen " + screenName + " " + screenClassOverride + " in " + activity.getClass().getSimpleName());
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
    }
}
