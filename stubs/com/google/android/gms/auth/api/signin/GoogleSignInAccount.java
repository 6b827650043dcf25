// Stand-in for Play services' GoogleSignInAccount (never handed out: Google sign-in is unavailable).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /** getIdToken */
    public String b() {
        return null;
    }

    /** getEmail */
    public String c() {
        return null;
    }
}
