// Stand-in for the Facebook SDK's FacebookSdk under its obfuscated name; see FacebookSdkHelper.
package unnamed;

import android.content.Context;

public class adf extends FacebookSdkHelper {
    /** isInitialized */
    public static boolean a() {
        return isInitialized();
    }

    /** sdkInitialize */
    public static void a(Context context) {
        initialize(context);
    }
}
