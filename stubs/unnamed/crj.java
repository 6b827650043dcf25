// Stand-in for Firebase Auth's FacebookAuthProvider: makes a credential that the stand-in FirebaseAuth refuses.
package unnamed;

public class crj {
    /** getCredential */
    public static crf a(String token) {
        return new crf();
    }
}
