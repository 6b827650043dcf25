// Stand-in for cloud storage's FileDownloadTask: copies an object of the bucket folder back to a local file.
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot, FileDownloadTask> {
    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long done, long total) {
            super(done, total);
        }
    }

    FileDownloadTask(File object, File local) {
        super(object, local, "Object does not exist at location");
    }

    @Override
    TaskSnapshot snapshot(long done, long total) {
        return new TaskSnapshot(done, total);
    }
}
