// Stand-in for Twitter Kit's TwitterException.
package unnamed;

public class czf extends RuntimeException {
    public czf(String message) {
        super(message);
    }
}
