/*
 * Holds an installed app's display name, package name and icon; the strings start empty rather
 * than null, and print logs only the package name.
 */
package com.brinedor.photoplus.model;

import android.graphics.drawable.Drawable;

import com.brinedor.photoplus.common.NLog;

public class AppInfo {
    public String appName = "";
    public String packageName = "";
    public Drawable appIcon = null;

    public void print() {
        NLog.i("packageName:%s", packageName);
    }
}
