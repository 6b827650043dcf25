/*
 * Runs the main album screen. It shows a two-column grid of albums read from the database, a
 * message panel that stacks tip views, a cloud sync icon, and an in-app yearly subscription
 * purchase. Work is requested by sending Event values through sendMessage, and the replies arrive
 * in onMessage; the grid adapter is only installed when REP_FB_ALUMB_LIST_SUCCESS arrives.
 * SharedPreferences flags remember which tips were already shown. The billing helper exists only
 * when onCreate's condition held, and checkIsBuy, onActivityResult and onDestroy all go through
 * it.
 */
package com.brinedor.photoplus.forms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.ExecStack;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.helper.TCommUtil;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MBuyInfo;
import com.brinedor.photoplus.model.MSecurity;
import com.brinedor.photoplus.view.AlbumAdapter;
import com.brinedor.photoplus.view.AlbumHolder;
import com.brinedor.photoplus.view.FiveStarView;
import com.brinedor.photoplus.view.PopCongrations;
import com.brinedor.photoplus.view.PopMenu;
import com.brinedor.photoplus.view.RecycleItemClickListener;
import com.brinedor.photoplus.view.ViewMoveTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import android.support.v7.app.AlertDialog;
import unnamed.Inventory;
import unnamed.Purchase;
import com.google.firebase.database.DataSnapshot;

//相册列表
public class FormMain extends Form implements RecycleItemClickListener<AlbumInfo, View> {
    RecyclerView recyclerView;
    FloatingActionButton btn_main_add;
    /**
     * Vertical container for tip views; each tip is added at most once, looked up by its root id,
     * and the panel is hidden again when its last child is removed.
     */
    LinearLayout msg_panel;
    /**
     * Dot on the security tab. It is set to null once the security tab is clicked, and from then
     * on REP_SECURITY_DATA_SUCCESS is left unconsumed.
     */
    View flagView;

    ImageView view_syncing;
    /**
     * When false, checkSync shows the warning icon instead of the sync state. REP_SYNC_STATE sets
     * it from the message ("1" means true), and a storage overflow report resets it to true.
     */
    private boolean mCanSync = true;

    /**
     * Queue run by onPush on every push; the "congration" entry is finished when the user taps the
     * congratulations button.
     */
    ExecStack execStack = new ExecStack();
    /**
     * Both flags are set only by onValue. onPush uses needrefresh to re-request data when
     * returning from the back stack, and isfrommock suppresses the bought-once check in
     * onCreateView.
     */
    boolean isfrommock;
    boolean needrefresh;
    /**
     * Cached root view, so onCreateView inflates and wires the layout only on its first call.
     */
    View view;


    String mTempFile;
    BillingHelper mHelper;
    /**
     * Replaced with a new instance on each successful purchase, so fields from an earlier purchase
     * never leak into the next report.
     */
    MBuyInfo mBuyInfo = new MBuyInfo();
    List<String> productNameList;

    /**
     * mToken holds the user uid and is passed as the purchase developer payload; purchases whose
     * payload differs from it are not counted. The two strings are the subscription ids without
     * and with a trial month.
     */
    String mToken, product_YEAR_NOTRIAL = "yearly_subscribe", Product_YEAR_SUBSCRIBE = "year_subscribe_month_trial";

