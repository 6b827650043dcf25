/*
 * onBind stores the album item and the listener and fills in the name and count. The click
 * listener set in the constructor then hands the clicked view and the last bound item to
 * MediaAlbumListener.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.model.MediaAlbumItem;

/**
 * Row of the system album list (view_album_import): name and photo count; the caller loads the
 * cover into imageView.
 */
public class MediaAlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView imageView;
    TextView name;
    TextView count;
    MediaAlbumItem item;
    MediaAlbumListener listener;

    public MediaAlbumHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        name = (TextView) itemView.findViewById(R.id.text_album_name);
        count = (TextView) itemView.findViewById(R.id.text_count);
        itemView.setOnClickListener(this);
    }

    public void onBind(int position, MediaAlbumItem item, MediaAlbumListener listener) {
        this.item = item;
        this.listener = listener;
        name.setText(item.displayName);
        count.setText(String.valueOf(item.photoCount));
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing; the item passed is whichever was bound last, so a
        // recycled row reports its current album.
        if (listener != null) {
            listener.onMediaAlbumClicked(v, item);
        }
    }
}
