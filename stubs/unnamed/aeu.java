// Stand-in for the Facebook SDK's LoginManager (FacebookLoginManager hands out the same object): a login is cancelled at once.
package unnamed;

import android.app.Activity;

import java.util.Collection;

public class aeu {
    private static final aeu instance = new aeu();
    private ada<aev> callback;

    /** getInstance */
    public static aeu a() {
        return instance;
    }

    /** registerCallback */
    public void a(acy manager, ada<aev> callback) {
        this.callback = callback;
    }

    /** logInWithReadPermissions */
    public void a(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void logOut() {
    }
}
