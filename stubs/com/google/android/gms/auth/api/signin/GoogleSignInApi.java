// Stand-in for Play services' GoogleSignInApi (the object is Auth.GoogleSignInApi): Google sign-in is unavailable.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /** The caller catches this and stops waiting. */
    public Intent getSignInIntent(GoogleApiClient client) {
        throw new UnsupportedOperationException("Google sign-in is not available");
    }

    /** Never a success */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult();
    }

    public void signOut(GoogleApiClient client) {
    }
}
