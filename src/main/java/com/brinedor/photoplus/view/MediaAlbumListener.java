package com.brinedor.photoplus.view;

import android.view.View;

import com.brinedor.photoplus.model.MediaAlbumItem;

/**
 * Click on a row of the system album list.
 */
public interface MediaAlbumListener {

    void onMediaAlbumClicked(View view, MediaAlbumItem item);
}
