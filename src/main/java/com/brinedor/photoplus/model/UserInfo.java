/*
 * Account record plus builders for the maps written for a user. generateDefaultUserInfo nests its
 * defaults under "header", and generateDefaultUserInfoMock builds a smaller set under
 * "mockheader". fillDictionaryForUpload writes only the two sync switches. Both fillWithData
 * overloads have empty bodies, so neither changes a field.
 */
package com.brinedor.photoplus.model;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.ServerValue;

/**
 * 用户信息
 */

public class UserInfo {
    public String uid;
    public int payType;
    public String payplatform;
    public String email;
    public long regTime;
    public long currentTime;
    public long lastPayTime;
    public long expireTime;
    public boolean emailVerified;

    public boolean enableAutoSync;
    public boolean enableOnlyWifiSync;
    public boolean boughtOnce = false;

    public int syncedFileCount;

    public void fillWithData(Map map) {

    }

    public void fillWithData(String id, Map map) {

    }

    //==========================
    //生成默认的用户信息
    //==========================
    public static Map generateDefaultUserInfo(String email, boolean emailVerified) {
        // Fields sit under the "header" key; registration time comes from ServerValue.a and every security
        // flag starts false.
        Map rootMap = new HashMap();

        Map userInfo = new HashMap();

        rootMap.put("header", userInfo);

        userInfo.put("payType", 0);
        userInfo.put("email", email);
        userInfo.put("regTime", ServerValue.TIMESTAMP);

        // New accounts start with auto sync on and limited to Wi-Fi.
        userInfo.put("autoSync", true);
        userInfo.put("onlyWifi", true);

        userInfo.put("syncedFileCount", 0);
        userInfo.put("s_register_platform", "android");
        userInfo.put("s_mockpin", false);
        userInfo.put("s_trapdoor", false);
        userInfo.put("s_alarm", false);
        userInfo.put("s_recycle_revert", false);

        userInfo.put("boughtOnce", false);
        userInfo.put("emailVerified", emailVerified);

        return rootMap;
    }

    /**
     * The mock variant has no email, pay, registration or security keys; it holds only the two
     * sync switches and a zero synced count.
     */
    public static Map generateDefaultUserInfoMock() {
        Map rootMap = new HashMap();
        Map userInfo = new HashMap();
        userInfo.put("autoSync", true);
        userInfo.put("onlyWifi", true);

        rootMap.put("mockheader", userInfo);
        // Added after userInfo is placed in rootMap, yet it still reaches the result, because the
        // map nests the same userInfo object.
        userInfo.put("syncedFileCount", 0);

        return rootMap;
    }

    public void fillDictionaryForUpload(Map map) {

        // Stored under "autoSync" and "onlyWifi", the same keys the default builders use, not
        // under the field names.
        map.put("autoSync", enableAutoSync);
        map.put("onlyWifi", enableOnlyWifiSync);

    }
}
