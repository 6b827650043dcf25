// Stand-in for Play services' GoogleSignInOptions and its Builder (a): holds nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    /** Builder */
    public static class a {
        public a(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public a a(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public a b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
