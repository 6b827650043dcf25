// Stand-in for Firebase Auth's FacebookAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String token) {
        return new AuthCredential();
    }
}
