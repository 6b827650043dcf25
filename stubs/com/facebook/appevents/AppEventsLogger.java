// Stand-in for the Facebook SDK's AppEventsLogger: logs what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
        Log.d("AppEventsLogger", event);
    }
}
