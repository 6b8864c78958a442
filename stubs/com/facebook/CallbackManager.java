package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): it hands
// the login Activity's result (request code LoginManager.REQUEST_CODE) on to LoginManager with
// the callback registered for it.

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        LoginManager.getInstance().onLoginResult(resultCode, data, loginCallback);
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
