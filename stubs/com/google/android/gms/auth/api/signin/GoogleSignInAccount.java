package com.google.android.gms.auth.api.signin;

// Plain stand-in (Google sign-in is a sign-in service of Google Play services, which cannot run here).

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
