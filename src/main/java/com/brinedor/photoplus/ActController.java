package com.brinedor.photoplus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowBoxs;
import com.brinedor.photoplus.common.FlowFactory;
import com.brinedor.photoplus.common.FormFactory;
import com.brinedor.photoplus.common.IToDo;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.common.OrientionSensor;
import com.brinedor.photoplus.common.Strings;
import com.brinedor.photoplus.common.UIUtil;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MDialogInfo;
import com.brinedor.photoplus.service.ChangeIconService;
import com.brinedor.photoplus.service.PhotoPlusService;
import com.brinedor.photoplus.view.PopDeleteDialog;
import com.brinedor.photoplus.view.PopImporting;
import com.brinedor.photoplus.view.PopLoadding;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentTransaction;

public class ActController extends AppCompatActivity implements IController, IToDo {
    /**
     * Assigned at the end of onCreate, so it stays null until the first onCreate completes.
     */
    public static ActController instance;
    long thread_main;
    FormManager form_manager;
    FrameLayout container;
    FrameLayout msgpanel;
    boolean had_start;
    Handler handler = new Handler()    {
        @Override
        public void handleMessage(Message msg) {
            MessageCenter.sendMessage(Event.values()[msg.arg1], msg.obj);
        }
    };
    /**
     * Time and value of the last toast shown; REQ_TOAST uses them to drop a repeat of the same
     * value within 2500 ms.
     */
    long event_last_time;
    Object event_last_value;
    List<Event> run_in_thread = new ArrayList<Event>();
    /**
     * At most one orientation sensor lives at a time; REQ_START_SENSOR releases the old one before
     * any replacement, and onDestroy releases the last.
     */
    OrientionSensor sensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent t_intent = getIntent();
        // Read before FORM_FLASH is sent below, which carries whether the launch intent came with
        // a package name.
        boolean isformthird = isFormThird(t_intent);
        NLog.i("oncreate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        setContentView(R.layout.activity_controller);
        MessageCenter.register(this);
        container = (FrameLayout) findViewById(R.id.container);
        msgpanel = (FrameLayout) findViewById(R.id.msgpanel);
        thread_main = Thread.currentThread().getId();
        form_manager = new FormManager(this);
        startService(new Intent(this, ChangeIconService.class));
        MessageCenter.sendMessage(Event.FORM_FLASH, isformthird);

        // Sets the default font for views inflated through the Calligraphy-wrapped context that
        // attachBaseContext installs.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Until these three are added, the list is empty and every event from a background thread
        // is re-posted.
        run_in_thread.add(Event.REQ_FILE_SYNC);
        run_in_thread.add(Event.REQ_FILE_UPLOAD_STACK);
        run_in_thread.add(Event.REQ_FILE_DOWNLOAD_STACK);
        instance = this;
    }

