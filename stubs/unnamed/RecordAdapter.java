// Stand-in for the database list adapter (FirebaseRecyclerAdapter) as built on a csz query.
package unnamed;

import android.support.v7.widget.RecyclerView;

public abstract class RecordAdapter<T, VH extends RecyclerView.ViewHolder> extends ModelRecyclerAdapter<T, VH> {
    public RecordAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, csz query) {
        super(modelClass, modelLayout, viewHolderClass, query);
    }
}
