/*
 * Central static helper for the app: it builds storage paths keyed by the signed-in user's Uid,
 * checks runtime permissions, tracks network state, reads and writes per-user settings, and signs
 * users out of their login providers. The nested classes share global mutable state.
 * DatabaseManager.getInstance().Uid picks the per-user folder, Data.user holds the pay type and
 * sync flags in memory, and NetState.state caches the last network scan. Settings go either into
 * UserData preferences, mostly as "1"/"0" or numeric strings, or into the user header through
 * DatabaseManager.setUserHeaderValues. Changes to sync settings, pay type or network type all end
 * in Data.checkSync, which posts a sync-state message and then syncs everything not yet synced.
 */
package com.brinedor.photoplus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.common.UIUtil;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.AppInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.UserInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import android.support.v4.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseUser;
import android.support.v7.app.AppCompatActivity;
import com.facebook.login.LoginManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import com.twitter.sdk.android.core.TwitterCore;

public class RP {

    /**
     * With sync true the folder to prepare is the current Uid's subfolder under Local.filepath;
     * otherwise it is Local.filepath itself.
     */
    public static void init(boolean sync) {
        // 账户同步哪边创建uid的目录
        if (sync) {
            init(DatabaseManager.getInstance().Uid);
        } else {
            init(null);
        }
    }


