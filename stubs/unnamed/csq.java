// Stand-in for the realtime database's DatabaseError under its obfuscated name.
package unnamed;

public class csq extends DatabaseError {
    public csq(String message) {
        super(message);
    }
}
