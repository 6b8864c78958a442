package com.gun0912.tedpermission;

// Replacement doing the real work (the library is not served): check() reports granted at once
// when every permission is held; else it shows the rationale (when given), asks Android for the
// missing permissions through PermissionRequestActivity, then reports granted, or shows the denied
// message (when given) and reports the permissions still denied.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.gun0912.tedpermission.util.ObjectUtils;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        // With every permission already held, the listener is called at once on the caller's
        // thread, before check returns, and no Activity starts.
        if (deniedPermissions().isEmpty()) {
            listener.onPermissionGranted();
        } else if (ObjectUtils.isEmpty(rationaleMessage)) {
            request();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request();
                        }
                    })
                    .show();
        }
    }

    private ArrayList<String> deniedPermissions() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void request() {
        // The receiver's Handler is on the main looper, so report, with its dialog and listener
        // calls, runs on the main thread however check was called.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                report();
            }
        };
        Intent intent = new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, deniedPermissions().toArray(new String[0]))
                .putExtra(PermissionRequestActivity.EXTRA_RECEIVER, receiver);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void report() {
        final ArrayList<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (ObjectUtils.isEmpty(deniedMessage)) {
            listener.onPermissionDenied(denied);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onPermissionDenied(denied);
                        }
                    })
                    .show();
        }
    }
}
