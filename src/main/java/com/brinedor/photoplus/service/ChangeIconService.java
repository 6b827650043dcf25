/*
 * Swaps which launcher component of the app is enabled, using two names that other code leaves in
 * shared preferences. On each start command it reads nowIconName and changeToName. If either is
 * not "default", it disables the component for the current name and enables the one for the
 * target. Both keys are then reset to "default", so later starts do nothing until new names are
 * stored.
 */
package com.brinedor.photoplus.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.brinedor.photoplus.flows.UserData;

/**
 * 修改启动图标的服务
 */
public class ChangeIconService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //得到系统文件存储，检测之前点击图标 以及 要切换图标的名字
        SharedPreferences sharedPreferences = UserData.getPreference(getApplicationContext());
        String nowIconName = sharedPreferences.getString("nowIconName", "default");
        String changeToName = sharedPreferences.getString("changeToName", "default");

        // The swap runs when either stored name differs from "default", ignoring case. With both
        // still at "default" nothing changes, so a start with no pending request is harmless.
        if (!nowIconName.equalsIgnoreCase("default") || !changeToName.equalsIgnoreCase("default")) {
            setIcon(nowIconName, changeToName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each component name is the base prefix plus the stored name. For example, "toolbox" gives
     * "com.brinedor.photoplus.toolbox" inside this app's package.
     */
    private void setIcon(String nowIconName, String changeToName) {
        final String ACTIVITY_PACKAGE_NAME = getPackageName();
        final String ACTIVITY_BASE_NAME = "com.brinedor.photoplus.";

        PackageManager pm = getPackageManager();
        ComponentName nowComponentName = new ComponentName(ACTIVITY_PACKAGE_NAME,ACTIVITY_BASE_NAME + nowIconName);
        ComponentName changeToComponentName = new ComponentName(ACTIVITY_PACKAGE_NAME,ACTIVITY_BASE_NAME + changeToName);
        // Disabling comes first. If either step throws, the catch re-enables the current component
        // so the app keeps the launcher entry it had.
        try {
            disableComponent(pm, nowComponentName);
            enableComponent(pm, changeToComponentName);
        } catch (Exception e){
            enableComponent(pm, nowComponentName);
        } finally {
            // 记录修改状态
            SharedPreferences sharedPreferences = UserData.getPreference(getApplicationContext());
            // This sits in finally, so both keys go back to "default" even after a failed swap,
            // and the same swap is not tried again on the next start.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("nowIconName", "default");
            editor.putString("changeToName", "default");
            editor.commit();
        }

        Log.e("Tag", changeToName);
        Log.e("TAG", "setIcon----success!!");


    }

    private void enableComponent(PackageManager pm, ComponentName componentName){
        // Writes only when the state actually differs. DONT_KILL_APP keeps the app process alive
        // while the component changes.
        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void disableComponent(PackageManager pm, ComponentName componentName){
        // Same guard as enableComponent, for the disabled state.
        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
