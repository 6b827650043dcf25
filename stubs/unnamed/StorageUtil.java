// Stand-in for a storage helper: whether external storage is mounted.
package unnamed;

import android.os.Environment;

public class StorageUtil {
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
