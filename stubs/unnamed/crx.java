// Stand-in for Firebase Auth's TwitterAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package unnamed;

public class crx {
    /** getCredential */
    public static crf a(String token, String secret) {
        return new crf();
    }
}
