// Stand-in for Play services' GoogleSignInResult: always unsuccessful.
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class awf {
    /** isSuccess */
    public boolean c() {
        return false;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return null;
    }
}
