// Stand-in for the realtime database's Query (obfuscated csz): the children of a path, ordered by a child and filtered by equalTo.
package unnamed;

public class csz implements PhotoDataSource {
    final csu db;
    final String path;
    final String orderBy;
    final boolean filtered;
    final Object equal;

    csz(csu db, String path, String orderBy, boolean filtered, Object equal) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    /** orderByChild */
    public csz e(String child) {
        return new csz(db, path, child, false, null);
    }

    public csz orderByChild(String child) {
        return e(child);
    }

    /** equalTo */
    public csz d(String value) {
        return new csz(db, path, orderBy, true, value);
    }

    /** equalTo */
    public csz d(boolean value) {
        return new csz(db, path, orderBy, true, Boolean.valueOf(value));
    }

    /** addValueEventListener */
    public void a(ctd listener) {
        db.listen(this, listener, false, true);
    }

    /** addListenerForSingleValueEvent */
    public void b(ctd listener) {
        db.listen(this, listener, false, false);
    }

    /** removeEventListener */
    public void c(ctd listener) {
        db.unlisten(listener);
    }

    /** addChildEventListener */
    @Override
    public void a(cso listener) {
        db.listen(this, listener, true, true);
    }

    /** removeEventListener */
    @Override
    public void b(cso listener) {
        db.unlisten(listener);
    }

    css ref() {
        return new css(db, path);
    }
}
