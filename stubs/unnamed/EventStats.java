// Stand-in for Flurry analytics (FlurryAgent): logs what it is given.
package unnamed;

import android.util.Log;

import java.util.Map;

public class EventStats {
    public static void logEvent(String name) {
        Log.d("EventStats", name);
    }

    public static void logEvent(String name, Map<String, String> params) {
        Log.d("EventStats", name + " " + params);
    }
}
