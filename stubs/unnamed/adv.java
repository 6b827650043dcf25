// Stand-in for the Facebook SDK's AppEventsLogger: logs what it is given.
package unnamed;

import android.content.Context;
import android.util.Log;

public class adv {
    /** newLogger */
    public static adv a(Context context) {
        return new adv();
    }

    /** logEvent */
    public void a(String event) {
        Log.d("AppEventsLogger", event);
    }
}
