// Shared by the cloud stand-ins (database, storage, remote config): the app's files folder, main-thread delivery and slash-separated paths.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CloudLocal {
    private static Handler main;

    private CloudLocal() {
    }

    /** Runs r later on the main thread, after whatever is running now. */
    public static synchronized void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    /** The running application, found without a Context from the caller; null outside an app. */
    public static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's files folder, or null when there is no application (then everything stays in memory). */
    public static File filesDir() {
        Context c = app();
        return c == null ? null : c.getFilesDir();
    }

    /** The keys of a slash-separated path, empty ones left out. */
    public static List<String> split(String path) {
        List<String> keys = new ArrayList<String>();
        for (String k : path.split("/")) {
            if (k.length() > 0) {
                keys.add(k);
            }
        }
        return keys;
    }

    /** A child path below path, with its empty keys left out. */
    public static String join(String path, String child) {
        StringBuilder b = new StringBuilder(path);
        for (String k : split(child)) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(k);
        }
        return b.toString();
    }
}
