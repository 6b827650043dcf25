/*
 * Fills a list of file entries for one device album from the Android media store, and a suffix on
 * the album name chooses images or videos. The album name comes from a flow variable. The list is
 * taken from the flow box under the configured medias key, or created there, and rows are appended
 * newest first by date taken. Videos also get a duration in seconds and a size in kilobytes. After
 * the query, entries whose file no longer exists on disk are removed from the whole list, then the
 * flow continues.
 */
package com.brinedor.photoplus.flows;

import android.database.Cursor;
import android.provider.MediaStore;

import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取相册中的媒体列表流程
 *
 */
public class MediaImages extends FlowPoint {

    /**
     * Used when the params variable is missing or empty.
     */
    static final String DEFAULT_ALBUM = "Camera";
    /**
     * A trailing " video" on the album name switches the query to videos; e.g. "Camera video"
     * queries album "Camera" for videos.
     */
    static final String Video_Tag = " video";
    static final String key_medias = "medias";
    static final String key_params = "params";

    @Override
    public void run(FlowBox box) throws Exception {
        String album_name = box.getVarString(params.get(key_params));
        if (album_name == null || album_name.length() == 0) {
            album_name = DEFAULT_ALBUM;
        }

        boolean video = false;
        if (album_name.endsWith(Video_Tag)) {
            album_name = album_name.substring(0,album_name.length()-Video_Tag.length());
            video = true;
        }

        // Results are appended to any list already stored under the key, so repeated runs add to
        // it. A new list is stored before filling, so later steps reach the same list object.
        List<FileInfo> list = (List<FileInfo>) box.getValue(params.get(key_medias));
        if (list == null) {
            list = new ArrayList<FileInfo>();
            box.setValue(params.get(key_medias), list);
        }

        if (video) {
            String items[] = new String[] { MediaStore.Video.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.VideoColumns.DURATION };
            Cursor cursor = YMApplication.getInstance().getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            items,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[] { album_name },
                            MediaStore.MediaColumns.DATE_TAKEN + " DESC ");

            int data_idx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int data_dur = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);

            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.path = cursor.getString(data_idx);
                    // The type keeps the leading dot, e.g. ".mp4". Paths without a dot are skipped.
                    if (fileInfo.path.indexOf('.') < 0) continue;
                    fileInfo.type = fileInfo.path.substring(fileInfo.path.lastIndexOf('.'));
                    // The media store duration is in milliseconds, so integer division turns 95500
                    // into 95 seconds.
                    fileInfo.duration = cursor.getInt(data_dur) / 1000;
                    // File length in bytes divided by 1024 and truncated; a 1500-byte file gives
                    // 1.
                    fileInfo.size = (int) (new File(fileInfo.path).length()/1024);
                    list.add(fileInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }else {
            String items[] = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            Cursor cursor = YMApplication.getInstance().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            items,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[] { album_name },
                            MediaStore.MediaColumns.DATE_TAKEN + " DESC ");

            int data_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(data_idx);
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.path = path;
                    // Image rows skip dotless paths the same way as video rows. Inside do-while,
                    // continue jumps to moveToNext, so the loop goes on with the next row.
                    if (path.indexOf('.') < 0) continue;
                    fileInfo.type = path.substring(path.lastIndexOf('.'));
                    list.add(fileInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }

        //file deleted
        if (list != null) {
            // Walks backwards so that removing index i does not shift entries still to be visited;
            // this also checks entries left by earlier runs.
            for(int i = list.size()-1;i > -1;--i)
            {
                FileInfo info = list.get(i);
                File f = new File(info.path);
                if(!f.exists())
                {
                    list.remove(i);
                }
            }
        }

        box.notifyFlowContinue();
    }
}
