/*
 * Shows a grid of launcher-icon modes ("trapdoor" entries) for the user to pick from, with a fixed
 * "default" entry always first. The list is filled from a JSON cache file under RP.Local.apppath,
 * and from a network request only when that cache yields no entries; the response is written back
 * to the cache. Each cell checks whether the package named by the entry's build ID is installed.
 * Installed entries get their icon image cached on disk and, when tapped, are sent on with
 * FORM_SECURITY_TRAPDOOR_SOFT; other entries open a store page. Tapping "default" disables the
 * current launcher alias component, enables the default one and resets the preference keys that
 * record the choice.
 */
package com.brinedor.photoplus.forms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.RT;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.model.TrapdoorLibraryShowAdapter;
import com.brinedor.photoplus.model.TrapdoorMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncRequest;
import unnamed.JsonResponseHandler;
import com.bumptech.glide.Glide;

public class FormTrapdoorLibrary extends Form {

    static String TAG = "FormTrapdoorLibrary";

    /**
     * Backing list shared with the adapter; the loaders change it in place, so the adapter sees
     * every change once notified. After setArrayListDefaultMode, index 0 is the "default" entry.
     */
    ArrayList<TrapdoorMode> arrayList;
    TrapdoorLibraryShowAdapter<TrapdoorMode> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.form_trapdoor_library, null);
        GridView grid = (GridView) v.findViewById(R.id.trapdoor_library_list);

        // The list survives view recreation, so it is only created here when no earlier view made
        // it.
        if (arrayList == null)
            arrayList = new ArrayList<>();
        listAdapter = new TrapdoorLibraryShowAdapter<TrapdoorMode>(arrayList, R.layout.trapdoor_model_show) {
            @Override
            public void bindView(ViewHolder holder, final TrapdoorMode model) {
                holder.setImageResource(R.id.icon, model.getIcon());
                holder.setText(R.id.title, model.getName_en());
                final String buildId = model.getBuildID();
                // A null or empty build ID is shown like an uninstalled entry, with the download
                // flag on and no highlight.
                if (buildId != null && buildId.length() > 0) {
                    // isAppInstalled returns true for "default", so the Disable entry takes this
                    // branch; checkImageHadDownOrNot also returns true for it, so no download
                    // starts.
                    if (isAppInstalled(FormTrapdoorLibrary.this.getContext(), buildId)) {
                        if (!checkImageHadDownOrNot(model))
                            downloadImage(model);
                        holder.setVisibility(R.id.trapdoor_flag_down, View.GONE);
                        // Highlights the entry whose build ID equals the "trapdoorName"
                        // preference, ignoring case; with no stored value, "default" highlights
                        // the Disable entry.
                        String name = UserData.getPreference(FormTrapdoorLibrary.this.getContext()).getString("trapdoorName", "default");
                        if (name.equalsIgnoreCase(buildId))
                            holder.setImageResource(R.id.trapdoor_flag_select, R.color.trapdoor_select_bg);
                        else
                            holder.setImageResource(R.id.trapdoor_flag_select, R.color.transparent);

                    } else {
                        holder.setVisibility(R.id.trapdoor_flag_down, View.VISIBLE);
                        holder.setImageResource(R.id.trapdoor_flag_select, R.color.transparent);
                    }
                } else {
                    holder.setVisibility(R.id.trapdoor_flag_down, View.VISIBLE);
                    holder.setImageResource(R.id.trapdoor_flag_select, R.color.transparent);
                }
                holder.setOnClickListener(R.id.icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tested before the install check, because isAppInstalled would also
                        // report "default" as installed.
                        if ("default".equalsIgnoreCase(buildId)) {
                            setDefaultIcon();
                        } else if (buildId != null && isAppInstalled(FormTrapdoorLibrary.this.getContext(), buildId)) {
                            setFormtype(FormType.FORM_ONLY);
                            sendMessage(Event.FORM_SECURITY_TRAPDOOR_SOFT, model);
                        } else
                        //插件未安装，打开商店页面
                        {

                            Log.d(TAG, "提示是否去下载插件包");
                            // The null check is needed because checkImageHadDownOrNot calls
                            // equalsIgnoreCase on the build ID. The icon is cached before the
                            // package is installed.
                            if (buildId != null && !checkImageHadDownOrNot(model))
                                downloadImage(model);
                            // Passes the entry's download URL, not its build ID; the two-argument
                            // overload turns it into a market URI only when it starts with "com.".
                            openGooglePlayMarket(FormTrapdoorLibrary.this.getContext(), model.getGoogleDonloadURL());

                        }
                    }
                });
            }
        };
        // Order matters: the default entry is added first, the local cache then replaces the list,
        // and the network is queried only if the list still holds just the default entry.
        grid.setAdapter(listAdapter);
        setArrayListDefaultMode();
        loadLocalTrapdoorInfo();
        loadAllLibraryInfo();
        return v;
    }

    /**
     * Leaves exactly one "default" entry, with id "0" and empty icon, so each reload starts over
     * instead of appending to earlier entries.
     */
    private void setArrayListDefaultMode() {
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        } else {
            arrayList.clear();
        }

        TrapdoorMode model = new TrapdoorMode();
        model.setBuildID("default");
        model.setIcon("");
        model.setId("0");
        model.setName_en("Disable");
        model.setName_tw("Disable");
        model.setName_zh("Disable");
        model.setType("default");
        arrayList.add(model);
    }

    /**
     * Example: an apppath of "/x/app" gives "/x/app/trapdoorLibrary.txt".
     */
    private String getLocalTrapdoorInfoFilePath() {
        String result;
        String localPath = RP.Local.apppath;
        StringBuffer buf = new StringBuffer(localPath);
        buf.append("/");
        buf.append("trapdoorLibrary.txt");
        result = buf.toString();
        return result;
    }

    //读取本地模板数据
    private void loadLocalTrapdoorInfo() {

        Log.e("loadLocalTrapdoorInfo", "获取本地trapdoor");
        try {
            String path = getLocalTrapdoorInfoFilePath();
            // A missing cache file throws FileNotFoundException, caught below, which leaves only
            // the default entry so loadAllLibraryInfo will fetch from the network.
            FileInputStream is = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined with no separator; JSON strings cannot hold raw line breaks, so
            // parsing is unaffected.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            boolean flag = false;
            // Expects the same object shape as the server response, since that response is what
            // writeFileDataTofile stores.
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject != null && jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    // The list is reset only when "data" is non-empty, so an empty array keeps the
                    // current entries.
                    setArrayListDefaultMode();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemObject = data.getJSONObject(i);
                        TrapdoorMode model = new TrapdoorMode();
                        model.fillDataFromJson(itemObject);
                        arrayList.add(model);
                        // flag becomes true once any entry is added. Cached entries are not
                        // checked for duplicates, unlike the network path.
                        if (flag == false)
                            flag = true;
                    }
                    if (flag)
                        listAdapter.notifyDataSetChanged();
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan matching ids case-insensitively; a null id never matches. Because the list was
     * just reset, this drops entries with id "0" (the default entry's id) and repeated ids within
     * one response.
     */
    private boolean checkTrapdoorModeIsExist(TrapdoorMode model) {
        if (arrayList != null && model != null) {
            for (TrapdoorMode item : arrayList) {
                String id1 = model.getId();
                String id2 = item.getId();
                if (id1 != null && id2 != null && id1.equalsIgnoreCase(id2)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 写文件
    private void writeFileDataTofile(byte[] srcDatas) {
        // Replaces the whole cache file, creating parent directories first; write failures are
        // only logged.
        String path = getLocalTrapdoorInfoFilePath();
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(srcDatas);//写入文件
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a new thread because Glide's get() blocks until the image is loaded.
     * Integer.MIN_VALUE for both sizes is Glide's value for the original size. Several binds can
     * start downloads for the same entry, but saveImage never overwrites an existing file.
     */
    private void downloadImage(final TrapdoorMode model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Glide.with(YMApplication.getInstance().getApplicationContext()).load(model.getIcon()).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (bitmap != null) {
                        Log.e(TAG, "bitmap 不为空");
                        saveImage(model, bitmap);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "保存图片异常");
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns true for "default" or when apppath/<buildID>/bg.jpg exists; for example "com.a.b"
     * checks apppath/com.a.b/bg.jpg. A null build ID throws, so callers check it first.
     */
    private boolean checkImageHadDownOrNot(TrapdoorMode model) {
        boolean rlt = true;
        String buildID = model.getBuildID();
        if (!buildID.equalsIgnoreCase("default")) {
            String basePath = RP.Local.apppath;
            File baseFile = new File(basePath, buildID);
            if (!baseFile.exists()) {
                rlt = false;
            } else {
                File imageFile = new File(baseFile, "bg.jpg");
                if (!imageFile.exists()) {
                    rlt = false;
                }
            }
        }
        return rlt;
    }

    /**
     * An existing bg.jpg is never overwritten. The bitmap is stored as JPEG at quality 100; a file
     * that could not be written whole is deleted, so the next bind downloads it again.
     */
    private void saveImage(TrapdoorMode model, Bitmap bitmap) {
        String buildID = model.getBuildID();
        String basePath = RP.Local.apppath;
        File baseFile = new File(basePath, buildID);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        File imageFile = new File(baseFile, "bg.jpg");
        if (!imageFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    imageFile.delete();
                fos.flush();
            } catch (IOException e) {
                Log.e(TAG, "saveImage:失败");
                imageFile.delete();
            } finally {
                Log.e(TAG, "saveImage: finish");
                // Closed in finally so the stream is released after both a write and an
                // IOException.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // 获取线上的模板数据
    private void loadAllLibraryInfo() {
        Log.e("loadAllLibraryInfo", "获取线上trapdoor");
        // The network is used only when the list holds just the default entry, meaning the cache
        // was missing, unreadable or empty: size 1 fetches, size 5 does not.
        if (arrayList == null || arrayList.size() <= 1) {
            String url = RT.getMagRecomendRequestUrl();
            Log.e(TAG, url);
            new AsyncRequest().execute(getContext(), url, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d(TAG, "onSuccess: ");
                    Log.d(TAG, response.toString());
                    boolean flag = false;
                    if (response.has("data")) {
                        try {
                            JSONArray data = response.getJSONArray("data");
                            String responseStr = response.toString();
                            // Whenever "data" exists and parsing does not throw, the raw response
                            // is cached, even when the array is empty.
                            if (data != null && data.length() > 0) {
                                setArrayListDefaultMode();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject itemObject = data.getJSONObject(i);
                                    TrapdoorMode model = new TrapdoorMode();
                                    model.fillDataFromJson(itemObject);
                                    // Skips entries whose id is already listed; see
                                    // checkTrapdoorModeIsExist.
                                    if (!checkTrapdoorModeIsExist(model)) {
                                        arrayList.add(model);
                                        if (flag == false)
                                            flag = true;
                                    }
                                }
                            }
                            writeFileDataTofile(responseStr.getBytes("UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws only if at least one entry was added.
                        if (flag) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                }


                @Override
                public void onFailure(int statusCode, String response) {
                    Log.d(TAG, "onFailure: ");
                }
            });
        }
    }

    @Override
    public void onPush(boolean animated) {

        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void onClick(View view) {
        // The back button restores FORM_TOP before asking to go back.
        switch (view.getId()) {
            case R.id.form_trapdoor_library_back:
                setFormtype(FormType.FORM_TOP);
                sendMessage(Event.REQ_FORM_BACK);
                break;
        }
    }

    /**
     * "default" counts as installed without a lookup. Otherwise the package manager is asked, and
     * NameNotFoundException means not installed. A null buildID throws, which callers avoid.
     */
    private boolean isAppInstalled(Context context, String buildID) {
        boolean rlt = true;
        if (!buildID.equalsIgnoreCase("default")) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(buildID, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
                e.printStackTrace();
            }
            if (packageInfo == null) {
                rlt = false;
            }
        }
        return rlt;
    }

    /**
     * Passes false for isOpenMaket and swallows any Throwable, so a bad URL never reaches the
     * caller.
     */
    public void openGooglePlayMarket(Context mContext, String buildId) {
        try {
            openGooglePlayMarket(mContext, buildId, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void openGooglePlayMarket(Context mContext, String buildId, boolean isOpenMaket) {

        if (mContext != null) {
            if (buildId.startsWith("com.") || isOpenMaket) {
                buildId = "market://details?id=" + buildId;
            }
            try {
                // With the store app installed, its launcher activity is found first. The VIEW
                // intent is then pinned to that class so the URI opens in the store rather than in
                // another handler.
                if (isAppInstalled(mContext, "com.android.vending")) {
                    Uri uri = Uri.parse(buildId);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage("com.android.vending");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = intent.resolveActivity(mContext.getPackageManager());
                    String className = cn == null ? null : cn.getClassName();
                    // The MAIN intent was only used to find the class name and is replaced here.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The intent is pinned only when a real class name was resolved; otherwise any
                    // handler of the URI may open it.
                    if (className != null && !className.equals("") && !className.equals("null")) {
                        intent.setClassName("com.android.vending", className);
                    }
                    mContext.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(buildId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }
        }

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches back to the default launcher component. "trapdoorType" names the current alias as
     * com.brinedor.photoplus.<type>. Nothing happens when the type is already "default".
     */
    private void setDefaultIcon() {
        // 禁用原来的 改启用默认

        Context context = getContext();
        android.content.SharedPreferences settingsPreferences = UserData.getPreference(context);
        String name = settingsPreferences.getString("trapdoorType", "default");

        if (!name.equalsIgnoreCase("default")) {
            PackageManager pm = context.getPackageManager();

            ComponentName componentName;

            // The alias class is the package prefix plus the stored type; a type "x" gives
            // "com.brinedor.photoplus.x".
            String componentNameStr = "com.brinedor.photoplus." + name;
            componentName = new ComponentName(context, componentNameStr);
            ComponentName defaultComponentName = new ComponentName(getContext(), "com.brinedor.photoplus.default");
            try {
                disableComponent(pm, componentName);
                enableComponent(pm, defaultComponentName);
                // The keys are reset, since the highlight reads "trapdoorName", this method reads
                // "trapdoorType" and ChangeIconService would re-apply a pending now/changeTo switch.
                SharedPreferences.Editor editor = settingsPreferences.edit();
                editor.putString("trapdoorName", "default");
                editor.putString("trapdoorType", "default");
                editor.putString("nowIconName", "default");
                editor.putString("changeToName", "default");
                editor.commit();
                // Success sends -1 and clears the trapdoor state.
                sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE, -1);
                RP.Data.set_state_data_trapdoor(false);
            } catch (Exception e) {
                // On failure the current alias is enabled again, the save message carries 0 and
                // the state stays on.
                enableComponent(pm, componentName);
                sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE, 0);
                RP.Data.set_state_data_trapdoor(true);
            } finally {
                // Redraws in every case so the highlight follows the stored "trapdoorName".
                listAdapter.notifyDataSetChanged();
            }
            Log.e("TAG", "setIcon----success!!");
        }
    }

    private void enableComponent(PackageManager pm, ComponentName componentName) {

        // The setting changes only when the state differs. COMPONENT_ENABLED_STATE_DEFAULT counts
        // as different, so a component still in its manifest state is set explicitly.
        // DONT_KILL_APP keeps the process running.
        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
    }

    private void disableComponent(PackageManager pm, ComponentName componentName) {
        // Same pattern as enableComponent, for the disabled state.
        if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }


}
