// Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package unnamed;

public class cru {
    /** getCredential */
    public static crf a(String idToken, String accessToken) {
        return new crf();
    }
}
