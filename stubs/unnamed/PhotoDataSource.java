// Stand-in for the realtime database's Query as a photo list source (csz implements it).
package unnamed;

public interface PhotoDataSource extends AlbumDataSource {
}
