// Stand-in for the realtime database's DatabaseError, readable name (csq is the same error).
package unnamed;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    /** toException */
    public RuntimeException b() {
        return new RuntimeException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
