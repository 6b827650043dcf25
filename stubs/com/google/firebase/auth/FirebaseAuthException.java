// Stand-in for Firebase Auth's FirebaseAuthException: an auth failure with an error code.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String code;

    public FirebaseAuthException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getErrorCode() {
        return code;
    }
}
