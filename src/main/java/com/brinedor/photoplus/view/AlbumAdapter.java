/*
 * Wraps a FirebaseRecyclerAdapter over an album query and appends one synthetic recycle-bin
 * AlbumInfo after the Firebase rows. getItemCount adds one, and getItem returns the bin for the
 * last position. updateRecycleBinData copies the current recycle count from DatabaseManager and
 * redraws that row.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;

import com.google.firebase.database.Query;
import com.firebase.ui.database.FirebaseRecyclerAdapter;

public abstract class AlbumAdapter<T, VH extends RecyclerView.ViewHolder> extends FirebaseRecyclerAdapter {

    public AlbumInfo recyclebin = new AlbumInfo();


    public AlbumAdapter(Class mModelClass, int mModelLayout, Class mViewHolderClass, Query driver) {
        super(mModelClass, mModelLayout, mViewHolderClass, driver);
        recyclebin.name = YMApplication.getInstance().getResources().getString(R.string.album_recycle_name);
        recyclebin.isRecyclebin = true;
        // The count is copied once here. Call updateRecycleBinData after the recycle count
        // changes.
        recyclebin.fileCount = DatabaseManager.getInstance().data_file_recycle_count;
        recyclebin.Id = "recycleBin";
    }
    public void updateRecycleBinData(){
        recyclebin.fileCount = DatabaseManager.getInstance().data_file_recycle_count;
        // The bin is always the last row, at getItemCount()-1. For example, with 3 albums the bin
        // sits at position 3.
        notifyItemChanged(getItemCount()-1);
    }

    public int getViewLayout(){
        return mModelLayout;
    }

    public void setViewLayout(int id){
        this.mModelLayout = id;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row, the bin included, uses one view type, so one holder layout serves both.
        return 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount()+1;
    }

    @Override
    public Object getItem(int position) {
        if(position == getItemCount()-1){
            return recyclebin;
        }

        return super.getItem(position);
    }
}
