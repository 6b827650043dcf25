// Shared by the cloud stand-ins (database, storage, remote config): the app's files folder and main-thread delivery.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

final class CloudLocal {
    private static Handler main;

    private CloudLocal() {
    }

    /** Runs r later on the main thread, after whatever is running now. */
    static synchronized void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    /** The running application, found without a Context from the caller; null outside an app. */
    static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's files folder, or null when there is no application (then everything stays in memory). */
    static File filesDir() {
        Context c = app();
        return c == null ? null : c.getFilesDir();
    }
}