    public FormMain() {
        productNameList = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same flag and user condition decide the first-import tip in onCreateView, so the
        // helper is created exactly when that tip can still be shown; otherwise mHelper stays
        // null.
        boolean hadShown = UserData.getPreference(getContext()).getBoolean("hadShowConformBoughtOnceTip", false);

        if (!RP.Data.user.boughtOnce && RP.Data.user.payType == 1 && !hadShown) {
            //添加内购
            mHelper = new BillingHelper(getContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY");
            productNameList.add(Product_YEAR_SUBSCRIBE);
            productNameList.add(product_YEAR_NOTRIAL);
            mToken = RP.Data.user.uid;
            // The setup result is ignored; checkIsBuy simply queries the inventory later, when the
            // tip's import button is pressed.
            mHelper.setup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {

                }
            });
        }
    }

    /**
     * Called from the first-import tip button. It starts an asynchronous inventory query and
     * returns true at once, before any result. If either subscription is owned with a payload
     * equal to mToken, the tip is removed and remembered; otherwise the purchase flow is launched
     * with request code 2. Its result reaches mOnIabPurchaseFinishedListener through
     * onActivityResult.
     */
    public boolean checkIsBuy() {

        // Turned off before the purchase screen can open; onResume and onPush turn it back on.
        setNeedLoginOnInBack(false);
        try {
            mHelper.queryInventory(new BillingHelper.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                    if (result.isSuccess()) {
                        Purchase product_year_subscribe = inv.getPurchase(Product_YEAR_SUBSCRIBE);
                        Purchase product_year_notrial = inv.getPurchase(product_YEAR_NOTRIAL);

                        // Ownership counts only when the stored developer payload matches the
                        // current uid, so a purchase made under another account does not hide the
                        // tip.
                        if ((product_year_subscribe != null && product_year_subscribe.getDeveloperPayload().equals(mToken))
                                || (product_year_notrial != null && product_year_notrial.getDeveloperPayload().equals(mToken))) {

                            hideMsgPanel(R.id.view_first_import_git);
                            setBoughtOnceHadShow();

                        } else { //未订阅  则拉起google play订阅界面
                            try {
                                // Users who already bought once get the subscription without a
                                // trial; everyone else is offered the one with a trial month.
                                if (RP.Data.user.boughtOnce == true) {
                                    mHelper.launchPurchaseFlow(((FormMain.this).getActivity()), product_YEAR_NOTRIAL, 2, mOnIabPurchaseFinishedListener, mToken);
                                } else {
                                    mHelper.launchPurchaseFlow(((FormMain.this).getActivity()), Product_YEAR_SUBSCRIBE, 2, mOnIabPurchaseFinishedListener, mToken);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                            NLog.i("未购买");

                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return true;
    }

    /**
     * 获取是否订阅成功
     */
    BillingHelper.PurchaseFinishedListener mOnIabPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {

        // Only successful results are handled. Both subscription ids report a type 3 purchase via
        // REP_BUY_SUCCESS, remove the tip and set its flag; only the trial id also sets trail to
        // 1. A purchase whose payload is null or differs from mToken is ignored.
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isSuccess()) {
                mBuyInfo = new MBuyInfo();
                //订阅成功
                if (purchase.getSku().equals(product_YEAR_NOTRIAL)) {

                    NLog.i("获取到按年订阅商品信息");
                    if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {
                        mBuyInfo.orderId = purchase.getOrderId();
                        mBuyInfo.purchaseTime = purchase.getPurchaseTime();
                        mBuyInfo.type = 3;
                        sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                        hideMsgPanel(R.id.view_first_import_git);
                        setBoughtOnceHadShow();
                    }
                }

                if (purchase.getSku().equals(Product_YEAR_SUBSCRIBE)) {
                    if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().equals(mToken)) {
                        //发送订阅成功消息
                        mBuyInfo.orderId = purchase.getOrderId();
                        mBuyInfo.purchaseTime = purchase.getPurchaseTime();
                        mBuyInfo.type = 3;
                        mBuyInfo.trail = 1;
                        sendMessage(Event.REP_BUY_SUCCESS, mBuyInfo);
                        hideMsgPanel(R.id.view_first_import_git);
                        setBoughtOnceHadShow();
                    }
                }


            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout, sets up the grid and sends
        // REQ_CHECK_BOUGHTONCE. Everything after this block runs on every call, so panel contents
        // and tab visibility are refreshed each time the view is requested.
        if (view == null) {

            view = inflater.inflate(R.layout.form_main, null);
            recyclerView = (RecyclerView) ViewIndect(view, R.id.recycleview);
            msg_panel = (LinearLayout) ViewIndect(view, R.id.form_main_msgpanel);
            view_syncing = (ImageView) ViewIndect(view, R.id.btn_cloud_state);
            btn_main_add = (FloatingActionButton) ViewIndect(view, R.id.btn_main_add);
            setFormtype(FormType.FORM_ONLY);
            GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);

            btn_main_add.setOnTouchListener(new ViewMoveTouchListener());
            // Skipped when the form was reached from the mock flow, as reported through onValue.
            if (isfrommock == false)
                sendMessage(Event.REQ_CHECK_BOUGHTONCE);
            DatabaseManager.getInstance().setUserPackage();
        }

        RP.Local.isHaveTrapdoor = true;
        flagView = view.findViewById(R.id.secrity_flag);
        NLog.i("FormMain.onCreateView isMockUser:%b", RP.Data.isMockUser());
        // Mock users never see the security tab.
        if (RP.Data.isMockUser()) {
            view.findViewById(R.id.tab_security).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tab_security).setVisibility(View.VISIBLE);
        }

        checkSync();

        RP.Permission.checkStorePermission(getActivity());

        SharedPreferences sharedPreferences = UserData.getPreference(getContext());
        boolean hadShown = sharedPreferences.getBoolean("hadShowConformBoughtOnceTip", false);

        // Tips are chosen in order. A payType 1 user who has not bought once and has not dismissed
        // it gets the first-import tip. Otherwise the email tip is shown while the email is
        // unverified: every time until the first click is recorded, then once more only when
        // syncedFileCount exceeds 50 (51 shows it, 50 does not), and never after the second click.
        if (!RP.Data.user.boughtOnce && RP.Data.user.payType == 1 && !hadShown) {
            // The root view is reused, so the lookup prevents stacking a second copy of the tip.
            if (msg_panel.findViewById(R.id.view_first_import_git) == null) {
                View view = View.inflate(getContext(), R.layout.view_first_import_tip, null);
                msg_panel.addView(view);
                msg_panel.setVisibility(View.VISIBLE);
            }
        } else {
            if (!RP.Data.user.emailVerified) {
                boolean hadShowFirst = sharedPreferences.getBoolean("hadShowValidateEmailTipFirst", false);
                if (hadShowFirst) {

                    boolean hadShowSecond = sharedPreferences.getBoolean("hadShowValidateEmailTipSecond", false);
                    if (RP.Data.user.syncedFileCount > 50 && !hadShowSecond) {
                        showEmailValidateTip();
                    }
                } else {
                    showEmailValidateTip();
                }
            } else {
                hideMsgPanel(R.id.view_validate_email_tip);
            }
            // Once the import tip no longer applies, its flag is stored so that onCreate will not
            // create a billing helper for it later.
            hideMsgPanel(R.id.view_first_import_git);
            setBoughtOnceHadShow();

        }

        // Security data is requested only for payType 1 users who have not yet opened the security
        // tab; the reply sets the dot in REP_SECURITY_DATA_SUCCESS.
        if (RP.Data.user.payType == 1 && !RP.Local.isSecurityClick) {
            sendMessage(Event.REQ_SECURITY_DATA);

        } else {
            flagView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds the email tip only when it is absent; the shown flags are written only on click, in
     * setValidateEmailHadShow.
     */
    private void showEmailValidateTip() {
        if (msg_panel.findViewById(R.id.view_validate_email_tip) == null) {
            View view = View.inflate(getContext(), R.layout.view_validate_email_tip, null);
            msg_panel.addView(view);
            msg_panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three icon states: a warning icon at the bottom right when syncing is not
     * allowed, a centered rotating sync icon while a non-mock user is syncing, or a centered
     * synced icon. Any running rotation is cleared first, so it stops as soon as the state
     * changes. Messages can arrive before the view exists, hence the null check.
     */
    private void checkSync() {

        if (view_syncing != null) {
            view_syncing.clearAnimation();
            if (mCanSync == false) {
                view_syncing.setImageResource(R.drawable.navbar_cloud_warning);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                view_syncing.setLayoutParams(lp);

            } else {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                view_syncing.setLayoutParams(lp);
                if (RP.Data.isSyncing && !RP.Data.isMockUser()) {
                    view_syncing.setImageResource(R.drawable.navbar_cloud_sync);
                    Animation operatingAnim = AnimationUtils.loadAnimation(YMApplication.getInstance().getApplicationContext(), R.anim.cloud_rotate);
                    view_syncing.setVisibility(View.VISIBLE);
                    view_syncing.startAnimation(operatingAnim);
                } else {
                    view_syncing.setImageResource(R.drawable.navbar_cloud_synced);
                }
            }
        }


    }


    @Override
    public void onStop() {
        // Closes the add menu popup so it does not outlive the screen.
        PopMenu.hide();
        super.onStop();
    }

    @Override
    public void onPush(boolean fromback) {
        // A push with fromback false is a fresh entry: it reinitialises RP and rescans the network
        // before requesting the album list. Returning from the back stack re-requests data and
        // recounts the recycle bin only when onValue set needrefresh.
        setNeedLoginOnInBack(true);
        setFormtype(FormType.FORM_ONLY);
        NLog.i("FormMain.onPush  fromback:%b needrefresh:%b", fromback, needrefresh);


        if (fromback == false) {
            RP.init(true);
            RP.NetState.scanNetTypeAndSync();
        }
        if (fromback == false || needrefresh) {
            sendMessage(Event.REQ_ENTER_FORM_MAIN);

            DatabaseManager.getInstance().reStatRecycleCount(null);
        }
        execStack.exec();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Camera capture is offered only after the camera permission check passes.
        if (id == R.id.menu_add_camera) {
            if (RP.Permission.checkCameraPermission(getActivity())) {
                PopMenu.hide();
                // getPhotoSavingPath creates a new database key and keeps it in id, and
                // onePhotoSaved reuses that key. Each saved photo therefore needs its own path
                // call first, or two files would share one id. Camera photos always go to the
                // default main album.
                FormSTrapdoorCamera.cameraParamsInterface paramsInterface = new FormSTrapdoorCamera.cameraParamsInterface() {
                    String id;

                    @Override
                    public boolean isJustToastUpgrade() {
                        return false;
                    }

                    @Override
                    public boolean isEnableMosaic() {
                        return true;
                    }

                    @Override
                    public String getPhotoSavingPath() {
                        // For example, with key K the file becomes the local user path followed by
                        // "/K.jpg".
                        id = DatabaseManager.getInstance().getAllFilesNode().push().getKey();
                        return String.format("%s/%s.jpg", RP.Local.getLocalUserPath(), id);
                    }

                    @Override
                    public void onePhotoSaved(String path) {
                        FileInfo file = FileInfo.fromFile(path, id);
                        file.albumId = DatabaseManager.id_default_main;
                        sendMessage(Event.REQ_FILE_IMPORT_BY_CAMERA, file);
                    }
                };
                sendMessage(Event.FORM_SECURITY_TRAPDOOR_CAMERA, paramsInterface);
            }

        } else if (id == R.id.menu_add_cancel) {
            PopMenu.hide();
        } else if (id == R.id.btn_import_first) {

            // Starts the subscription check and purchase for the first-import tip.
            checkIsBuy();

        } else if (id == R.id.menu_add_photo) {
            PopMenu.hide();
            sendMessage(Event.REQ_ALBUM_IMPORT_LIST);


        } else if (id == R.id.btn_main_add) {
            PopMenu.show(v, R.layout.menu_add);

        } else if (id == R.id.learn_more) {
            sendMessage(Event.FORM_ME_BUY);

        } else if (id == R.id.menu_add_album) {
            PopMenu.hide();
            // Empty names are dropped; any other text, including spaces only, is sent as a new
            // album request.
            final View inputview = View.inflate(getContext(), R.layout.view_input, null);
            final EditText text = (EditText) inputview.findViewById(R.id.edit_input);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(inputview)
                    .setTitle(R.string.album_add)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            EditText text = (EditText) inputview.findViewById(R.id.edit_input);
                            if (text.getText().length() > 0) {
                                sendMessage(Event.REQ_ALBUM_ADD, text.getText().toString());
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
            builder.show();
            // Focus and the soft keyboard are requested 300 ms later, after the dialog is up.
            showKeyboard(text);
        } else if (id == R.id.tab_security) {
            // Clearing the dot reference means later security data replies no longer show it.
            flagView.setVisibility(View.GONE);
            flagView = null;
            sendMessage(Event.FORM_SECURITY);
        } else if (id == R.id.tab_me || id == R.id.btn_cloud) {
            // Both the me tab and the cloud icon open the profile, mock or real depending on the
            // user type.
            sendMessage(RP.Data.isMockUser() ? Event.FORM_MOCK_ME : Event.FORM_ME, false);
        } else if (id == R.id.btn_learn_more) {
            // Marks the overflow warning as seen. Paid tiers (payType above 1) go to the feature
            // description, others to the purchase form, and the warning is then removed.
            RP.Data.setSpaceOverflowWarningShowed();
            if (RP.Data.user.payType > 1) {
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            } else {
                sendMessage(Event.FORM_ME_BUY);
            }
            hideMsgPanel(R.id.view_overflow_warning);

        } else if (id == R.id.alarms_img || id == R.id.alarms_linear) {
            sendMessage(Event.REQ_VIEW_ALRAM, null);
            hideMsgPanel(R.id.view_alarms);
        } else if (id == R.id.view_alarms_exit) {
            hideMsgPanel(R.id.view_alarms);
            // Dismissing the alarm tip also stores "0" under s_alarm_more.
            UserData.getPreference(getContext()).edit().putString("s_alarm_more", "0").commit();

        } else if (id == R.id.btn_iknow) {
            PopCongrations.hide();
            // Completes the queued congratulations step so execStack can continue.
            execStack.finish("congration");
        } else if (id == R.id.btn_cancel) {
            // Dismissing the import tip is permanent, because the same flag is set as after a
            // purchase.
            hideMsgPanel(R.id.view_first_import_git);
            setBoughtOnceHadShow();
        } else if (id == R.id.to_validate_email) {

            setValidateEmailHadShow();
            sendMessage(Event.FORM_VALIDATE_EMAIL);
        }
    }

    /**
     * Records email tip clicks in two steps: the first click sets the first flag and the second
     * sets the second flag. Later clicks write nothing. onCreateView reads both flags to decide
     * whether the tip returns.
     */
    private void setValidateEmailHadShow() {
        SharedPreferences sharedPreferences = UserData.getPreference(getContext());
        boolean hadShowFirst = sharedPreferences.getBoolean("hadShowValidateEmailTipFirst", false);

        boolean hadShowSecond = sharedPreferences.getBoolean("hadShowValidateEmailTipSecond", false);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (!hadShowFirst) {
            edit.putBoolean("hadShowValidateEmailTipFirst", true);
            edit.commit();
        } else if (!hadShowSecond) {
            edit.putBoolean("hadShowValidateEmailTipSecond", true);
            edit.commit();
        }
    }

    private void setBoughtOnceHadShow() {
        SharedPreferences sharedPreferences = UserData.getPreference(getContext());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("hadShowConformBoughtOnceTip", true);
        edit.commit();
    }


    /**
     * Removing an id that is not in the panel is harmless; the panel is hidden whenever it ends up
     * empty, whichever tip was removed.
     */
    private void hideMsgPanel(int resId) {
        View view = msg_panel.findViewById(resId);
        if (view != null) {
            msg_panel.removeView(view);
        }
        if (msg_panel.getChildCount() == 0) {
            msg_panel.setVisibility(View.GONE);
        }
    }


    public void showKeyboard(final EditText editText) {
        // Posted on the main looper with a 300 ms delay, so the dialog holding the field has been
        // shown and can take focus.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editText != null) {
                    editText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 300);
    }


    private ContentValues createVideoValues() {
        File temp = new File(mTempFile);
        if (temp.exists()) temp.delete();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "temp");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "");
        values.put(MediaStore.Video.Media.DATE_TAKEN, "temp");
        values.put(MediaStore.Video.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Video.Media.DATA, mTempFile);
        return values;
    }


    @Override
    public int getAnimEnter(boolean show) {
        // Both branches return the same short fade.
        if (show) {
            return R.anim.fade_short;
        }
        return R.anim.fade_short;
    }

    @Override
    public int getAnimExit() {
        return R.anim.fade_out;
    }

    /**
     * Returns bused. It is false for unmatched events, and also for several events this form
     * reacts to anyway, such as sync progress, user type changes and file downloads.
     */
    @Override
    public boolean onMessage(Event event, Object obj) {
        boolean bused = true;
        switch (event) {
            case REP_ALBUM_LIST_SUCCESS: {
                break;
            }
            case REP_ALBUM_ADD_SUCCESS: {
                break;
            }
            case REP_FB_ALUMB_LIST_SUCCESS: {
                // The grid is bound to the album header node ordered by createTime. Each parsed
                // album takes its key as Id and is registered with RP.FB, which the download
                // handler later uses to look it up.
                AlbumAdapter adapter = new AlbumAdapter<AlbumInfo, AlbumHolder>(AlbumInfo.class,
                        R.layout.view_album_half, AlbumHolder.class, DatabaseManager.getInstance().getAlbumsHeaderNode().orderByChild("createTime")) {
                    @Override
                    protected AlbumInfo parseSnapshot(DataSnapshot snapshot) {
                        AlbumInfo albumInfo = (AlbumInfo) super.parseSnapshot(snapshot);
                        albumInfo.Id = snapshot.getKey();
                        RP.FB.addAlbum(albumInfo);
                        return albumInfo;
                    }

                    @Override
                    protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model, int position) {
                        AlbumInfo album = (AlbumInfo) model;
                        // Albums unlocked by password during this form's lifetime are marked
                        // unlocked before binding, so their cells show as open.
                        if (had_unlock_albums.containsKey(album.Id)) {
                            album.setUnlock();
                        }
                        ((AlbumHolder) viewHolder).onBind(album, position, FormMain.this);
                    }
                };
                recyclerView.setAdapter(adapter);
                // Forces the grid to the top while the adapter fills in. The counter removes the
                // listener on its fourth call, after which no more scrolls happen; in total it
                // scrolls on calls 1 to 4.
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    int count;

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        count += 1;

                        if (count > 3) {
                            recyclerView.removeOnLayoutChangeListener(this);
                        }

                        recyclerView.scrollToPosition(0);
                    }
                });

                // Once the albums are bound, the cloud state is checked; overflow and sync state
                // replies come back as separate events.
                sendMessage(Event.REQ_CHECK_CLOUD_STATE);

                break;
            }

            // Back on this screen closes the whole activity, falling back to the context when the
            // form is detached from it.
            case REQ_FORM_BACK: {
                Activity act = getActivity();
                if (act != null) {
                    act.finish();
                } else {
                    Context ctx = getContext();
                    if (ctx != null) {
                        ((Activity) ctx).finish();
                    }
                }
                break;
            }
            case REP_UI_UPDATE_STAT_DATA: {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    AlbumAdapter adapter = (AlbumAdapter) recyclerView.getAdapter();
                    adapter.updateRecycleBinData();
                }
                break;
            }
            // A reply of "0" adds the overflow warning once, filled with the current unsynced file
            // count. Either reply re-enables syncing and refreshes the icon.
            case REP_CLOUD_STATE_OVERFLOW: {
                if (msg_panel == null) break;
                mCanSync = true;
                if ("0".equals(obj)) {
                    if (msg_panel.findViewById(R.id.view_overflow_warning) != null) break;
                    View view = View.inflate(getContext(), R.layout.view_cloud_space_overflow, null);
                    ((TextView) view.findViewById(R.id.text_overflow_msg)).setText(
                            String.format("" + getContext().getString(R.string.view_cloud_space_overflow),
                                    DatabaseManager.getInstance().getUnsyncFileCount()));
                    msg_panel.addView(view);
                    msg_panel.setVisibility(View.VISIBLE);
                }

                checkSync();

                break;
            }
            // A change of user type removes the overflow warning but leaves the event unconsumed.
            case REP_USER_TYPE_CHANGED_UPDATE_UI: {
                bused = false;
                if (msg_panel == null) break;
                View view = msg_panel.findViewById(R.id.view_overflow_warning);
                if (view != null) msg_panel.removeView(view);
                if (msg_panel.getChildCount() == 0) {
                    msg_panel.setVisibility(View.GONE);
                }
                break;
            }

            // The shared syncing flag is what checkSync reads to choose the rotating icon.
            case REP_FINLE_SYNC_ING: {
                bused = false;
                RP.Data.isSyncing = true;
                checkSync();
                break;
            }

            case REP_SYNC_END: {
                bused = false;
                RP.Data.isSyncing = false;
                checkSync();
                break;
            }

            case REP_CHECK_ALRAM_RESULT: {

                if (RP.Data.isMockUser()) {
                    break;
                }

                if (msg_panel == null || msg_panel.findViewById(R.id.view_alarms) != null) break;
                View view = View.inflate(getContext(), R.layout.view_alarm_warning, null);
                msg_panel.addView(view);
                msg_panel.setVisibility(View.VISIBLE);

                break;
            }

            // An album's iconUrl holds a file id, so the whole grid is redrawn only when the
            // downloaded file is some album's cover.
            case REP_FILE_DOWNLOAD_SUCCESS: {
                bused = false;
                FileInfo file = (FileInfo) obj;
                AlbumInfo albumInfo = RP.FB.getAlbum(file.albumId);
                if (albumInfo != null && file.Id.equals(albumInfo.iconUrl)) {
                    NLog.i("update album :%s", albumInfo.name);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
            }

            // Any reply other than "1" disables syncing and shows the warning icon.
            case REP_SYNC_STATE: {
                mCanSync = "1".equals(obj);
                checkSync();
                break;
            }
            // The rating dialog appears only when RP.Data.shouldShow allows it.
            case REP_STAR_SHOW: {
                if (RP.Data.shouldShow()) {
                    showRateView();
                }
                break;
            }
            // The dot shows if any of the four settings reads "0", or if the clock-down type is
            // zero or less. It is hidden only when all five checks pass. If the tab was already
            // clicked, the reply is not consumed.
            case REP_SECURITY_DATA_SUCCESS: {
                if (flagView == null) {
                    bused = false;
                    break;
                }
                MSecurity security = (MSecurity) obj;
                if ("0".equals(security.s_mockpin)) {
                    flagView.setVisibility(View.VISIBLE);
                    break;
                }

                if ("0".equals(security.s_clud)) {
                    flagView.setVisibility(View.VISIBLE);
                    break;
                }

                if ("0".equals(security.s_trapdoor)) {
                    flagView.setVisibility(View.VISIBLE);
                    break;
                }

                if ("0".equals(security.s_alarm)) {
                    flagView.setVisibility(View.VISIBLE);
                    break;
                }

                if (RP.Data.getClockDownType() <= 0) {
                    flagView.setVisibility(View.VISIBLE);
                    break;
                }

                flagView.setVisibility(View.GONE);

                break;
            }
            default: {
                bused = false;
            }
        }
        return bused;
    }


    /**
     * Yes records that the rating was given and opens this app's store page; Later only closes the
     * dialog, so RP.Data decides whether it appears again.
     */
    private void showRateView() {
        new FiveStarView.Builder(getContext())
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RP.Data.setFiveStarCommented();
                        TCommUtil.openGooglePlayMarket(YMApplication.getInstance().getApplicationContext(), YMApplication.getInstance().getApplicationContext ().getPackageName());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create()
                .show();

    }

    /**
     * Ids of albums unlocked in this session. The map is kept in memory only, so passwords are
     * asked again once the form is recreated.
     */
    Map<String, Boolean> had_unlock_albums = new HashMap<>();

    @Override
    public void onItemClick(final AlbumInfo property, final int position, final View v) {

        // A password album not yet unlocked prompts for the password, which is compared as plain
        // text with property.pwd. On a match, the album is remembered as unlocked, its cell
        // redrawn, and then either settings (more button) or the album itself is opened. A
        // mismatch only shows an error toast.
        if (property.hasPwd() && !had_unlock_albums.containsKey(property.Id)) {
            //get album password if it has one
            View view = View.inflate(getContext(), R.layout.view_input, null);
            final EditText edit = (EditText) view.findViewById(R.id.edit_input);
            new AlertDialog.Builder(getContext())
                    .setView(view)
                    .setTitle(R.string.tip_import_pwd)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (edit.getText().toString().equals(property.pwd)) {
                                had_unlock_albums.put(property.Id, true);
                                recyclerView.getAdapter().notifyItemChanged(position);

                                if (v.getId() == R.id.btn_more) {
                                    sendMessage(Event.FORM_ALBUM_SETTING, property);
                                } else {
                                    sendMessage(Event.REQ_ENTER_ALBUM, property);
                                }

                            } else {
                                sendMessage(Event.REQ_TOAST, R.string.tip_album_pwd_error);
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create().show();
            showKeyboard(edit);
        } else {


            // Without a password prompt, the more button opens settings. The recycle bin is not
            // entered while its fileCount is 0; any other album always opens.
            if (v.getId() == R.id.btn_more) {
                sendMessage(Event.FORM_ALBUM_SETTING, property);
            } else if (!"recycleBin".equals(property.Id) || property.fileCount != 0) {
                sendMessage(Event.REQ_ENTER_ALBUM, property);
            }
        }
    }

    @Override
    public void onValue(Object obj) {
        NLog.i("FormMain.onvalue :%s", obj);
        if ("isfrommock".equals(obj)) {
            needrefresh = true;
            isfrommock = true;
        } else {
            if (isfrommock)
                needrefresh = true;
            else
                needrefresh = false;

            isfrommock = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setNeedLoginOnInBack(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper gets the result first; only results it does not handle reach the base
        // class.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onDestroy(boolean willClose) {
        super.onDestroy(willClose);
        // The helper is disposed and released only when the form is really closing; failures
        // during dispose are logged and the reference is dropped anyway.
        if (willClose) {

            if (mHelper != null) {
                try {
                    mHelper.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            mHelper = null;
        }
    }
}
