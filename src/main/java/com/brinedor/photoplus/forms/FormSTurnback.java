/*
 * Shows three radio options for the stored clock-down type: 0 (none), 1 (close) or 2 (an app
 * picked from a list). Each committed choice is saved through RP.Data, and MessageCenter is told
 * to start or stop the sensor. For users with payType 1, choosing close or the app option only
 * opens the buy form. The app option first moves the check back, then loads the list from
 * RP.Data.getAllApps on a worker thread and hands it to a main-thread handler that shows
 * AppListDialog; type 2 is committed only when an app is picked. The shared mFilterChecked flag
 * lets code-driven repaints call setChecked without running the listener; onCreateView leaves it
 * on, onResume clears it, and onPause sets it and detaches the listener.
 */
package com.brinedor.photoplus.forms;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.AppInfo;
import com.brinedor.photoplus.view.AppListDialog;

import java.util.List;

public class FormSTurnback extends Form {
    AppListDialog appListDialog;
    RadioGroup radioGroup;
    View view;
    String index;
    private Drawable drawable_selected;
    private Drawable drawable_unselected;
    private RadioButton trapdoor_radioButton_none;
    private RadioButton trapdoor_radioButton_close;
    private RadioButton trapdoor_radioButton_soft;
    /**
     * Selected option as 0 (none), 1 (close) or 2 (app), matching the cases in
     * changeRadioButtonState. It is loaded from RP.Data.getClockDownType in onCreateView and
     * written back on each committed change.
     */
    private int m_turnback_type;
    private String m_turnback_app_name;
    /**
     * When true, the checked-change listener returns at once. It is set around setChecked calls so
     * that a repaint does not count as a user choice.
     */
    boolean mFilterChecked = false;

