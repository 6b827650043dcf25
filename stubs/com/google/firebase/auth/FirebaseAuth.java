// Stand-in for Firebase Auth: local e-mail/password accounts kept in the app's preferences; Google, Facebook and Twitter credentials are refused.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Accounts: "uid/<email>" and "pwd/<email>"; the signed-in uid: "current". */
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("current", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        prefs().edit().remove("current").apply();
        changed();
    }

    /** The listener hears the current state once, then every change. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid = prefs().getString("uid/" + email, null);
        if (uid == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND: There is no user record corresponding to this identifier."));
        }
        if (!password.equals(prefs().getString("pwd/" + email, null))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(uid);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (prefs().contains("uid/" + email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        prefs().edit().putString("uid/" + email, uid).putString("pwd/" + email, password).apply();
        return signIn(uid);
    }

    private Task<AuthResult> signIn(String uid) {
        prefs().edit().putString("current", uid).apply();
        changed();
        return Tasks.<AuthResult>forResult(new AuthResult(new FirebaseUser(uid)));
    }

    /** No mail goes out; an unknown e-mail fails. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!prefs().contains("uid/" + email)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND: There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        List<String> providers = prefs().contains("uid/" + email) ? Collections.singletonList("password") : Collections.<String>emptyList();
        return Tasks.forResult(new ProviderQueryResult(providers));
    }

    /** Google, Facebook and Twitter sign-in are not available. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "Sign-in with this provider is not available."));
    }

    private synchronized void changed() {
        for (AuthStateListener l : listeners) {
            post(l);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
