// Stand-in for cloud storage's FileDownloadTask (obfuscated cuk): copies an object of the bucket folder back to a local file.
package unnamed;

import java.io.File;

public class cuk extends StorageTransfer<cuk.a, cuk> implements DownloadTask {
    /** FileDownloadTask.TaskSnapshot */
    public static class a extends StorageTransfer.Progress {
        a(long done, long total) {
            super(done, total);
        }
    }

    cuk(File object, File local) {
        super(object, local, "Object does not exist at location");
    }

    @Override
    a snapshot(long done, long total) {
        return new a(done, total);
    }
}