    /**
     * Returns true only when the extras hold a non-empty "packageName" string; a null intent,
     * missing extras, a missing key or "" all give false.
     */
    private boolean isFormThird(Intent intent){
        boolean isThirdPartyform = false;
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String strPackage = bundle.getString("packageName");
                if (strPackage != null && strPackage.length() > 0) {
                    isThirdPartyform = true;
                }
            }
        }
        return isThirdPartyform;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void todo(final Event ev, Object value) {

        // This check runs before the thread test, so a progress event that arrives while paused or
        // stopped, with no current form, or with a security, hidden or detached form is dropped
        // even from a background thread instead of being re-posted.
        if( ev == Event.REP_BIGVIDEO_IMPORT_PROGRESS) {
            Form lastform = form_manager.getCurrentForm();
            if(m_live_state!=state_normal || lastform==null || lastform.isSecurityForm()||!lastform.isVisible()||lastform.isDetached()) return;
        }

        // For example, REQ_FILE_SYNC sent from a worker thread is handled on that thread, while
        // any other event from a worker goes through the handler branch at the end.
        if (run_in_thread.contains(ev) || Thread.currentThread().getId()==thread_main) {
            NLog.i("Act-> event:%s",ev.toString());
            // A non-null class means the event is a navigation to that form.
            final Class formClass = FormFactory.getForm(ev);
            if (formClass != null) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // A form already held by form_manager is reused and enters with
                // getAnimEnter(true); a new one is created by reflection and enters with
                // getAnimEnter(false).
                final Form form = form_manager.getForm(formClass);
                if (form == null){
                    Form frm = null;
                    try {
                        // A failure here is printed and logged to Crashlytics.
                        frm = (Form)Class.forName(formClass.getName()).newInstance();
                        frm.setFormEvent(ev);
                    }catch (Exception e){
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    Form  lstfrm = form_manager.getCurrentForm();
                    // Animations are skipped when either the incoming or the outgoing form is a
                    // FormPin; with no current form the exit animation is 0.
                    if(!(frm instanceof FormPin) && !(lstfrm instanceof FormPin) ) {
                        int exit_anim = lstfrm == null ? 0 : lstfrm.getAnimExit();
                        ft.setCustomAnimations(frm.getAnimEnter(false), exit_anim);
                    }
                    // The fragment tag is the event's name.
                    ft.replace(R.id.container, frm,ev.name());
                    // The value is handed over before commit, and commit runs asynchronously, so
                    // the form gets its value before its view is created.
                    frm.onValue(value);
                    form_manager.onFormAppear(frm);
                    MessageCenter.sendMessage(Event.REQ_NAVBAR_INIT, frm);
                }else{
                    Form lastfrm = form_manager.getCurrentForm();
                    if(!(form instanceof FormPin) && !(lastfrm instanceof FormPin) ) {
                        int exit_anim = lastfrm == null ? 0 : lastfrm.getAnimExit();
                        ft.setCustomAnimations(form.getAnimEnter(true), exit_anim);
                    }
                    ft.replace(R.id.container, form,ev.name());
                    form.onValue(value);
                    form_manager.onFormAppear(form);
                    MessageCenter.sendMessage(Event.REQ_NAVBAR_INIT, form);
                }
                ft.commit();
                printforms();
            } else {
                // A cached box is executed; otherwise FlowFactory.parse builds one from the
                // FlowBoxs definition for this event and runs it; only when neither exists does
                // the switch below apply.
                final FlowBox box = FlowBox.getBox(ev);
                if (box == null) {
                    FlowBox m_box = FlowFactory.parse(this,FlowBoxs.getBox(ev));
                    if (m_box != null) {
                        m_box.run(value);
                    } else {
                        switch (ev) {
                            case REQ_PUSH_TO_AND_CLEAR_ALL:
                                try {
                                    // The value is a comma-separated list of class names in the
                                    // forms package, for example "FormA,FormB": pushto is tried on
                                    // each in order, and the first non-null result has its event
                                    // sent and stops the loop. The catch sits outside the loop, so
                                    // an unknown name ends the attempt for the names after it.
                                    String classNames[] = value.toString().split(",");
                                    for(String cla:classNames) {
                                        Class cls = Class.forName("com.brinedor.photoplus.forms."+cla);
                                        Form  ins = form_manager.pushto(cls);
                                        if (ins != null) {
                                            MessageCenter.sendMessage(ins.getFormEvent());
                                            break;
                                        }
                                    }
                                }catch(ClassNotFoundException e){
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                                break;
                            case REQ_FROM_CLEAR:
                                form_manager.clearForms();
                                break;
                            case REQ_FORM_BACK:  /*  返回事件处理*/
                            {
                                Form frm = form_manager.getCurrentForm();
                                // A true return means the current form handled the back action
                                // itself; this assumes a current form exists.
                                if (frm.onMessage(Event.REQ_FORM_BACK, value)) {
                                    break;
                                }
                                Form form = form_manager.getLastForm();
                                // Otherwise the previous form's event is sent again to show it,
                                // but only if the current form allows going back.
                                if (form != null && form_manager.getCurrentForm().isCanBack()) {
                                    MessageCenter.sendMessage(form.getFormEvent());
                                }
                            }
                            break;
                            case REP_FINLE_SYNC_ING:
                                // The flag is set before forwarding, so forms reading it during
                                // the message already see the new state.
                                RP.Data.isSyncing = true;
                                form_manager.onMessage(ev, value);
                                break;
                            case REP_SYNC_END:
                                RP.Data.isSyncing = false;
                                form_manager.onMessage(ev, value);
                                break;
                            case REQ_WAITTING_SHOW:
                                // The guard keeps a second loading popup from stacking on an open
                                // one.
                                if (!PopLoadding.isShowing()) {
                                    PopLoadding.show(this,false);
                                }
                                break;
                            case REQ_WAITTING_HIDE:
                                PopLoadding.hide();
                                break;
                            case REQ_FILE_IMPORT_DEL_SOURCE_YESNO:
                                PopDeleteDialog.show(this);
                                break;
                            case REP_FILE_DOWNLOAD_SUCCESS:
                                RP.Data.downloadSuccess((FileInfo) value);
                                form_manager.onMessage(ev, value);
                                break;
                            case REQ_START_SENSOR:
                                boolean bv = false;
                                // Only the string "true" or a Boolean true turns the sensor on;
                                // any other value, including null, counts as false and just
                                // releases the old sensor.
                                if (value instanceof String){
                                    bv = "true".equals(value);
                                }else if (value instanceof Boolean){
                                    bv = (Boolean) value;
                                }
                                if (sensor != null)
                                    sensor.release();
                                sensor = null;
                                if (bv) {
                                    sensor = new OrientionSensor(this) {
                                        @Override
                                        public void onSensor() {
                                            // With clock-down type 2 the sensor launches the app
                                            // stored in RP.Data; any exception from the lookup or
                                            // the start is logged. Every other type finishes this
                                            // activity.
                                            if (RP.Data.getClockDownType() == 2) {
                                                PackageManager pm = ActController.this.getPackageManager();
                                                try {
                                                    Intent intent = pm.getLaunchIntentForPackage(RP.Data.getPackageName());
                                                    ActController.this.startActivity(intent);
                                                }catch (Exception e){
                                                    Crashlytics.logException(e);
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                ActController.this.finish();
                                            }
                                        }
                                    };
                                }
                                break;
                            case REQ_NAVBAR_INIT:
                                // Only casts the value; this event stops here instead of reaching
                                // the default forwarding to form_manager.
                                Form form = (Form) value;
                                break;
                            case REP_BIGVIDEO_IMPORT_PROGRESS:
                            {
                                Form lastform = form_manager.getCurrentForm();
                                if(m_live_state==state_normal && lastform!=null && !lastform.isSecurityForm()){
                                    if(!PopImporting.isShowing()) PopImporting.show(this);
                                    PopImporting.setProgress((Integer)value);
                                }
                            }
                                break;
                            case REP_BIGVIDEO_IMPORT:
                            {
                                final Form lastform = form_manager.getCurrentForm();
                                if(m_live_state==state_normal && lastform!=null && !lastform.isSecurityForm()){
                                    // Shows the import popup without setting a progress, under the
                                    // same state and form gate.
                                    PopImporting.show(this);
                                }
                            }
                            break;
                            case REP_BIGVIDEO_IMPORT_FINISHED:
                                PopImporting.hide();
                                break;
                            case REQ_TOAST:
                                long now = System.currentTimeMillis();
                                if (event_last_time>0&&now-event_last_time<2500 && value.equals(event_last_value)) {
                                    NLog.i("Toast repeat.");
                                    return;
                                }
                                event_last_time = now;
                                event_last_value = value;

                                if (value instanceof String){
                                    // An "R:" prefix marks a key that Strings.getStringByKey maps
                                    // to a resource id; a non-positive id shows nothing. An
                                    // Integer is used as the resource id directly, and any other
                                    // type shows nothing but is still recorded as the last value.
                                    if (((String) value).startsWith("R:")){
                                        int resid = Strings.getStringByKey((String) value);
                                        if (resid > 0)
                                            Toast.makeText(this,resid,Toast.LENGTH_LONG).show();
                                    }else {
                                        Toast.makeText(this, (String) value, Toast.LENGTH_LONG).show();
                                    }
                                }else if (value instanceof Integer){
                                    Toast.makeText(this,(Integer)value,Toast.LENGTH_LONG).show();
                                }
                                break;
                            case REQ_DIALOG_CONFIM:
                            {
                                // The text is resolved the same way as for toasts; when nothing
                                // resolves, no dialog is shown.
                                final String dialogmessage;
                                if (value instanceof String){
                                    if (((String) value).startsWith("R:")){
                                        int resid = Strings.getStringByKey((String) value);
                                        if (resid > 0){
                                            dialogmessage = getString(resid);
                                        }else{
                                            dialogmessage = null;
                                        }
                                    }else {
                                        dialogmessage = (String) value;
                                    }
                                }else if (value instanceof Integer){
                                    dialogmessage = getString((Integer) value);
                                }else{
                                    dialogmessage = null;
                                }
                                if (dialogmessage != null) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                    alertDialogBuilder
                                            .setMessage(dialogmessage)
                                            .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                            break;
                            case REQ_DIALOG_SURE:
                                // MDialogInfo supplies the title and, as Event ordinals, the
                                // events each button sends; the dialog has no message text.
                                final MDialogInfo info = (MDialogInfo)value;
                                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                                alertDialogBuilder1
                                    .setTitle(info.dialog_title)
                                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MessageCenter.sendMessage(Event.values()[info.dialog_btn_ok]);
                                        }
                                    });
                                alertDialogBuilder1.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MessageCenter.sendMessage(Event.values()[info.dialog_btn_cancel]);
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder1.create();
                                alertDialog.show();
                            break;
                            default:
                                // Any event with no form, flow or case of its own goes to the form
                                // manager.
                                form_manager.onMessage(ev, value);
                                break;
                        }
                    }
                } else {
                    box.execute(value);
                }
            }
        } else {
            // The event travels as its ordinal in arg1 with the value in obj, and handleMessage
            // rebuilds it on the main thread.
            Message msg = handler.obtainMessage();
            msg.arg1 = ev.ordinal();
            msg.obj = value;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean isValidate() {
        // Activity.isDestroyed exists only from API 17.
        return !isDestroyed();
    }


    /**
     * Click handler for views in the activity's layout; it passes the view to the current form and
     * assumes one exists.
     */
    public void onClick(View v){
        Form form = form_manager.getCurrentForm();
        form.onClick(v);
    }

    private void printforms() {
        NLog.i("-------------forms in manager...");
        for(Form f:form_manager.stack) {
            NLog.i(f.toString());
        }
        NLog.i("-------------forms-------------------");
    }

    /**
     * Returns the first non-null visible fragment, or null when none is visible.
     */
    private Fragment getVisibleFragment(){
        for(Fragment fragment : getSupportFragmentManager().getFragments()){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onFormAppear(Form form) {
        // A screen form sets FLAG_FULLSCREEN; any other form clears both FLAG_FULLSCREEN and
        // FLAG_LAYOUT_NO_LIMITS so the window is not left fullscreen.
        if (form.isScreen()) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }else{
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void onFormDestroy(Form form) {
    }

    @Override
    public void onFormDisappear(Form form) {
        form_manager.onFormDisappear(form);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the import popup shows, every key is swallowed; the loading popup may consume a
        // key through its onKey.
        if(PopImporting.isShowing()) return true;
        if(PopLoadding.isShowing()&&PopLoadding.onKey(keyCode,event)) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (form_manager.getStack().size() <= 1 ||
                    form_manager.getCurrentForm() instanceof FormPin) {
                finish();
                return false;
            } else {
                MessageCenter.sendMessage(Event.REQ_FORM_BACK);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UIUtil.toInit(this);
    }

    @Override
    protected void onPause() {
        NLog.i("ActController..onPause.");
        // Set before the branch, so the import popups stop showing as soon as the activity pauses.
        m_live_state = state_paused;
        // An unregistered user keeps the task in recents. A registered user's task is excluded,
        // and when the current form needs a login after a trip to the background, msgpanel is
        // shown in the navbar color over the content.
        if (!RP.Data.isRegistered()) {
            setExcludeRecent(false);
            super.onPause();
        } else {
            setExcludeRecent(true);
            Form form = form_manager.getCurrentForm();
            if (RP.Data.isRegistered() && form != null && form.isNeedLoginOnInBack()) {
                msgpanel.setBackgroundResource(R.color.navbar);
                msgpanel.setVisibility(View.VISIBLE);
            }
            super.onPause();
        }
    }

    @Override
    protected void onStop() {
        NLog.i("ActController..onStop.");
        // The current form is read before any changes below, and the existing comment covers the
        // branches.
        Form form = form_manager.getCurrentForm();
        m_live_state = state_stopped;
        // Any open import popup is dismissed when the activity stops.
        PopImporting.cancel();
        // On leaving the foreground a registered user is locked out. A mock user loses every form.
        // Otherwise the current form becomes FORM_ONLY and the calculator (door index 1, "login"),
        // the soft trapdoor form or the PIN is requested, the last two with K_JUST_BACK (6).
        if (RP.Data.isRegistered() && form != null && form_manager.getCurrentForm().isNeedLoginOnInBack()) {
            // A PIN form already on top is left in place.
            if (!(form instanceof FormPin)) {
                PopLoadding.hide();
                if (RP.Data.isMockUser()) {
                    container.removeAllViews();
                    form_manager.stack.clear();
                } else {
                    form.setFormtype(Form.FormType.FORM_ONLY);
                    // door_index is stored as a string, with "-1" as the default when it is unset.
                    if("1".equals(UserData.getPreference(this).getString("door_index", "-1"))) {
                        MessageCenter.sendMessage(Event.FORM_SECURITY_TRAPDOOR_CLUATOR, "login");
                    }else if(RP.Data.isTapadoorOpened()) {
                        MessageCenter.sendMessage(Event.FORM_SECURITY_TRAPDOOR_SOFT, RP.CK.K_JUST_BACK);
                    }else {
                        MessageCenter.sendMessage(Event.FORM_PIN, RP.CK.K_JUST_BACK);
                    }
                }
            }
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before teardown.
        MessageCenter.unregister();
        if (sensor != null)
            sensor.release();
        sensor = null;
        super.onDestroy();
        NLog.i("ActController kill myPid");
        // Killing the process after super.onDestroy means the next launch starts a new process
        // with fresh static state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts at 0, which equals state_normal, until the first lifecycle callback. onPause sets 3,
     * onStop 4, onRestart 2 and onResume 0, and only state_normal lets the import popups show.
     */
    int m_live_state ;
    final int state_normal = 0;
    final int state_resume = 1 ;
    final int state_restart = 2 ;
    final int state_paused = 3 ;
    final int state_stopped  = 4 ;


    @Override
    protected void onRestart() {
        NLog.i("ActController..onRestart. is register %b",RP.Data.isRegistered());
        m_live_state = state_restart;
        if (!RP.Data.isRegistered()) {
            super.onRestart();
        } else {
            // For a registered user with no current form, REQ_DATA_INIT is sent to rebuild the
            // data.
            Form form = form_manager.getCurrentForm();
            if (!RP.Data.isRegistered() || form == null) {
                MessageCenter.sendMessage(Event.REQ_DATA_INIT);
            }
            super.onRestart();
        }
    }

    @Override
    protected void onResume() {
        NLog.i("ActController..onResume.");
        super.onResume();
        // Set after super.onResume, so import popups are allowed again once the activity is back
        // in front.
        m_live_state = state_normal;
        if (RP.Data.isRegistered()) {
            // Clears and hides the cover that onPause shows for registered users.
            msgpanel.setBackgroundResource(R.color.transparent);
            msgpanel.removeAllViews();
            msgpanel.setVisibility(View.GONE);
            // had_start makes the service start happen at most once per activity instance. If
            // "badge_times" exceeds 4 it is skipped.
            if(!had_start) {
                had_start=true;
                // The count is read from preferences through the application context.
                int times = UserData.getPreference(YMApplication.getInstance().getApplicationContext()).getInt("badge_times",0);
                if(times>4){
                    return;
                }
                // Any exception from starting the service is only logged, so resuming goes on.
                try {
                    startService(new Intent(this, PhotoPlusService.class));
                }catch(Exception e){
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the current form receives the result; with no current form it is dropped.
        super.onActivityResult(requestCode, resultCode, data);
        NLog.i("onActivityResult requestcode:%d ->%s", requestCode, data);
        Form curForm = form_manager.getCurrentForm();
        if (curForm != null) {
            curForm.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    public int getFormCount() {
        // Counts the forms on form_manager's stack.
        return form_manager.getStack().size();
    }




    /**
     * Sets the flag on every task of this app on API 21 and above, logging any failure; below API
     * 21 it does nothing.
     */
    private void setExcludeRecent(boolean isExclude) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> apptasks = manager.getAppTasks();
                NLog.i("apptask : size:%d",apptasks.size());
                for (ActivityManager.AppTask at : apptasks) {
                    at.setExcludeFromRecents(isExclude);
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        Log.e("actor","onNewIntent: ");
        // setIntent is not called, so getIntent keeps the original intent; a launch naming a
        // package here opens the trapdoor tip screen.
        if(isFormThird(intent)) {
            Log.e("actor","onNewIntent: ");
            startActivity(new Intent(ActController.this,ActiveTrapdoorTipActivity.class));
        }
    }
}
