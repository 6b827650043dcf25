// Stand-in for the realtime database's ValueEventListener (obfuscated name).
package unnamed;

public interface ctd {
    void onDataChange(csp snapshot);

    void onCancelled(csq error);
}
