/*
 * Stores the application in a static field and records the screen size in UIUtil; both are set in
 * onCreate, so getInstance gives null before it runs.
 */
package com.brinedor.photoplus;

import android.app.Application;

import com.brinedor.photoplus.common.UIUtil;

public class YMApplication extends Application {
    static YMApplication instance;

    public static YMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UIUtil.width = getResources().getDisplayMetrics().widthPixels;
        UIUtil.height = getResources().getDisplayMetrics().heightPixels;
    }
}
