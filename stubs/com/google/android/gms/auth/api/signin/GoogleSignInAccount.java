// Stand-in for Play services' GoogleSignInAccount (never handed out: Google sign-in is unavailable).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public String getIdToken() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
