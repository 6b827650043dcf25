/*
 * Album record that converts to and from string-keyed maps for Firebase Realtime Database, and
 * applies rules based on fixed album ids. fillWithData reads a map under a given id, and
 * fillDictionaryForUpload writes the fields back into a map the caller supplies. getName,
 * isCanDelte and isCanEdit treat the ids "main_0", "main_1", "main_2" and "recycleBin" as built-in
 * albums, whose names come from string resources. hasPwd reports a password only until setUnlock
 * is called on the same instance.
 */
package com.brinedor.photoplus.model;

import android.content.Context;

import com.brinedor.photoplus.R;

import java.util.Map;

import com.google.firebase.database.ServerValue;

public class AlbumInfo {

    public String Id;
    public String name;

    public String iconUrl = "default";
    public String pwd;

    public int fileCount;
    public int syncedFileCount;
    public boolean isRecyclebin;
    public long createTime;

    /**
     * Package-private flag that setUnlock sets and nothing clears, so after unlocking, hasPwd
     * stays false for the life of this object.
     */
    boolean unlock;

    /**
     * A null or empty map returns early and leaves Id unset. The count casts expect Integer
     * values: a missing count key makes unboxing throw NullPointerException, and a Long value
     * throws ClassCastException.
     */
    public void fillWithData(Map map, String id) {
        if (map == null || map.size() == 0) {
            return;
        }
        this.Id = id;

        this.name = (String) map.get("name");
        this.iconUrl = (String) map.get("iconUrl");

        this.pwd = (String) map.get("pwd");

        this.fileCount = (Integer) map.get("fileCount");
        this.syncedFileCount = (Integer) map.get("syncedFileCount");

    }

    /**
     * Writes into the caller's map instead of building a new one, so matching keys are overwritten
     * and other keys are kept.
     */
    public void fillDictionaryForUpload(Map map) {

        map.put("name", name);
        map.put("iconUrl", iconUrl);

        map.put("pwd", pwd);

        map.put("fileCount", fileCount);

        map.put("syncedFileCount", syncedFileCount);

        // createTime is written from ServerValue.a, not from this object's field.
        map.put("createTime", ServerValue.TIMESTAMP);


    }

    public AlbumInfo() {
    }

    public AlbumInfo(String name) {
        this.name = name;
    }

    public void resetCount(int count) {
        this.fileCount = count;
    }

    public boolean hasPwd() {
        return pwd != null && pwd.length() > 0 && !unlock;
    }

    /**
     * Returns "" when there is no context. Built-in ids get a localized resource string, and any
     * other id falls back to the stored name, which may be null.
     */
    public String getName(Context context) {
        if (context == null) {
            return "";
        }
        if ("main_0".equals(Id)) {
            return context.getString(R.string.album_main);
        }
        if ("main_1".equals(Id)) {
            return context.getString(R.string.album_video);
        }
        if ("main_2".equals(Id)) {
            return context.getString(R.string.album_file);
        }
        if ("recycleBin".equals(Id)) {
            return context.getString(R.string.album_recycle);
        }
        return name;
    }

    public void setUnlock() {
        unlock = true;
    }

    /**
     * Only "main_0" and the recycle bin are protected here; "main_1" and "main_2" may be deleted
     * even though isCanEdit refuses them.
     */
    public boolean isCanDelte() {
        if ("main_0".equals(Id)) {
            return false;
        }
        if ("recycleBin".equals(Id)) {
            return false;
        }
        return true;
    }

    public boolean isRecycle() {
        return "recycleBin".equals(Id);
    }

    public boolean isCanEdit() {
        if ("main_0".equals(Id)) {
            return false;
        }

        if ("main_1".equals(Id)) {
            return false;
        }

        if ("main_2".equals(Id)) {
            return false;
        }

        if ("recycleBin".equals(Id)) {
            return false;
        }
        return true;
    }
}
