// Stand-in for FirebaseAuthInvalidUserException: no account with that e-mail (not an AuthErrorException, so the caller's 500 branch runs).
package unnamed;

public class AuthInvalidUserException extends Exception {
    public AuthInvalidUserException(String message) {
        super(message);
    }
}
