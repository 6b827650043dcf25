/*
 * Media file record that links a local path to its database entry. fillWithData and
 * getDataForUpload convert between the fields and a string-keyed map. The fromFile factories build
 * a new record from a path and take the album id from FlowBox's "#albumid" global. isNeedUpload
 * and isNeedDownload compare isSynced with whether the local copy at RP.Local.getLocalFilePath
 * exists. The path field is neither read from nor written to the map.
 */
package com.brinedor.photoplus.model;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.flows.UUIDCreate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.ServerValue;

/**
 * 文件信息
 */

public class FileInfo {

    public String path;
    public String thumb;
    public String Id;
    public String name;
    public boolean isSynced;
    public long size;
    public long createTime;
    public long importTime;
    public String type;
    public int duration;
    public boolean checked;
    public boolean handsync;
    public String albumId;

    /**
     * A null or empty map returns early and leaves Id unset. Every numeric and boolean key is
     * unboxed, so a missing isSynced, importTime, createTime, duration or size key throws
     * NullPointerException. duration must be an Integer, and the times and size must be Longs.
     */
    public void fillWithData(Map map, String id) {
        if (map == null || map.size() == 0) {
            return;
        }
        this.Id = id;

        this.name = (String) map.get("name");

        this.isSynced = (Boolean) map.get("isSynced");

        this.importTime = (Long) map.get("importTime");

        this.createTime = (Long) map.get("createTime");

        this.type = (String) map.get("type");

        this.albumId = (String) map.get("albumId");

        duration = (Integer) map.get("duration");

        size = (Long) map.get("size");

    }

    /**
     * Id and path are left out of the map; only the descriptive fields are uploaded.
     */
    public Map getDataForUpload() {
        Map map = new HashMap();
        map.put("name", name);
        map.put("createTime", createTime);
        map.put("isSynced", isSynced);
        map.put("type", type);
        map.put("albumId", albumId);
        // importTime is written from ServerValue.a, not from the importTime field.
        map.put("importTime", ServerValue.TIMESTAMP);
        map.put("duration", duration);
        map.put("size", size);

        return map;
    }

    /**
     * Takes path, duration and size from another record, but gets a fresh push key from the
     * all-files node as Id and recomputes name, createTime and type from the path. The extension
     * is not lowercased here, so "clip.MP4" keeps type "MP4", which isVideo still accepts.
     */
    static public FileInfo fromFile(FileInfo file) {
        FileInfo fileinfo = new FileInfo();

        fileinfo.Id = DatabaseManager.getInstance().getAllFilesNode().push().getKey();

        fileinfo.path = file.path;

        File f = new File(file.path);

        fileinfo.name = f.getName();

        if (f.exists()) {
            // createTime stays 0 when no file exists at the path.
            fileinfo.createTime = f.lastModified();
        }

        // The last dot is searched in the whole path, so "/a.b/file" gives "b/file", which then
        // falls to "jpg".
        int index = file.path.lastIndexOf('.');
        if (index > -1) {
            fileinfo.type = file.path.substring(index + 1);
        }

        // Any extension that does not end in mp4, including none at all, becomes "jpg".
        if (!fileinfo.isVideo()) {
            fileinfo.type = "jpg";
        }

        fileinfo.isSynced = false;

        fileinfo.albumId = (String) FlowBox.getGlobalValue("#albumid");

        fileinfo.duration = file.duration;

        fileinfo.size = file.size;

        return fileinfo;
    }

    static public FileInfo fromFile(String file) {

        return fromFile(file, UUIDCreate.newUUID());
    }

    /**
     * Builds a record under the given id with a lowercased extension, so "/x/B.MP4" gives type
     * "mp4" and "/x/b.png" ends as "jpg". duration stays 0.
     */
    static public FileInfo fromFile(String file, String fileId) {
        FileInfo fileinfo = new FileInfo();


        fileinfo.Id = fileId;

        fileinfo.path = file;

        File f = new File(file);

        fileinfo.name = f.getName();

        if (f.exists()) {
            fileinfo.createTime = f.lastModified();
        }

        int index = file.lastIndexOf('.');
        if (index > -1) {
            fileinfo.type = file.substring(index + 1).toLowerCase();
        }

        if (!fileinfo.isVideo()) {
            fileinfo.type = "jpg";
        }

        fileinfo.isSynced = false;

        fileinfo.albumId = (String) FlowBox.getGlobalValue("#albumid");

        // Whole kilobytes, rounded down: a 1,500-byte file gives 1, and a missing file gives 0.
        fileinfo.size = f.length() / 1024;
        return fileinfo;
    }

    /**
     * Case-insensitive suffix check, so "mp4", "MP4" and "xmp4" all count as video.
     */
    public boolean isVideo() {
        return type != null && type.toLowerCase().endsWith("mp4");
    }

    /**
     * Treats duration as seconds. For example, 3725 gives hour 1, minute 2 and second 5, so
     * "01:02:05"; 65 gives "01:05", because the hour part appears only when it is above zero.
     */
    public String getFormatDurtion() {
        int hour = this.duration / 60 / 60;
        int minute = (this.duration / 60) % 60;
        int second = this.duration % 60;
        String time = String.format("%02d:%02d", minute, second);
        if (hour > 0) {
            time = String.format("%02d:%s", hour, time);
        }
        return time;
    }

    @Override
    public String toString() {
        return String.format("FieleInfo:{ id:%s,isSynced:%b,type:%s,filename:%s }", Id, isSynced, type, name);
    }

    /**
     * True when the record is not synced yet but a local copy exists; isNeedDownload is the
     * reverse case.
     */
    public boolean isNeedUpload() {
        File file = new File(RP.Local.getLocalFilePath(this));
        return !isSynced && file.exists();
    }

    public boolean isNeedDownload() {
        File file = new File(RP.Local.getLocalFilePath(this));

        return isSynced && !file.exists();
    }
}
