// Stand-in for the realtime database's Query as a list adapter source (csz implements it).
package unnamed;

public interface AlbumDataSource {
    /** addChildEventListener */
    void a(cso listener);

    /** removeEventListener */
    void b(cso listener);
}
