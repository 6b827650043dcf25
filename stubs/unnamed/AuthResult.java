// Stand-in for Firebase Auth's AuthResult, readable name; crg implements it.
package unnamed;

public interface AuthResult {
    /** getUser */
    crq a();
}
