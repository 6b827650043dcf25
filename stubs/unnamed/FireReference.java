// Stand-in for the realtime database's DatabaseReference, readable name (css implements it).
package unnamed;

import java.util.Map;

public interface FireReference {
    /** child */
    FireReference a(String path);

    /** updateChildren with a completion listener */
    void a(Map<String, Object> values, CompletionListener listener);

    interface CompletionListener {
        void onComplete(DatabaseError error, FireReference ref);
    }
}
