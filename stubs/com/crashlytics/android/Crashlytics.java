// Stand-in for Fabric Crashlytics: logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable t) {
        Log.e("Crashlytics", String.valueOf(t), t);
    }
}
