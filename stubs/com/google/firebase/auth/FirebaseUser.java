// Stand-in for Firebase Auth's FirebaseUser: a local e-mail/password account.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public List<String> getProviders() {
        return Collections.singletonList("password");
    }
}
