// Stand-in for the database list adapter (FirebaseRecyclerAdapter) whose parseSnapshot takes a DataSnapshot.
package unnamed;

import android.support.v7.widget.RecyclerView;

public abstract class SnapshotAdapter<T, VH extends RecyclerView.ViewHolder> extends ModelRecyclerAdapter<T, VH> {
    public SnapshotAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, csz query) {
        super(modelClass, modelLayout, viewHolderClass, query);
    }

    @Override
    protected T parseSnapshot(Snapshot snapshot) {
        return parseSnapshot((DataSnapshot) snapshot);
    }

    protected T parseSnapshot(DataSnapshot snapshot) {
        return super.parseSnapshot((Snapshot) snapshot);
    }
}
