// Stand-in for FirebaseAuthException, readable name: an auth failure with an error code (crk extends it).
package unnamed;

public class AuthErrorException extends Exception {
    private final String code;

    public AuthErrorException(String code, String message) {
        super(message);
        this.code = code;
    }

    /** getErrorCode */
    public String a() {
        return code;
    }
}
