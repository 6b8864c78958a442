package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here).

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
