package com.google.firebase.iid;

// Plain stand-in (Firebase Cloud Messaging needs Google's services, which cannot run here): the
// Service base whose onTokenRefresh the messaging host calls; here a run or a test calls it.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
