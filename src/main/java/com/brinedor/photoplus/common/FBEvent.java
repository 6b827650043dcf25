/*
 * Reports app usage events and error markers to several analytics back ends at once: Firebase
 * Analytics through anialytics, FlurryAgent, a Google Analytics tracker and, for logFabricEvent,
 * Answers. Each addFbEvent overload builds a Firebase bundle and a Flurry parameter map from the
 * same key and value, then passes the event to postNewEvent, which sends it as a
 * category/action/label hit on mTracker. The one-argument form, or a null v, sends no bundle and
 * no tracker hit. Screen views go through formChange on a separate tracker, s_tracker. All three
 * back-end handles are static and created lazily on first use from the YMApplication context, so
 * no init call is needed, but that application instance must already exist.
 */
package com.brinedor.photoplus.common;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.brinedor.photoplus.YMApplication;

import java.util.HashMap;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FBEvent
{
    /**
     * Shared by all the addFbEvent overloads; whichever runs first creates it, and it is then
     * reused for the life of the process.
     */
    static FirebaseAnalytics anialytics;
    /**
     * Used only by formChange; if creating it throws, it stays null and creation is tried again on
     * the next call.
     */
    static Tracker s_tracker;
    /**
     * Used only by postNewEvent and kept apart from s_tracker, though both are built from the same
     * tracking ID string.
     */
    static Tracker mTracker;
    public static final String E_s_login_name = "s_login_name"; // 账户名
    public static final String E_s_login_source = "s_login_source";// 用户来源
    public static final String E_importFromCamera = "importFromCamera";// 通过相机拍照导入
    public static final String E_importFromAlbum = "importFromAlbum";// 通过添加图片->图片导入系统相册
    public static final String E_manualSync = "manualSync";// 同步所有文件
    public static final String E_deleteFile = "deleteFile";// 删除文件
    public static final String E_changeEmail = "changeEmail";// 修改邮箱
    public static final String E_restoreFromRecycle = "restoreFromRecycle";// 从回收站恢复文件
    public static final String E_deleteFromRecycle = "deleteFromRecycle";// 从回收站删除文件
    public static final String E_faceDown = "faceDown";
    public static final String E_importFileCount = "importFileCount";//导入文件的个数
    public static final String E_freeUserGoToPayPageFromPage = "freeUserGoToPayPageFromPage";// 免费用户从该页面进入到升级专业版体验页面
    public static final String E_createAlbum = "createAlbum";// 创建相册
    public static final String E_moveFile = "moveFile";// 移动文件
    public static final String E_changeAlbumName = "changeAlbumName";// 修改相册名字
    public static final String E_updateAlbumPwd = "updateAlbumPwd";// 更新相册（保险箱）密码
    public static final String E_unlockAllAlbum = "unlockAllAlbum";// 解锁全部相册
    public static final String E_shareFile = "shareFile";// 分享文件
    public static final String E_takePhotoWithCamera = "takePhotoWithCamera";// 使用相机拍照次数
    public static final String E_deleteAllFilesFromCloud = "deleteAllFilesFromCloud";// 从云端删除所有文件
    public static final String E_openHelp = "openHelp";// 打开帮助界面次数
    public static final String E_choosePayOrFree = "choosePayOrFree";// 用户选择了免费版或者专业版购买入口
    public static final String E_sendEmail = "sendEmail";// 用户通过邮箱发送文件
    public static final String E_newUserRegisterMethod = "newUserRegisterMethod";// 新用户点击了邮箱注册的次数
    public static final String E_newUserRegisterSucceed = "newUserRegisterSucceed";// 新用户完成邮箱注册的次数
    public static final String E_oldUserRegisterMethod = "oldUserRegisterMethod";// 老用户点击邮箱注册次数
    public static final String E_oldUserRegisterSucceed = "oldUserRegisterSucceed";// 老用户完成邮箱注册次数
    public static final String E_thirdNewUserCheckEmailSucceed = "thirdNewUserCheckEmailSucceed";// 新用户邮箱验证通过次数(第三方登录)
    public static final String E_logOut = "logOut";
    public static final String E_showDeletePhotoFromSystemAlbum = "showDeletePhotoFromSystemAlbum";//显示从系统相册删除照片的次数
    public static final String E_clickDeletePhotoFromSystemAlbum = "clickDeletePhotoFromSystemAlbum";//点击从系统相册删除照片的次数

    public static final String E_showPinCode = "showPinCode";
    public static final String E_clickCameraOnPinCodePage = "clickCameraOnPinCodePage";
    public static final String E_firstClickUploadPhoto = "firstClickUploadPhoto";


    //reg ER_   err 错误
    public static final String ER_reg_initfirebase = "ER_reg_initfirebase"; //firebase 初始化错误
    public static final String ER_reg_createuser = "ER_reg_createuser"; //注册匿名用户错误
    public static final String ER_reg_createuser_email = "ER_reg_createuser_email"; //注册匿名并绑定 email 错误
    public static final String ER_reg_binemail       = "ER_reg_binemail";        //匿名用户 绑定 EMAIL 错误
    public static final String ER_reg_verifycode     = "ER_reg_verifycode";
    public static final String ER_reg_oauth          = "ER_reg_oauth";
    public static final String ER_reg_oauth_getemail = "ER_reg_oauth_getemail";
    public static final String ER_reg_setpin         = "ER_reg_setpin";

    public static final String ER_reg_oauth_firebase ="ER_reg_oauth_firebase"; //firebase三方登录错误
    public static final String ER_reg_type           ="ER_reg_type";

    public static final String ER_buy_firebase       ="ER_buy_firebase"; //购买错误，firebase
    public static final String ER_buy_google         ="ER_buy_google"; //购买错误，google
    public static final String ER_buy_down_grade     ="ER_buy_down_grade"; //购买错误，降级


    /*
            事件数据上报
     */
    public static void addFbEvent(String key)
    {
        addFbEvent(key,null);
    }

    /**
     * A null v logs only to anialytics and FlurryAgent. A non-null v also becomes the tracker
     * action with an empty label. For example, addFbEvent("shareFile", "mail") sends category
     * shareFile, action mail and label "".
     */
    public static void addFbEvent(String key,String v)
    {
        // The event is written to the local log before any back end is touched, including when a
        // back end later throws.
        NLog.i("FBEvent key:%s v:%s",key,v);
        // The FirebaseAnalytics instance comes from the application context, so it can be created
        // from any caller without holding an Activity.
        if(anialytics == null)
        {
            anialytics = FirebaseAnalytics.getInstance(YMApplication.getInstance().getApplicationContext());
        }

        if(v == null) {
            anialytics.logEvent(key, null);
            FlurryAgent.logEvent(key);
        } else {
            Bundle bundle = new Bundle();
            // For anialytics the value is always stored under "name", but FlurryAgent gets it keyed
            // by the event name itself.
            bundle.putString("name", v);
            anialytics.logEvent(key, bundle);

            HashMap<String,String> hm  = new HashMap<>();
            hm.put(key,v);
            FlurryAgent.logEvent(key,hm);
            postNewEvent(key,v,"");
        }
    }

    /**
     * Nothing is logged when key or key1 is null. The bundle keeps v1 as an int, while FlurryAgent
     * and the tracker get its decimal text, e.g. 3 becomes "3".
     */
    public static void addFbEvent(String key,String key1 , int v1)
    {
        // Unlike the two-argument form, this overload writes nothing to NLog.
        if(anialytics == null)
        {
            anialytics = FirebaseAnalytics.getInstance(YMApplication.getInstance().getApplicationContext());
        }

        // The null checks run after the lazy setup, so a call that is then dropped still creates
        // anialytics.
        if(key != null && key1 != null) {

            Bundle bundle = new Bundle();
            bundle.putInt(key1, v1);
            anialytics.logEvent(key, bundle);

            HashMap<String,String> hm  = new HashMap<>();
            hm.put(key1,v1 + "");
            FlurryAgent.logEvent(key,hm);
            postNewEvent(key,key1,v1 + "");
        }
    }

    /**
     * Here key1 names the parameter in both the bundle and the Flurry map and becomes the tracker
     * action, with v1 as the label. For example, addFbEvent("moveFile", "album", "Trips") sends
     * category moveFile, action album and label Trips. A null in any of the three arguments drops
     * the event entirely.
     */
    public static void addFbEvent(String key,String key1 , String v1)
    {
        if(anialytics == null)
        {
            anialytics = FirebaseAnalytics.getInstance(YMApplication.getInstance().getApplicationContext());
        }

        if(key != null && key1 != null && v1 != null ) {
            Bundle bundle = new Bundle();
            bundle.putString(key1, v1);
            anialytics.logEvent(key, bundle);

            HashMap<String, String> hm = new HashMap<>();
            hm.put(key1, v1);
            FlurryAgent.logEvent(key, hm);
            postNewEvent(key, key1, v1);
        }
    }

    /**
     * Records a screen view named pageName. A failure while creating the tracker is sent to
     * Crashlytics and that screen view is skipped, but exceptions from the send itself are not
     * caught here.
     */
    public static void formChange(String pageName)
    {
        if(s_tracker == null)
        {
            try
            {
                s_tracker = GoogleAnalytics.getInstance(YMApplication.getInstance().getApplicationContext()).newTracker("UA-00000000-0");
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }

        // Needed because the catch above leaves s_tracker null when creation fails.
        if(s_tracker != null) {
            // The screen name is set on the tracker rather than on the hit, so it stays attached
            // to later hits from s_tracker until the next formChange.
            s_tracker.setScreenName(pageName);
            s_tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * This logs to Answers and FlurryAgent only, not to anialytics or either tracker. Any Throwable
     * is printed and swallowed, so the caller never sees a logging failure.
     */
    public static void logFabricEvent(String eventName, String key, String value) {
        try
        {
            // The same key and value go to Answers as a custom attribute and to FlurryAgent as a
            // one-entry map, so both report the event under the same name.
            CustomEvent event = new CustomEvent(eventName);
            event.putCustomAttribute(key, value);
            Answers.getInstance().logCustom(event);
            HashMap<String, String> hm = new HashMap<>();
            hm.put(key, value);
            FlurryAgent.logEvent(eventName, hm);
        }catch (Throwable t)
        {
            t.printStackTrace();
        }
    }


    /**
     * Maps category, key and value onto the Google Analytics event category, action and label.
     * Tracker creation and the send share one try block, so an exception from either is logged and
     * swallowed, and the caller never sees it.
     */
    public static void postNewEvent(String category,String key,String value)
    {

        try
        {
            if(mTracker == null)
            {
                // If creation throws, mTracker stays null and the send below is skipped; the next
                // call tries to create it again.
                mTracker = GoogleAnalytics.getInstance(YMApplication.getInstance().getApplicationContext()).newTracker( "UA-00000000-0");
            }

            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(key).setLabel(value).build());

        } catch (Exception e)
        {
            // The error is written locally and also sent to Crashlytics, so failures still show up
            // in crash reports even though the event is lost.
            NLog.e(e);
            Crashlytics.logException(e);
        }
    }

}
