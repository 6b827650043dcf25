// Stand-in for Play services' Auth and its GoogleSignInApi (avl.k is the same object): Google sign-in is unavailable.
package unnamed;

import android.content.Intent;

public class GoogleAuth {
    /** Auth.GOOGLE_SIGN_IN_API */
    public static final Object API = new Object();
    /** Auth.GoogleSignInApi */
    public static final GoogleAuth SIGN_IN_API = new GoogleAuth();

    /** getSignInIntent: the caller catches this and stops waiting. */
    public Intent a(ApiClient client) {
        throw new UnsupportedOperationException("Google sign-in is not available");
    }

    /** getSignInResultFromIntent: never a success */
    public awf a(Intent data) {
        return new awf();
    }

    public void signOut(ApiClient client) {
    }

    public void signOutSilently(ApiClient client) {
    }
}
