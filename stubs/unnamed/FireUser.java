// Stand-in for the Firebase Auth user (FirebaseUser), readable name used by FBAuth; crq implements it.
package unnamed;

public interface FireUser {
    /** getUid */
    String a();
}
