// Stand-in for the GPUImage camera's CameraUtil: the preview rotation for the screen's rotation.
package unnamed;

import android.app.Activity;

public class CameraUtil {
    /** Assumes the usual sensor mounting: 90 degrees for the back camera, 270 for the front one. */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        return front ? (360 - (270 + degrees) % 360) % 360 : (90 - degrees + 360) % 360;
    }
}
