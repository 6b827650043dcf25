package com.brinedor.photoplus.flows;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local settings, the "SAFE" preferences that PhotoPlusService writes too.
 */
public class UserData {
    public static SharedPreferences getPreference(Context ctx) {
        return ctx.getSharedPreferences("SAFE", Context.MODE_PRIVATE);
    }
}
