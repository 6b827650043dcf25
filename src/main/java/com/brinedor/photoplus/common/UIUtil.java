/*
 * Caches the default display's pixel size in two static fields that toInit fills from an activity.
 */
package com.brinedor.photoplus.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for thumbnails and popups.
 */
public class UIUtil {
    /**
     * Both stay 0 until toInit has run.
     */
    public static int width;
    public static int height;

    public static void toInit(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }
}
