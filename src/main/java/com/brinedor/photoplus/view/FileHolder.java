/*
 * Binds one FileInfo into an album grid cell. onBind keeps the file, position, edit flag and
 * listener, shows the duration only for videos, draws the check mark through refreshState, and has
 * Glide decode the thumbnail from the file's local thumb path through MFile. A click hands the
 * bound file, its position and this holder to the listener.
 */
package com.brinedor.photoplus.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Grid cell of an album (view_alubm_photo): the decrypted thumbnail, the video duration, and in
 * edit mode the check mark of fileInfo.checked. A click goes to the SlectedListener.
 */
public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView imageView;
    ImageView image_check;
    TextView text_duration;

    FileInfo fileInfo;
    int position;
    boolean editable;
    SlectedListener listener;

    public FileHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        image_check = (ImageView) itemView.findViewById(R.id.image_check);
        text_duration = (TextView) itemView.findViewById(R.id.text_durtion);
        itemView.setOnClickListener(this);
    }

    public void onBind(FileInfo fileInfo, int position, boolean editable, SlectedListener listener) {
        this.fileInfo = fileInfo;
        this.position = position;
        this.editable = editable;
        this.listener = listener;

        if (fileInfo.isVideo()) {
            text_duration.setText(fileInfo.getFormatDurtion());
            text_duration.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, unlike GONE.
            text_duration.setVisibility(View.INVISIBLE);
        }
        refreshState();

        // Loading with the application context ties the request to the app rather than to an
        // activity, and RESULT keeps only the decoded, resized bitmap in the disk cache.
        Glide.with(YMApplication.getInstance().getApplicationContext())
                .from(MFile.class)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.pic_def)
                .load(new MFile(RP.Local.getLocalThumbFilePath(fileInfo)))
                .into(imageView);
    }

    /**
     * Public so a caller can redraw the mark after changing fileInfo.checked without reloading the
     * thumbnail.
     */
    public void refreshState() {
        image_check.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        image_check.setImageResource(fileInfo.checked ? R.drawable.ic_photo_selected : R.drawable.ic_photo_unselected);
    }

    @Override
    public void onClick(View v) {
        // Clicks before onBind, or with a null listener, do nothing.
        if (listener != null) {
            listener.onSelected(fileInfo, position, this);
        }
    }
}
