package com.facebook.login;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): it answers
// at once, RESULT_OK with the account that the run names in the system property
// chulgabang.facebook.account ("<facebook id>,<name>", the name optional), or RESULT_CANCELED when
// none is named.
// Manifest: <activity android:name="com.facebook.login.FacebookLoginActivity"
//           android:theme="@android:style/Theme.Translucent.NoTitleBar" />

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookLoginActivity extends Activity {
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = System.getProperty("chulgabang.facebook.account", "").split(",", 2);
        String id = account[0].trim();
        if (id.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_NAME, account.length > 1 ? account[1].trim() : null));
        }
        finish();
    }
}
