package com.google.android.gms.auth.api.signin;

// Plain stand-in (Google sign-in is a sign-in service of Google Play services, which cannot run here):
// it answers at once, RESULT_OK with the e-mail address that the run names in the system property
// chulgabang.google.account ("<e-mail>" or "<e-mail>,<name>"; the app reads only the e-mail), or
// RESULT_CANCELED when none is named.
// Manifest: <activity android:name="com.google.android.gms.auth.api.signin.SignInActivity"
//           android:theme="@android:style/Theme.Translucent.NoTitleBar" />

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("chulgabang.google.account", "").split(",", 2)[0].trim();
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
        }
        finish();
    }
}
