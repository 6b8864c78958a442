package com.google.android.gms.auth.api.signin;

// Plain stand-in (Google sign-in is a sign-in service of Google Play services, which cannot run here):
// the sign-in intent starts SignInActivity, which answers with the account that the run names in
// the system property chulgabang.google.account (an e-mail address), or cancels when none is named.

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    /** The stand-in keeps no signed-in account, so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, "signed out"));
    }
}
