// Stand-in for Firebase Analytics: logs what it is given.
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AnalyticsClient {
    private static final AnalyticsClient instance = new AnalyticsClient();

    public static AnalyticsClient getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("AnalyticsClient", name + " " + params);
    }
}
