package com.gun0912.tedpermission;

// Replacement doing the real work (the library is not served): a transparent Activity that asks
// Android for the permissions TedPermission hands it and tells TedPermission when Android answers.
// Manifest: <activity android:name="com.gun0912.tedpermission.PermissionRequestActivity"
//           android:theme="@android:style/Theme.Translucent.NoTitleBar" />

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;

public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RECEIVER = "receiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // TedPermission reads the permissions' states again, so a cancelled request counts as denied.
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        receiver.send(RESULT_OK, null);
        finish();
    }
}
