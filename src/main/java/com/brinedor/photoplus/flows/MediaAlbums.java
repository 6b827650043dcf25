/*
 * Builds the list of albums shown to the user from MediaStore, first picture albums and then video
 * albums, each tied to a directory that holds at least one matching file. The list is put in the
 * flow box under "medias" before it is filled, so that same object is filled in place, and the
 * flow is resumed once both queries are done. Each directory is counted once, directories with the
 * same display name are merged into one album, and directories matching isFiltered are skipped.
 */
package com.brinedor.photoplus.flows;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.model.MediaAlbumItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 获取所有相册
 */
public class MediaAlbums extends FlowPoint {

    static final String key_params = "params";
    static final String key_medias = "medias";
    /**
     * Suffix for video album names, so a directory's video album stays apart from its picture
     * album, e.g. "Camera" and "Camera video".
     */
    static final String video_name = " video";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        // On Android 6.0 and later, a missing read permission is requested only when no rationale
        // is due; the request is asynchronous, and the queries below run without waiting for the
        // answer. The context must be an Activity for the casts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(flowBox.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) flowBox.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions((Activity) flowBox.getContext(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            }
        }

        List<MediaAlbumItem> items = new ArrayList<MediaAlbumItem>();
        flowBox.setValue(params.get(key_medias), items);

        Context mContext = YMApplication.getInstance();
        String[] filepathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        MediaAlbumItem item = null;
        // Rows come newest first by date taken, so a new album's cover is the newest picture found
        // in its directory.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filepathColumn, null, null,
                MediaStore.MediaColumns.DATE_TAKEN + " DESC ");
        final int file_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        final int folder_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Rows are per file, so this set makes each directory add its count once: a directory with
        // ten pictures adds 10 once rather than ten times.
        Set<String> pathSet = new HashSet<String>();

        if (cursor.moveToFirst()) {
            do {
                boolean contain = false;
                String imgFolderName = cursor.getString(folder_index);
                String imgPath = cursor.getString(file_index);
                File parentPath = new File(imgPath).getParentFile();
                // A picture with no bucket name (e.g. at the storage root) gives no album to list.
                if (parentPath == null || imgFolderName == null)
                    continue;
                if (isFiltered(parentPath.getAbsolutePath())) {
                    continue;
                }
                if (!pathSet.contains(parentPath.getAbsolutePath())) {
                    pathSet.add(parentPath.getAbsolutePath());
                    contain = false;
                    // an album with the same display name is reused and its count extended
                    for (MediaAlbumItem s : items)
                        if (s.displayName.equalsIgnoreCase(imgFolderName)) {
                            contain = true;
                            item = s;
                            break;
                        }
                    if (!contain) {
                        item = new MediaAlbumItem();
                        item.albumPath = parentPath.getAbsolutePath();
                        item.displayName = imgFolderName;
                        item.coverImage = imgPath;
                    }
                    // The count comes from listing the directory on disk with isPic, not from the
                    // query rows; an unreadable directory lists null and counts 0.
                    String[] picFiles = parentPath.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return isPic(filename);
                        }
                    });
                    int picSize = picFiles == null ? 0 : picFiles.length;

                    // Merged albums add up: two directories both named Camera with 3 and 4
                    // pictures give one album of 7, keeping the path and cover of the first.
                    item.photoCount += picSize;

                    // A new album is added only if it has matching files; a directory without any
                    // is left out, though it stays in pathSet.
                    if (!items.contains(item)) {
                        if (picSize > 0)
                            items.add(item);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();




        // Same pass for videos, with names suffixed by video_name and counts of .mp4 files; the
        // same items list is searched for names to merge.
        String[] filepathColumn_video = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        MediaAlbumItem video_item = null;
        Cursor cursor_v = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filepathColumn_video, null, null,
                MediaStore.MediaColumns.DATE_TAKEN + " DESC ");

        final int file_video_index = cursor_v.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        final int folder_video_index = cursor_v.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        Set<String> pathSet_video = new HashSet<String>();

        if (cursor_v.moveToFirst()) {
            do {
                boolean contain = false;
                String videoPath = cursor_v.getString(file_video_index);
                String imgVideoFolderName = cursor_v.getString(folder_video_index);

                final String folderShow = imgVideoFolderName + video_name;
                File file = new File(videoPath);
                File parentFile = file.getParentFile();
                if (parentFile == null || imgVideoFolderName == null) {
                    continue;
                }
                if (isFiltered(parentFile.getAbsolutePath())) {
                    continue;
                }
                if (!pathSet_video.contains(parentFile.getAbsolutePath())) {
                    pathSet_video.add(parentFile.getAbsolutePath());
                    contain = false;
                    for (MediaAlbumItem s : items)
                        if (s.displayName.equalsIgnoreCase(folderShow)) {
                            contain = true;
                            video_item = s;
                            break;
                        }
                    if (!contain) {
                        video_item = new MediaAlbumItem();
                        video_item.albumPath = parentFile.getAbsolutePath();
                        video_item.displayName = folderShow;
                        video_item.coverImage = videoPath;
                    }
                    String[] videoFiles = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Only names ending in .mp4, in any letter case, are counted; a
                            // directory holding only other video formats counts 0 and is not
                            // listed.
                            return null != name && name.toLowerCase().endsWith(".mp4");
                        }
                    });
                    int videoCount = videoFiles == null ? 0 : videoFiles.length;

                    video_item.photoCount += videoCount;

                    if (!items.contains(video_item)) {
                        if (videoCount > 0)
                            items.add(video_item);
                    }
                }
            } while (cursor_v.moveToNext());
        }
        cursor_v.close();

        flowBox.notifyFlowContinue();
    }


    /**
     * True for a null path or one containing any of four fixed package-name strings, which keeps
     * those directories out of both album lists.
     */
    public boolean isFiltered(String path) {
        if (null == path) return true;
        return path.indexOf("com.brinedor.photo.plus") > -1
                || path.indexOf("com.brinedor.calculator.plus") > -1
                || path.indexOf("com.brinedor.safe.calculator.plus") > -1
                || path.indexOf("com.brinedor.safe.photo.plus") > -1;
    }

    /**
     * Case-insensitive extension test: "IMG_1.JPG" becomes "img_1.jpg" and matches ".jpg", while
     * ".gif" or ".webp" names return false.
     */
    public boolean isPic(String imgPath) {
        String[] flags = {".jpeg", ".jpg", ".png", ".bmp", ".tif", ".tiff"};

        String name = imgPath.toLowerCase();
        if (name.endsWith(flags[0]) || name.endsWith(flags[1]) || name.endsWith(flags[2])
                || name.endsWith(flags[3]) || name.endsWith(flags[4]) || name.endsWith(flags[5])) {
            return true;
        }
        return false;
    }
}
