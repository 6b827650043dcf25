// Stand-in for FirebaseAuthException under its obfuscated name.
package unnamed;

public class crk extends AuthErrorException {
    public crk(String code, String message) {
        super(code, message);
    }
}
