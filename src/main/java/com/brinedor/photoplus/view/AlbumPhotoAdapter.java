package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;

import unnamed.ModelRecyclerAdapter;
import unnamed.PhotoDataSource;

public abstract class AlbumPhotoAdapter<T, VH extends RecyclerView.ViewHolder>
        extends ModelRecyclerAdapter<T,VH> {

    public AlbumPhotoAdapter(Class mModelClass, int mModelLayout, Class mViewHolderClass, PhotoDataSource driver) {
        super(mModelClass, mModelLayout, mViewHolderClass, driver);
    }

    /**
     * Subclasses map a model object back to its position in the adapter.
     */
    public abstract int getObjectPosition(Object object);

}
