// Stand-in for an auth API exception carrying an error code; the local sign-in never raises it.
package unnamed;

public class AuthApiErrorException extends Exception {
    public String a() {
        return getMessage();
    }
}
