// Stand-in for the remote config client (FirebaseRemoteConfig, obfuscated cuc): fetch succeeds, values come from assets/remote_config.properties, 0 when absent.
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class cuc {
    private static cuc instance;
    private Properties defaults;

    /** A config value; a() is asLong */
    public static class Value {
        private final String text;

        Value(String text) {
            this.text = text;
        }

        public long a() {
            try {
                return text == null ? 0 : Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** getInstance */
    public static synchronized cuc a() {
        if (instance == null) {
            instance = new cuc();
        }
        return instance;
    }

    /** setConfigSettings */
    public void a(cug settings) {
    }

    /** fetch */
    public Task<Void> c() {
        // Returns an already completed task without contacting any server.
        return Tasks.forResult(null);
    }

    /** activateFetched */
    public boolean b() {
        return true;
    }

    /** getValue */
    public synchronized Value a(String key) {
        if (defaults == null) {
            defaults = new Properties();
            Context app = CloudLocal.app();
            try {
                if (app != null) {
                    InputStream in = app.getAssets().open("remote_config.properties");
                    try {
                        defaults.load(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // no defaults file: every value is 0
            }
        }
        // Values come only from the bundled asset file, never from a server.
        return new Value(defaults.getProperty(key));
    }
}
