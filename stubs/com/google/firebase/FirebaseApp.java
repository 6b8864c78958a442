package com.google.firebase;

// Plain stand-in (Firebase needs Google's services, which cannot run here): holds the application
// context that the Firebase stand-ins share. FirebaseAnalytics.getInstance hands it in; the app
// calls that first in MainApplication.onCreate.

import android.content.Context;

public class FirebaseApp {
    private static Context context;

    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (context == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return context;
    }
}