    /**
     * 创建文件夹
     */
    public static void init(String uuid) {
        // A null uuid leaves the suffix empty, so only the shared pics folder is prepared; e.g.
        // uuid "u1" gives Local.filepath + "/u1".
        String uuidPath  = (uuid !=null) ?  "/"+uuid : "";
        File path = new File(RP.Local.filepath + uuidPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // The private folder lives under the app's internal files directory, not on external
        // storage, and is prepared whatever uuid is.
        File priPath = new File(RP.Local.filepath_private);
        if (!priPath.mkdirs()) {
            priPath.mkdirs();
        }
        // Any leftover temp.jpg in the chosen folder is removed so a new capture starts without an
        // old file; a failure here is only logged.
        try {
            File file = new File(RP.Local.filepath + uuidPath +"/temp.jpg");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }


    }


    public static class Url {

        /** The setting "photoplus.server" (a system property, e.g. http://127.0.0.1:8080) points the
         * app's servers at the local stub server (README); unset, the given addresses stay. */
        public static final String SERVER = System.getProperty("photoplus.server");
        public static final String BASE = SERVER != null ? SERVER + "/" : "http://www.vendor.example/";
    }

    /**
     * The static finals here are computed when the class first loads, from
     * YMApplication.getInstance() and external storage, so the application instance must exist
     * before any member of Local is touched.
     */
    public static class Local {

        public static final String packagename = YMApplication.getInstance().getPackageName();
        public static final String apppath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + packagename;
        /**
         * For example, with external storage "/storage/emulated/0" and package "p", filepath is
         * "/storage/emulated/0/p/pics", and each user's folder sits below it.
         */
        public static final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + packagename+"/pics";

        public static final String filepath_private = YMApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath()
                + "/files";


        // 文件保护锁状态
        public static boolean isSecurityClick = false;
        public static boolean isfakePinClick = false;
        public static boolean isCloudClick = false;
        public static boolean isTrapdoorClick = false;
        public static boolean isAlarmClick = false;
        public static boolean isTurnbackClick = false;
        /**
         * These lock flags are plain statics with no persistence, so they all read false again
         * after the process restarts.
         */
        public static boolean isHaveTrapdoor = false;
        public static final String trapdoorName = "trapdoorName";
        public static final String trapdoorType = "trapdoorType";

        public static String getLocalUserPath() {
            // Gives filepath + "/" + current Uid, the same folder init(true) creates and
            // getSourcePicById searches.
            return String.format("%s/%s", Local.filepath, DatabaseManager.getInstance().Uid);
        }

        public static String getLocalFilePath(FileInfo inFileInfo) {
            // Builds the full-size path from the file's Id and type; e.g. Id "a1" with type "jpg"
            // gives <user folder>/a1.jpg.
            return Local.filepath + "/"+DatabaseManager.getInstance().Uid+"/" + inFileInfo.Id + "." + inFileInfo.type;
        }

        public static String getLocalThumbFilePath(FileInfo inFileInfo) {
            return getLocalThumbFilePath(inFileInfo.Id);
        }

        public static String getLocalThumbFilePath(String id) {
            // The thumbnail sits beside the original as Id + "thumbnail.jpg", e.g.
            // "a1thumbnail.jpg". No dot follows the Id, so getSourcePicById's filter does not pick
            // it up.
            return Local.filepath +"/"+DatabaseManager.getInstance().Uid+"/" + id + "thumbnail" + ".jpg";
        }


        // 通过文件ID获取
        public static String getSourcePicById(final String id) {
            // Stays null when the user folder is absent or no file matches.
            String strPath = null;
            File userPath = new File(getLocalUserPath());
            if (userPath.exists()) {

                File[] fs = userPath.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {

                        // The match is a substring test for id + ".", so id "a1" finds "a1.jpg" or
                        // "a1.mp4", whichever extension was stored.
                        String basePath = id + ".";

                        String path = pathname.getName();

                        if (path.indexOf(basePath) > -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // listFiles returns entries in no guaranteed order, so when several names match,
                // which one comes back is not fixed. listFiles can also return null on an I/O
                // error, and this check covers that case.
                if (fs != null && fs.length > 0) {
                    strPath = fs[0].getAbsolutePath();
                }
            }
            return strPath;
        }

        /**
         * Reads the whole file into memory, taking available() as the size. Returns null if the
         * file is missing or reading fails, and the exception is logged.
         */
        public static byte[] getFileByte(String path) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    FileInputStream fs = new FileInputStream(file);
                    byte[] buf = new byte[fs.available()];
                    fs.read(buf);
                    fs.close();
                    return buf;
                } catch (Exception ex) {
                    Crashlytics.logException(ex);

                }
            }
            return null;
        }


        /**
         * Decodes the image at filePath and scales it to a third of the screen width on each side.
         * It then JPEG-compresses it at quality 90, passes the bytes through
         * FileEnDecrypt.encryptByte with the current Uid and writes them to target. The Glide
         * get() call blocks the calling thread until decoding ends. Its ExecutionException or
         * InterruptedException reaches the caller rather than being caught.
         */
        public static boolean createThumbnail(String filePath, String target) throws ExecutionException, InterruptedException {
            boolean isOk = false;
            Bitmap bitmap = null;

            // For example, with UIUtil.width 1080 the requested size is 360 by 360.
            bitmap = Glide.with(YMApplication.getInstance().getApplicationContext()).load("file://" + filePath).asBitmap().dontAnimate()
                    .into(UIUtil.width / 3, UIUtil.width / 3).get();

            if (bitmap != null) {

                try {

                    ByteArrayOutputStream fout = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                            fout);

                    byte[] byteArr = fout.toByteArray();

                    // The Uid is read at call time, so the thumbnail is tied to whichever user is
                    // current when it is written.
                    byte[] encryptByte = FileEnDecrypt.encryptByte(byteArr, DatabaseManager.getInstance().Uid);

                    FileOutputStream fileOutputStream = new FileOutputStream(target);

                    // The inner finally closes the file stream even when the write fails; the
                    // outer catch then logs the error and the method returns false.
                    try {
                        fileOutputStream.write(encryptByte);
                    } finally {
                        fileOutputStream.close();
                    }

                    fout.close();

                    isOk = true;

                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    isOk = false;

                } finally {

                    // Recycling frees the bitmap's pixel memory once its bytes have been written;
                    // the bitmap is not used after this method.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                }
            }


            return isOk;


        }

        public static String getContactUsURL()
        {
            // Follows the same override as Url: when the property is set, the report page comes
            // from that server.
            return Url.SERVER != null ? Url.SERVER + "/report" : "https://feedback.vendor.example/report";
        }

    }


