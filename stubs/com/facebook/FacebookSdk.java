package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): it keeps the
// application context; its cache folder is the app's own.

import android.content.Context;

import java.io.File;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }
}
