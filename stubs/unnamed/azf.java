// Stand-in for Play services' GoogleApiAvailability: reports Play services as available, so the app offers its sign-in choices.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class azf {
    private static final azf instance = new azf();

    /** getInstance */
    public static azf a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable: 0 is SUCCESS */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError */
    public boolean a(int result) {
        return false;
    }

    /** getErrorDialog: never asked for, as nothing is wrong */
    public Dialog a(Activity activity, int result, int requestCode) {
        return null;
    }
}