    public static class Permission {
        /**
         * Returns nothing. When storage write is not granted, it either requests the permission at
         * once or, if the system asks for a rationale, shows a dialog first. The activity's
         * onRequestPermissionsResult receives request code 100.
         */
        public static void checkStorePermission(final Activity activity) {
            if (activity != null) {
                boolean r = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                NLog.i("permission is ok:%b", r);
                if (!r) {

                    boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    NLog.i("permission error shouldshow:%b", show);

                    if (!show) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.permission_write_sdcard);
                        builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Closing the dialog by any path, including the OK button, opens this
                        // app's system settings page so the permission can be granted there.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Uri packageUri = Uri.parse("package:" + RP.Local.packagename);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                activity.startActivity(intent);
                            }
                        });
                        AlertDialog adl = builder.create();
                        adl.show();
                    }

                }

            }


        }

        /**
         * Returns whether camera permission was already granted at call time; a grant made through
         * the request or the settings page shows up only on a later call.
         */
        public static boolean checkCameraPermission(final Activity activity) {
            boolean isPermissionOk = false;

            if (activity != null) {
                isPermissionOk = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                NLog.i("permission is ok:%b", isPermissionOk);
                if (!isPermissionOk) {

                    boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

                    NLog.i("permission error shouldshow:%b", show);

                    if (!show) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.permission_camera);
                        // Here only the positive button opens the app settings page; the negative
                        // button just closes the dialog.
                        builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageUri = Uri.parse("package:" + RP.Local.packagename);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.dialog_nagetive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog adl = builder.create();
                        adl.show();
                    }

                }
            }

            return isPermissionOk;

        }

    }

    public static class Third {

        /**
         * Cached client shared by getGoogleApiClient, signout and FB.logout.
         */
        public static GoogleApiClient googleApiClient;


        /**
         * Builds one client on first use and keeps it, so later calls return that same client even
         * when given a different activity. enableAutoManage binds its connection handling to the
         * first activity's lifecycle. If building throws, the field stays null, the error is
         * logged and the next call tries again.
         */
        public static GoogleApiClient getGoogleApiClient(AppCompatActivity activity) {
            if (googleApiClient == null) {

                try {

                    String tk = activity.getString(R.string.default_web_client_id);

                    GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(tk)
                            .requestEmail()
                            .build();
                    googleApiClient = new GoogleApiClient
                            .Builder(activity)
                            .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    NLog.i("Google Auth onConnectionFailed %s", connectionResult);
                                }
                            }).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                            .build();


                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    NLog.e(ex);
                }


            }
            return googleApiClient;
        }

        /**
         * Does nothing if no client has been built yet.
         */
        public static void signout() {
            if (googleApiClient != null) {
                Auth.GoogleSignInApi.signOut(googleApiClient);
            }
        }

    }


    /**
     * Request codes for activity results and permission requests, kept distinct so the results can
     * be told apart.
     */
    public static class ActivityResultKey {
        public static final int KEY_GOOGLE_AUTH = 1001;
        public static final int KEY_CAMERA = 1002;
        public static final int KEY_PERMISSION_WRITE = 19191;
    }

    /**
     * The network type is cached process-wide: isValide, isWifi and isGsm read the cached value,
     * and only scanNetState refreshes it.
     */
    public static class NetState {

        public static final int NETWORKTYPE_INVALID = 0;/* 无网络 */
        public static final int NETWORKTYPE_GSM = 1;/* 手机网络 */
        public static final int NETWORKTYPE_WIFI = 2;/* WIFI网络 */
        public static int state = NETWORKTYPE_INVALID;


        public static boolean isValide() {
            return state != NETWORKTYPE_INVALID;
        }

        public static boolean isWifi() {
            return state == NETWORKTYPE_WIFI;
        }

        public static boolean isGsm() {
            return state == NETWORKTYPE_GSM;
        }


        /**
         * Any connected network that is not Wi-Fi, mobile or otherwise, counts as NETWORKTYPE_GSM.
         * No active network, or one that is not connected, gives NETWORKTYPE_INVALID. The result
         * is stored in state as well as returned.
         */
        public static int scanNetState() {
            int type = NETWORKTYPE_INVALID;

            ConnectivityManager mCon = (ConnectivityManager) YMApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = mCon.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = NETWORKTYPE_WIFI;
                } else {
                    type = NETWORKTYPE_GSM;
                }
            }
            state = type;
            return state;
        }

        //check net node changed
        public static void scanNetTypeAndSync() {
            int preNetState = NetState.state;
            scanNetState();
            if (preNetState != NetState.state) {
                Data.checkSync();
            }
            NLog.i("Net state is:%d", NetState.state);
        }

    }

    public static class Data {
        /**
         * Marks a sync in progress; Reset clears it.
         */
        public static boolean isSyncing = false;

        public static void Reset() {
            isSyncing = false;
        }

        public static boolean isMockUser() {
            // Reads a FlowBox global rather than preferences; only the exact string "1" counts as
            // true.
            return "1".equals(FlowBox.getGlobalValue("#isMockUser"));
        }

        public static boolean isDeletLocalAfterImport() {
            // The preference holds "1" or "0" as a string; a missing key reads as "0", i.e. false.
            return "1".equals(UserData.getPreference(YMApplication.getInstance().getApplicationContext()).getString("del_flag", "0"));
        }
        public static boolean isRegistered() {
            return "1".equals(UserData.getPreference(YMApplication.getInstance().getApplicationContext()).getString("isregister", "0"));
        }

        /**
         * Only payType 1 (USERTYPE_FREE) gets the free limit; trial, month, year and any other
         * value get the paid limit.
         */
        public static int get_max_file_count() {
            int file_count_max = 0;
            if (Data.user.payType == 1) {
                file_count_max = DatabaseManager.getInstance().get_free_file_count_max();
            } else {
                file_count_max = DatabaseManager.getInstance().get_pay_file_count_max();
            }
            return file_count_max;
        }

        /**
         * The stored limit is in megabytes and is converted to bytes; e.g. 500 becomes 500 * 1024
         * * 1024 = 524,288,000. The multiplication runs in long because file_size_max is a long.
         */
        public static long get_max_totle_file_size() {
            long file_size_max = 0;
            if (Data.user.payType == 1) {
                file_size_max = DatabaseManager.getInstance().get_free_totle_file_size_max();
            } else {
                file_size_max = DatabaseManager.getInstance().get_pay_totle_file_size_max();
            }
            file_size_max = file_size_max * 1024 * 1024;
            return file_size_max;
        }

        /**
         * Trial users end trial_days after regTime, e.g. 7 days adds 604,800,000 ms. Month and
         * year users end at expireTime. Free users and unknown types get 0.
         */
        public static long getEndTime() {
            long time = 0;
            if (Data.user.payType == 0) {
                time = DatabaseManager.getInstance().get_trial_days() * (24 * 60 * 60 * 1000L) + Data.user.regTime;
            } else if (Data.user.payType == 2) {
                time = Data.user.expireTime;
            } else if (Data.user.payType == 3) {
                time = Data.user.expireTime;
            }
            return time;
        }


        /**
         * Locking on Data.class serializes concurrent callers (the settings setters, setUsertype,
         * network changes), so one caller's message and sync call are not interleaved with
         * another's.
         */
        public static void checkSync() {
            synchronized (Data.class) {
                MessageCenter.sendMessage(Event.REQ_CHECK_SYNC_STATE);
                DatabaseManager.getInstance().syncAllUnSync();
            }


        }

        /**
         * Each set_state_data_* method writes a single-key map to the user header; only the key
         * differs between them.
         */
        public static void set_state_data_mockpin(boolean boff) {
            Map<String, Object> objects = new HashMap<>();
            objects.put("s_mockpin", boff);
            DatabaseManager.getInstance().setUserHeaderValues(objects);
        }

        public static void set_state_data_trapdoor(boolean boff) {
            Map<String, Object> objects = new HashMap<>();
            objects.put("s_trapdoor", boff);
            DatabaseManager.getInstance().setUserHeaderValues(objects);
        }

        public static void set_state_data_alarm(boolean boff) {
            Map<String, Object> objects = new HashMap<>();
            objects.put("s_alarm", boff);
            DatabaseManager.getInstance().setUserHeaderValues(objects);

        }

        public static void set_state_data_recycle_used() {
            Map<String, Object> objects = new HashMap<>();
            objects.put("s_recycle_revert", true);
            DatabaseManager.getInstance().setUserHeaderValues(objects);
        }

        /**
         * Records a purchase at time, with payplatform fixed to "google", and sets expiry 31 or
         * 366 days later. The 1000L literal makes the product a long: 31 days is 2,678,400,000 ms,
         * above the int maximum of 2,147,483,647.
         */
        public static void setLastPayTime(long time, boolean isMonth) {
            Map<String, Object> objects = new HashMap<>();
            objects.put("lastPayTime", time);
            objects.put("payplatform", "google");
            objects.put("boughtOnce", true);
            if (isMonth) {
                objects.put("expireTime", time + 31 * 24 * 60 * 60 * 1000L);
            } else {
                objects.put("expireTime", time + 366 * 24 * 60 * 60 * 1000L);
            }
            DatabaseManager.getInstance().setUserHeaderValues(objects);
        }

        /**
         * Does nothing when no user is signed in (Uid null). The header is written first, then the
         * in-memory flag, and only then checkSync, so the sync check sees the new value. Any
         * exception is logged.
         */
        public static void setSyncWifiOnly(final boolean only) {
            if (DatabaseManager.getInstance().Uid != null) {
                try {
                    final Map<String, Object> objects = new HashMap<>();
                    objects.put("onlyWifi", only);
                    DatabaseManager.getInstance().setUserHeaderValues(objects);
                    Data.user.enableOnlyWifiSync = only;
                    checkSync();

                } catch (Exception ex) {

                    Crashlytics.logException(ex);
                }
            }

        }


        /**
         * Works like setSyncWifiOnly but also mirrors the value into the "s_clud" preference as
         * "1"/"0". It has no exception handling, so a failure reaches the caller.
         */
        public static void setSynAuto(final boolean auto) {
            if (DatabaseManager.getInstance().Uid != null) {

                final Map<String, Object> objects = new HashMap<>();
                objects.put("autoSync", auto);
                DatabaseManager.getInstance().setUserHeaderValues(objects);

                SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
                prefs.putString("s_clud", auto ? "1" : "0");
                prefs.commit();

                Data.user.enableAutoSync = auto;
                checkSync();
            }
        }

        /**
         * Writes the flag both to preferences and to the FlowBox global "#del_flag";
         * isDeletLocalAfterImport reads only the preference copy.
         */
        public static void setDeleteLocalAfterImport(final boolean del) {

            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("del_flag", del ? "1" : "0");
            FlowBox.setGlobalValue("#del_flag", del ? "1" : "0");
            prefs.commit();

        }

        public static int get_stat_file_count() {
            // These stat getters return counters held on DatabaseManager; nothing is recomputed
            // here.
            return DatabaseManager.getInstance().data_file_count;
        }

        public static long get_stat_totle_file_size() {
            return DatabaseManager.getInstance().data_file_totle_size;
        }

        public static long get_stat_totle_file_synced_size() {
            return DatabaseManager.getInstance().data_file_totle_synced_size;
        }


        public static int get_stat_file_synced_count() {
            return DatabaseManager.getInstance().data_file_synced_count;
        }


        /**
         * Values of UserInfo.payType.
         */
        public static final int USERTYPE_TRIAL = 0;
        public static final int USERTYPE_FREE = 1;
        public static final int USERTYPE_MONTH = 2;
        public static final int USERTYPE_YEAR = 3;

        // 数据同步
        public static final int SYNC_OK = 0;
        public static final int SYNC_COUNT_OUT = 1;
        public static final int SYNC_SIZE_OUT = 2;

        public static UserInfo user = new UserInfo();

        /**
         * Extends from the current expireTime, not from now. payType 2 adds 31 days and every
         * other type adds 366 days; e.g. an expireTime of 0 becomes 31,622,400,000 for a yearly
         * user.
         */
        public static void setPayContinue() {
            long time = 0;
            if (user.payType == 2) {
                //月费到期时间+1/12年
                time = user.expireTime + 31 * 24 * 60 * 60 * 1000L;

            } else {
                //年费到期时间+1年
                time = user.expireTime + 366 * 24 * 60 * 60 * 1000L;
            }
            Map<String, Object> objects = new HashMap<>();
            objects.put("expireTime", time);
            DatabaseManager.getInstance().setUserHeaderValues(objects);
        }

        public static boolean isFiveStarCommented() {
            boolean commented = false;
            // Only the exact stored string "true" counts; a missing key defaults to "false".
            if ("true".equals(UserData.getPreference(YMApplication.getInstance().getApplicationContext()).getString("FiveStarCommented", "false"))) {
                commented = true;
            } else {
                commented = false;
            }
            return commented;
        }

        public static void setFiveStarCommented() {

            // Marking as rated also clears the import counter and the last show time, so
            // shouldShow's counters start fresh if the flag is ever cleared.
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("FiveStarCommented", "true");
            prefs.putString("import_times", "0");
            prefs.putLong("LastShowTime",0);
            prefs.commit();
        }

        /**
         * Integer.parseInt throws NumberFormatException if the stored string is not a decimal
         * integer; setImportTimes only writes String.valueOf values.
         */
        public static int getImportTimes() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            String times = prefs.getString("import_times", "0");

            return Integer.parseInt(times);
        }

        public static void setImportTimes(int times) {

            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("import_times", String.valueOf(times));
            prefs.commit();
        }


        public static long getLastShowTime() {
            return UserData.getPreference(YMApplication.getInstance().getApplicationContext()).getLong("LastShowTime", 0);
        }

        public static void setLastShowTime(long last_time) {
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putLong("LastShowTime", last_time);
            prefs.commit();
        }


        /**
         * Called once per import. Unless already rated, it increments the stored counter and
         * decides whether to show the rating prompt. The first prompt needs 3 imports; later ones
         * need 5 and more than 7 days (604,800,000 ms) since the last. E.g. imports 1 and 2 return
         * false, and import 3 with LastShowTime 0 returns true, saving now and resetting the
         * counter. If 5 imports fall within 7 days, the counter keeps growing, and the next import
         * after the 7 days shows the prompt.
         */
        public static boolean shouldShow() {
            boolean should = false;
            // not commented
            if (!isFiveStarCommented()) {
                //import times
                int times = getImportTimes() + 1;
                setImportTimes(times);

                long lastTime = getLastShowTime();
                if (times >= ((lastTime == 0) ? 3 : 5)) {

                    long nowTime = System.currentTimeMillis();
                    if (nowTime - lastTime > 7 * 24 * 60 * 60 * 1000L) {
                        should = true;
                        setLastShowTime(nowTime);
                        setImportTimes(0);
                    } else {
                        NLog.i("five star time not in range");
                    }

                } else {
                    NLog.i("five star import times not in range");
                }
            }
            return should;

        }


        public static void setClockDownType(int type) {

            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("ClockDownType", String.valueOf(type));
            prefs.commit();
        }

        /**
         * Stored as a string; a missing key yields 0, and a non-numeric value makes parseInt
         * throw.
         */
        public static int getClockDownType() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            String type = prefs.getString("ClockDownType", "0");
            return Integer.parseInt(type);
        }

        public static void setPackageName(String packageName) {
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("PackageName", packageName);
            prefs.commit();
        }

        public static String getPackageName() {

            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            return prefs.getString("PackageName", null);
        }

        public static void setAppName(String appName) {
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("appName", appName);
            prefs.commit();

            // Besides storing the name, sends an analytics event through FBEvent carrying the
            // chosen app name.
            FBEvent.addFbEvent("faceDown", "appName", appName);
        }

        public static String getAppName() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            return prefs.getString("appName", null);
        }

        public static int getSyncV() {
            int r = SYNC_OK;
            int file_c_c = get_stat_file_synced_count();
            int file_c_c_max = get_max_file_count();
            // Both tests count what is synced, as checkUserState does. The count limit is checked
            // first, so when both are exceeded the result is SYNC_COUNT_OUT. A limit of 0 always
            // reports COUNT_OUT.
            if (file_c_c >= file_c_c_max) {
                r = SYNC_COUNT_OUT;
            } else {
                long file_t_s = get_stat_totle_file_synced_size();
                long file_t_s_max = get_max_totle_file_size();
                if (file_t_s >= file_t_s_max) {
                    r = SYNC_SIZE_OUT;
                }
            }
            return r;
        }

        public static void downloadSuccess(FileInfo item) {
            DatabaseManager.getInstance().downLoadFinish(item);
        }


        public static void setSpaceOverflowWarningShowed() {

            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("space_overflow_warning_showed", "1");
            prefs.commit();
        }

        /**
         * Changes only the in-memory pay type, not the user header, then rechecks sync, since
         * every limit depends on the pay type.
         */
        public static void setUsertype(int type) {
            Data.user.payType = type;
            checkSync();
        }

        /**
         * The "decrypt_video" preference holds the path of a video left decrypted. If that file
         * exists, it is encrypted again with Data.user.uid and the path is cleared. If the file no
         * longer exists, the stored path stays.
         */
        public static void encryptCurrentVideo() {
            String path = getCurrentVideo();
            if (path.length() > 0) {
                if (new File(path).exists()) {
                    FileEnDecrypt.encryptVideo(path, Data.user.uid);
                    setCurrentVideo("");
                }
            }
        }

        public static String getCurrentVideo() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            return prefs.getString("decrypt_video", "");
        }

        public static void setCurrentVideo(String path) {
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putString("decrypt_video", path);
            prefs.commit();
        }

        /**
         * A door_index of "-1", which is also the default for a missing key, means closed; any
         * other stored value means open.
         */
        public static boolean isTapadoorOpened() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            String id = prefs.getString("door_index", "-1");
            return !"-1".equals(id);
        }

        //max crop size
        private static int scaleSize;
        /**
         * Same rule as the other limits: payType 1 gets the free crop maximum and every other type
         * the paid one.
         */
        public static int getScaleSize() {

            int r;
            if (Data.user.payType == 1){
                r = DatabaseManager.getInstance().get_free_cropphoto_max();
            }
            else{
                r = DatabaseManager.getInstance().get_pay_cropphoto_max();
            }

            return r;
        }

        //获取安装列表
        public static List<AppInfo> getAllApps(Context context) {
            List<AppInfo> apps = new ArrayList<AppInfo>();
            PackageManager pManager = context.getPackageManager();
            //获取手机内所有应用
            List<PackageInfo> paclist = pManager.getInstalledPackages(0);
            for (int i = 0; i < paclist.size(); i++) {
                PackageInfo pak = paclist.get(i);
                AppInfo appInfo = new AppInfo();
                //如果非系统应用
                if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    appInfo.appName = pak.applicationInfo.loadLabel(pManager).toString();
                    appInfo.packageName = pak.packageName;

                    if(!appInfo.packageName.equals(Local.packagename)){
                        //排除本应用

                        appInfo.appIcon = pak.applicationInfo.loadIcon(pManager);
                        apps.add(appInfo);
                    }
                }
            }
            return apps;
        }




        /**
         * Unlike most flags here, this one is a real boolean preference, so it must be read with
         * getBoolean, as isExportDialogAppearNever does.
         */
        public static void setExportDialogAppearNever(boolean nevershow) {
            SharedPreferences.Editor prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).edit();
            prefs.putBoolean("exportDialogAppearNever", nevershow);
            prefs.commit();

        }

        public static boolean isExportDialogAppearNever() {
            SharedPreferences prefs = UserData.getPreference(YMApplication.getInstance().getApplicationContext());
            return prefs.getBoolean("exportDialogAppearNever",false);
        }
    }

    public static class CK {
        public static final int K_PROGRESS = 0;
        public static final int K_ERROR = 1;
        public static final int K_SUCCESS = 2;
        public static final int K_NET_ERROR = 3;
        public static final int K_SYNC_FAIL = 4;
        public static final int K_JUST_LOGIN = 5;
        public static final int K_JUST_BACK = 6;
        public static final String K_LOGIN = "login";
    }


    public static class MailType {
        public static final String T1 = "t1";
        public static final String T2 = "t2";
        public static final String T3 = "t3";
        public static final String T4 = "t4";
        public static final String T5 = "t5";
        public static final String T6 = "t6";
    }

    public static class FB {
        /**
         * Hashtable synchronizes each call and rejects null keys and values with
         * NullPointerException, so addAlbum needs an album with a non-null Id.
         */
        public static Map<String, AlbumInfo> albums = new Hashtable<>();

        public static void addAlbum(AlbumInfo albumInfo) {
            albums.put(albumInfo.Id, albumInfo);
        }

        /**
         * Returns null for a null or unknown id; the null check matters because
         * Hashtable.containsKey(null) throws.
         */
        public static AlbumInfo getAlbum(String id) {

            if (id != null) {
                if (albums.containsKey(id)) {
                    return albums.get(id);
                }
            }
            return null;
        }

        // google  face
        public static String getLoginProvider(String provider) {
            String r = "email";
            if (provider != null) {
                provider = provider.toLowerCase();
                if (provider.indexOf("google") > -1) {
                    r = "google";
                } else if (provider.indexOf("face") > -1) {
                    r = "facebook";
                } else if (provider.indexOf("twitter") > -1) {
                    r = "twitter";
                }
            }
            return r;
        }

        /**
         * Signs out of Firebase, then out of the matching third-party provider. Each provider
         * branch catches its own errors, so a failure there is logged and the Firebase sign-out
         * already done still holds.
         */
        public static void logout(AppCompatActivity activity) {
            try {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser user = mAuth.getCurrentUser();
                // The type is taken from the user read before the sign-out below. That user is not
                // read again afterwards.
                String type = "email";
                if (user != null) {
                    if (user.getProviders() != null) {

                        // When several providers are listed, the last one decides the type.
                        for (String t : user.getProviders()) {
                            type = getLoginProvider(t);
                            NLog.i("user auth:%s", t);

                        }
                    }
                }

                mAuth.signOut();

                switch (type) {
                    case "google":
                        try {
                            // Reuses or builds the shared client from Third; when it is not
                            // connected, sign-out is put off until onConnected fires after
                            // connect().
                            final GoogleApiClient googleApiClient = Third.getGoogleApiClient(activity);
                            if (googleApiClient != null) {
                                if (googleApiClient.isConnected()) {
                                    Auth.GoogleSignInApi.signOut(googleApiClient);
                                } else {
                                    googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                        @Override
                                        public void onConnected(Bundle bundle) {
                                            Auth.GoogleSignInApi.signOut(googleApiClient);
                                        }

                                        @Override
                                        public void onConnectionSuspended(int i) {

                                        }
                                    });

                                    googleApiClient.connect();

                                }
                            }

                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                        break;
                    case "facebook":
                        try {
                            // The Facebook SDK is initialized here if needed before LoginManager
                            // is used.
                            if (!FacebookSdk.isInitialized()) {
                                FacebookSdk.sdkInitialize(YMApplication.getInstance().getApplicationContext());
                            }
                            LoginManager.getInstance().logOut();

                        } catch (Exception ex) {
                            Crashlytics.logException(new Exception("facebook logout error" + ex));
                        }


                        break;
                    case "twitter":
                        try {
                            TwitterCore.getInstance().logOut();
                        } catch (Exception ex) {
                            Crashlytics.logException(new Exception("twitter logout error" + ex));
                        }

                        break;
                    default:
                        break;
                }


            } catch (Exception ex) {
                // Any other error, such as one from Firebase, is logged and not rethrown to the
                // caller.
                Crashlytics.logException(new Exception("logout error" + ex));
                NLog.i("Logout error" + ex);
            }
        }
    }


}
