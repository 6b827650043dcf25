// Stand-in for the realtime database's DatabaseReference: a path in the local tree.
package com.google.firebase.database;

import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import unnamed.CloudLocal;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, false, null);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(db, CloudLocal.join(path, child));
    }

    /** A child with a new time-ordered id; nothing is written yet. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    /** null for the root */
    public String getKey() {
        return path.length() == 0 ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        db.set(path, value);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        db.update(path, values);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> values, final CompletionListener listener) {
        db.update(path, values);
        CloudLocal.post(new Runnable() {
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public void removeValue() {
        db.set(path, null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    /** Everything is local already. */
    public void keepSynced(boolean keep) {
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
