package com.brinedor.photoplus.view;

import com.brinedor.photoplus.model.FileInfo;

/**
 * Data source of the full-screen preview. isByte() true means the paths are encrypted local files.
 * getPath gives the thumbnail for a video; getVideoPath gives the video itself.
 */
public interface PhotoListener {

    int getCount();

    int getCurrentIndex();

    String getPath(int i);

    boolean isByte();

    boolean isVideo(int i);

    String getVideoPath(int i);

    FileInfo getFileInfo(int i);
}
