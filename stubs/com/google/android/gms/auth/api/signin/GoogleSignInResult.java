package com.google.android.gms.auth.api.signin;

// Plain stand-in (Google sign-in is a sign-in service of Google Play services, which cannot run here):
// a sign-in succeeded when it has an account.

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
