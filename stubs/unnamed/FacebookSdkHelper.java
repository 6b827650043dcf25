// Stand-in for the Facebook SDK's FacebookSdk (adf is the same, under its obfuscated name): never initialised, so Facebook sign-in is unavailable.
package unnamed;

import android.content.Context;

public class FacebookSdkHelper {
    public static boolean isInitialized() {
        return false;
    }

    public static void initialize(Context context) {
    }
}
