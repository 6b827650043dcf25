// Stand-in for the realtime database's DataSnapshot, readable name used by SnapshotAdapter (csp implements it).
package unnamed;

public interface DataSnapshot extends Snapshot {
}
