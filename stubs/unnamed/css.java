// Stand-in for the realtime database's DatabaseReference (obfuscated css): a path in the local tree.
package unnamed;

import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class css extends csz implements FireReference {

    /** DatabaseReference.CompletionListener */
    public interface a {
        void onComplete(csq error, css ref);
    }

    /** What onDisconnect returns: the local store never disconnects, so nothing is ever applied. */
    public static class Disconnect {
        public void a(Object value) {
        }

        public void a() {
        }
    }

    css(csu db, String path) {
        super(db, path, null, false, null);
    }

    /** child */
    @Override
    public css a(String child) {
        return new css(db, csu.join(path, child));
    }

    /** push: a child with a new time-ordered id; nothing is written yet */
    public css a() {
        return a(csu.pushId());
    }

    public css newChild() {
        return a();
    }

    /** getKey; null for the root */
    public String e() {
        return path.length() == 0 ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getKey() {
        return e();
    }

    /** setValue */
    public void a(Object value) {
        db.set(path, value);
    }

    /** updateChildren */
    public Task<Void> a(Map<String, Object> values) {
        db.update(path, values);
        return Tasks.forResult(null);
    }

    public void a(Map<String, Object> values, final a listener) {
        db.update(path, values);
        CloudLocal.post(new Runnable() {
            public void run() {
                listener.onComplete(null, css.this);
            }
        });
    }

    @Override
    public void a(Map<String, Object> values, final FireReference.CompletionListener listener) {
        db.update(path, values);
        CloudLocal.post(new Runnable() {
            public void run() {
                listener.onComplete(null, css.this);
            }
        });
    }

    /** removeValue */
    public void b() {
        db.set(path, null);
    }

    /** onDisconnect */
    public Disconnect c() {
        return new Disconnect();
    }

    /** keepSynced: everything is local already */
    public void a(boolean keep) {
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
