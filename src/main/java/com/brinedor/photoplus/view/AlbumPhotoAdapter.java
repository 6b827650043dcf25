/*
 * A typed FirebaseRecyclerAdapter base for album photos that passes its arguments straight on.
 * Subclasses must report the adapter position of a given object.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.Query;

public abstract class AlbumPhotoAdapter<T, VH extends RecyclerView.ViewHolder>
        extends FirebaseRecyclerAdapter<T,VH> {

    public AlbumPhotoAdapter(Class mModelClass, int mModelLayout, Class mViewHolderClass, Query driver) {
        super(mModelClass, mModelLayout, mViewHolderClass, driver);
    }

    public abstract int getObjectPosition(Object object);

}
