// Stand-in for the Facebook SDK's FacebookSdk: never initialised, so Facebook sign-in is unavailable.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static boolean isInitialized() {
        return false;
    }

    public static void sdkInitialize(Context context) {
    }
}
