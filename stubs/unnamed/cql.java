// Stand-in for the Play services Tasks API: OnFailureListener under its obfuscated name.
package unnamed;

public interface cql extends OnFailureListener {
}
