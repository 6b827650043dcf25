// Stand-in for cloud storage's UploadTask: copies a local file into the bucket folder.
package com.google.firebase.storage;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot, UploadTask> {
    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long done, long total) {
            super(done, total);
        }
    }

    UploadTask(File local, File object) {
        super(local, object, "File does not exist");
    }

    @Override
    TaskSnapshot snapshot(long done, long total) {
        return new TaskSnapshot(done, total);
    }
}
