// Stand-in for Play services' GoogleSignInResult: always unsuccessful.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
