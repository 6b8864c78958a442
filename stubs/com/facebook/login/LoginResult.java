package com.facebook.login;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here): a
// successful login. The app reads nothing from it; the account reaches the app as the current
// Profile, set right after FacebookCallback.onSuccess.

public class LoginResult {

    LoginResult() {
    }
}
