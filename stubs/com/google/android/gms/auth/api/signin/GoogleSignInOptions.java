package com.google.android.gms.auth.api.signin;

// Plain stand-in (Google sign-in is a sign-in service of Google Play services, which cannot run here):
// the stand-in's account always has its e-mail address, so the options hold nothing.

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
