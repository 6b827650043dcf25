// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account with that e-mail. Unlike the real one it is not a FirebaseAuthException, so the caller's 500 branch runs.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
