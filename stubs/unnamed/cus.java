// Stand-in for cloud storage's UploadTask (obfuscated cus): copies a local file into the bucket folder.
package unnamed;

import java.io.File;

public class cus extends StorageTransfer<cus.a, cus> implements UploadTask {
    /** UploadTask.TaskSnapshot */
    public static class a extends StorageTransfer.Progress {
        a(long done, long total) {
            super(done, total);
        }
    }

    cus(File local, File object) {
        super(local, object, "File does not exist");
    }

    @Override
    a snapshot(long done, long total) {
        return new a(done, total);
    }
}
