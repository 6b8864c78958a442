package com.google.firebase.messaging;

// Plain stand-in (Firebase Cloud Messaging needs Google's services, which cannot run here): the
// Service base whose onMessageReceived the messaging host calls; here a run or a test calls it.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
