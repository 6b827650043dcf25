// Stand-in for the realtime database's DataSnapshot as the list adapters see it (csp implements it).
package unnamed;

public interface Snapshot {
    String getKey();

    /** getValue(Class) */
    <T> T a(Class<T> valueType);
}