    /**
     * Each branch that commits a type does the same steps: store it in RP.Data, send
     * REQ_START_SENSOR (false for type 0, true for types 1 and 2), then repaint. Example: tapping
     * close with payType 2 stores 1 and starts the sensor; with payType 1 nothing is stored.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (mFilterChecked)
                return;
            NLog.i("setOnCheckedChangeListener ");
            if (checkedId == R.id.form_s_turnback_none) {
                m_turnback_type = 0;
                RP.Data.setClockDownType(m_turnback_type);
                MessageCenter.sendMessage(Event.REQ_START_SENSOR, Boolean.valueOf(false));
                changeRadioButtonState(m_turnback_type);

            } else if (checkedId == R.id.form_s_turnback_close) {
                // When payType is 1, the close option is not applied. The check moves back to the
                // stored type, the buy form opens and the stored type stays as it was.
                if (RP.Data.user.payType == 1) {
                    mFilterChecked = true;
                    changeRadioButtonState(m_turnback_type);
                    mFilterChecked = false;
                    setFormtype(FormType.FORM_ONLY);
                    sendMessage(Event.FORM_ME_BUY);
                } else {
                    m_turnback_type = 1;
                    RP.Data.setClockDownType(m_turnback_type);
                    MessageCenter.sendMessage(Event.REQ_START_SENSOR, Boolean.valueOf(true));
                    changeRadioButtonState(m_turnback_type);
                }

            } else if (checkedId == R.id.form_s_turnback_soft) {
                //管理应用
                mFilterChecked = true;
                changeRadioButtonState(m_turnback_type);
                mFilterChecked = false;

                // The repaint above moves the check back to the stored type, filtered so that it
                // does not re-enter this listener. The soft button becomes checked only in
                // onSelected, after an app is picked.
                if (RP.Data.user.payType == 1) {
                    setFormtype(FormType.FORM_ONLY);
                    sendMessage(Event.FORM_ME_BUY);
                } else {
                    // The app list is built off the main thread by MyThread; the dialog itself is
                    // created later, in handler.
                    Thread thread = new Thread(new MyThread());
                    thread.start();
                }
            }
        }
    };

    /**
     * The handler is created on the thread that constructs this form and runs handleMessage there,
     * so the dialog is not created on MyThread. msg.obj carries the List<AppInfo> returned by
     * getAllApps. A list that arrives after the form has left is dropped.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!isAdded())
                return;
            appListDialog = new AppListDialog(FormSTurnback.this.getContext(),
                    R.style.AppListDialog, new AppListDialog.OnAppSelectedListener() {
                @Override
                public void onSelected(AppInfo app) {
                    // Type 2 is committed only here, together with the chosen app's package and
                    // name. A dialog closed without a pick leaves the earlier type in place.
                    m_turnback_type = 2;
                    RP.Data.setPackageName(app.packageName);
                    RP.Data.setAppName(app.appName);
                    RP.Data.setClockDownType(m_turnback_type);
                    MessageCenter.sendMessage(Event.REQ_START_SENSOR, Boolean.valueOf(true));
                    // Without the filter, setChecked on the soft button would re-enter the
                    // listener's soft branch and load the app list again.
                    mFilterChecked = true;
                    changeRadioButtonState(m_turnback_type);
                    mFilterChecked = false;
                }
            });
            appListDialog.setContentView(R.layout.view_app_list_dialog);
            appListDialog.setAdapter((List<AppInfo>) msg.obj);
            appListDialog.show();
        }

        ;
    };

    /**
     * Runs on a worker thread. It shows the waiting indicator, fills the message with
     * RP.Data.getAllApps, posts it to handler and then hides the indicator. view must already be
     * inflated, since its context is used.
     */
    public class MyThread implements Runnable {
        public void run() {
            Message msg = handler.obtainMessage();// 获取消息

            sendMessage(Event.REQ_WAITTING_SHOW);
            //获取List<AppInfo>
            msg.obj = RP.Data.getAllApps(view.getContext());

            handler.sendMessage(msg); // 相应的Handler进行发送消息
            sendMessage(Event.REQ_WAITTING_HIDE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view, its widgets and the drawable bounds are kept across calls, so later
        // calls reuse them and skip this setup.
        if (view == null) {
            view = inflater.inflate(R.layout.form_s_turnback, null);

            this.radioGroup = ViewIndect(view, R.id.radiogroup);
            this.trapdoor_radioButton_none = (RadioButton) view.findViewById(R.id.form_s_turnback_none);
            this.trapdoor_radioButton_close = (RadioButton) view.findViewById(R.id.form_s_turnback_close);
            this.trapdoor_radioButton_soft = (RadioButton) view.findViewById(R.id.form_s_turnback_soft);

            drawable_selected = getContext().getResources().getDrawable(R.drawable.form_s_trapdoor_selected);
            drawable_unselected = getContext().getResources().getDrawable(R.drawable.form_s_trapdoor_unselected);
            // 这一步必须要做,否则不会显示.
            drawable_selected.setBounds(0, 0, drawable_selected.getMinimumWidth(), drawable_selected.getMinimumHeight());
            drawable_unselected.setBounds(0, 0, drawable_unselected.getMinimumWidth(), drawable_unselected.getMinimumHeight());

        }

        // Reloaded on every call, so the radios reflect the stored type even when the view is
        // reused.
        m_turnback_type = RP.Data.getClockDownType();
        m_turnback_app_name = RP.Data.getAppName();
        // The repaint below calls setChecked, which would reach the listener once it is attached.
        // The filter stays on until onResume.
        mFilterChecked = true;
        changeRadioButtonState(m_turnback_type);
        radioGroup.setOnCheckedChangeListener(listener);
        return (view);
    }

    /**
     * Resets all three buttons to the unselected drawable, then marks and checks the one for type.
     * A type outside 0 to 2 leaves all three unselected and the group's checked button unchanged.
     */
    private void changeRadioButtonState(int type) {
        trapdoor_radioButton_none.setCompoundDrawables(null, null, drawable_unselected, null);
        trapdoor_radioButton_close.setCompoundDrawables(null, null, drawable_unselected, null);
        trapdoor_radioButton_soft.setCompoundDrawables(null, null, drawable_unselected, null);
        switch (type){
            case 0:
                trapdoor_radioButton_none.setCompoundDrawables(null, null, drawable_selected, null);
                trapdoor_radioButton_none.setChecked(true);
                break;
            case 1:
                trapdoor_radioButton_close.setCompoundDrawables(null, null, drawable_selected, null);
                trapdoor_radioButton_close.setChecked(true);
                break;
            case 2:
                trapdoor_radioButton_soft.setCompoundDrawables(null, null, drawable_selected, null);
                trapdoor_radioButton_soft.setChecked(true);
                break;
        }
    }

    @Override
    public void onPush(boolean bPush) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.form_btn_back) {
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.REQ_FORM_BACK);
        } else if (vid == R.id.form_s_buy_tip) {
            // payType 0 or 1 opens the buy form; any higher value opens the function description
            // instead.
            if (RP.Data.user.payType <= 1) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            }
        }
    }

    @Override
    public boolean onMessage(Event event, Object data) {
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes an open app list so it does not stay on screen over a paused form.
        if (appListDialog != null) {
            if (appListDialog.isShowing()) {
                appListDialog.dismiss();
            }
        }
        // The flag blocks the listener's logic, and detaching the listener stops its callbacks
        // while paused.
        mFilterChecked = true;
        radioGroup.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the listener logic and reattaches the listener onPause detached. This relies
        // on onResume running after onCreateView, which left the filter on.
        mFilterChecked = false;
        radioGroup.setOnCheckedChangeListener(listener);
    }
}
