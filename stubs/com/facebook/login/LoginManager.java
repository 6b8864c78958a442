package com.facebook.login;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): logging
// in starts FacebookLoginActivity for a result; that result, handed on by CallbackManager, leads the
// callback to onSuccess and then makes the account the current Profile, or to onCancel.

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String id = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.onCancel();
            return;
        }
        callback.onSuccess(new LoginResult());
        Profile.setCurrentProfile(new Profile(id, data.getStringExtra(FacebookLoginActivity.EXTRA_NAME)));
    }
}
