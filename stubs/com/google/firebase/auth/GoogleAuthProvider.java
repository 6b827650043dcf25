// Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
