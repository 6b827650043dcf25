// Stand-in for Flurry analytics (FlurryAgent): logs what it is given.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void logEvent(String name) {
        Log.d("FlurryAgent", name);
    }

    public static void logEvent(String name, Map<String, String> params) {
        Log.d("FlurryAgent", name + " " + params);
    }
}
