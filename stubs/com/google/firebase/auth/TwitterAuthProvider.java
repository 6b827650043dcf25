// Stand-in for Firebase Auth's TwitterAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential();
    }
}
