// Stand-in for the realtime database's ChildEventListener (obfuscated name).
package unnamed;

public interface cso {
    void onChildAdded(csp snapshot, String previousChildKey);

    void onChildChanged(csp snapshot, String previousChildKey);

    void onChildRemoved(csp snapshot);

    void onChildMoved(csp snapshot, String previousChildKey);

    void onCancelled(csq error);
}
