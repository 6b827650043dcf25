// Stand-in for the realtime database's Query: the children of a path, ordered by a child and filtered by equalTo.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;
    final boolean filtered;
    final Object equal;

    Query(FirebaseDatabase db, String path, String orderBy, boolean filtered, Object equal) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, false, null);
    }

    /**
     * Without orderByChild first, eval ignores this filter and returns the whole node; the SDK
     * would order by priority instead.
     */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, true, Boolean.valueOf(value));
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, true, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }
}
