/*
 * Writes to the Android log under one tag; info messages are dropped unless BuildConfig.LOG_DEBUG
 * is set, errors are always written. Every Log call catches Throwable, so logging failures never
 * reach the caller.
 */
package com.brinedor.photoplus.common;

import android.util.Log;

import com.brinedor.photoplus.BuildConfig;

import java.util.Arrays;

/**
 * The app's log. Never throws: it is called from catch blocks and worker threads.
 */
public class NLog {
    static final String TAG = "photoplus";

    public static void i(String fmt, Object... args) {
        if (!BuildConfig.LOG_DEBUG) return;
        String msg = String.valueOf(fmt);
        // Formats only when args are given; a bad format keeps the raw text and appends the args.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(msg, args);
            } catch (Exception e) {
                msg = msg + " " + Arrays.toString(args);
            }
        }
        try {
            Log.i(TAG, msg);
        } catch (Throwable ignore) {
        }
    }

    public static void e(Throwable t) {
        try {
            Log.e(TAG, String.valueOf(t), t);
        } catch (Throwable ignore) {
        }
    }

    public static void e(String msg) {
        try {
            Log.e(TAG, String.valueOf(msg));
        } catch (Throwable ignore) {
        }
    }
}
