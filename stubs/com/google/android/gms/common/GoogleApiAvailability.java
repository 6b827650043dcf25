// Stand-in for Play services' GoogleApiAvailability: reports Play services as available, so the app offers its sign-in choices.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** 0 is SUCCESS */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int result) {
        return false;
    }

    /** Never asked for, as nothing is wrong. */
    public Dialog getErrorDialog(Activity activity, int result, int requestCode) {
        return null;
    }
}
