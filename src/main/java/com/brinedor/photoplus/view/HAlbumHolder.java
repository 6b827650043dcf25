package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.model.AlbumInfo;

/**
 * Row of the "move to album" list (view_album_h_item). The caller sets icon. A null listener marks
 * the album the files are already in: the row is dimmed and ignores clicks.
 */
public class HAlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView icon;
    TextView name;
    TextView count;
    AlbumInfo album;
    int position;
    RecycleItemClickListener<AlbumInfo, View> listener;

    public HAlbumHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.imageview_album_icon);
        name = (TextView) itemView.findViewById(R.id.text_album_name);
        count = (TextView) itemView.findViewById(R.id.text_count);
        itemView.setOnClickListener(this);
    }

    public void onBind(AlbumInfo album, int position, RecycleItemClickListener<AlbumInfo, View> listener) {
        this.album = album;
        this.position = position;
        this.listener = listener;
        name.setText(album.getName(name.getContext()));
        count.setText(String.valueOf(album.fileCount));
        itemView.setAlpha(listener == null ? 0.4f : 1f);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(album, position, v);
        }
    }
}
