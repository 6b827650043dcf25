// Stand-in for cloud storage's StorageReference (obfuscated cuq): a path in the bucket folder.
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class cuq {
    private final File bucket;
    private final String path;

    cuq(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** child */
    public cuq a(String child) {
        return new cuq(bucket, csu.join(path, child));
    }

    private File object() {
        return new File(bucket, path);
    }

    /** delete; a missing object fails */
    public Task<Void> e() {
        File f = object();
        if (f.isFile() && f.delete()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    /** putFile */
    public cus a(Uri file) {
        return new cus(new File(file.getPath()), object());
    }

    /** getFile(Uri) */
    public cuk b(Uri file) {
        return new cuk(object(), new File(file.getPath()));
    }

    /** getFile(File) */
    public cuk a(File file) {
        return new cuk(object(), file);
    }
}
