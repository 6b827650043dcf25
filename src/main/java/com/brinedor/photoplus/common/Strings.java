package com.brinedor.photoplus.common;

import com.brinedor.photoplus.R;

/**
 * Resolves the "R:name" keys that flows use for texts to string resource ids.
 */
public class Strings {
    public static int getStringByKey(String key) {
        if (key == null || !key.startsWith("R:")) return 0;
        try {
            return R.string.class.getField(key.substring(2)).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
