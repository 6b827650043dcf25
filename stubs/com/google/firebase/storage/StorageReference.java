// Stand-in for cloud storage's StorageReference a path in the bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import unnamed.CloudLocal;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(bucket, CloudLocal.join(path, child));
    }

    private File object() {
        return new File(bucket, path);
    }

    /** A missing object fails. */
    public Task<Void> delete() {
        File f = object();
        if (f.isFile() && f.delete()) {
            return Tasks.forResult(null);
        }
        // A missing object fails with FileNotFoundException here, where the SDK fails with a
        // StorageException.
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    public UploadTask putFile(Uri file) {
        return new UploadTask(new File(file.getPath()), object());
    }

    public FileDownloadTask getFile(Uri file) {
        return new FileDownloadTask(object(), new File(file.getPath()));
    }

    public FileDownloadTask getFile(File file) {
        return new FileDownloadTask(object(), file);
    }
}
