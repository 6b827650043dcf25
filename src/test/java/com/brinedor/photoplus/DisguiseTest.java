/*
 * Robolectric tests that drive the app from its launcher entry through its disguise features:
 * choosing a disguise from the library, the calculator lock, closing the app when the phone is
 * laid face down, and the tip shown for a plugin launch. Each test starts from `registeredUser`,
 * which resets process state and stores a registered user with PIN 1234 and a signed-up account.
 * `start` and `restart` stand in for the launcher and for a process restart, and `start` checks
 * which activity alias the package manager reports as the launch entry. Disguise choices are
 * checked through the component enabled states and the saved "door_index" preference, polled by
 * `door` because the save runs off the main thread.
 */
package com.brinedor.photoplus;

import static com.brinedor.photoplus.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormSTrapdoor;
import com.brinedor.photoplus.forms.FormSTrapdoorCluator;
import com.brinedor.photoplus.forms.FormSTrapdoorSoft;
import com.brinedor.photoplus.forms.FormSTurnback;
import com.brinedor.photoplus.forms.FormSecurity;
import com.brinedor.photoplus.forms.FormTrapdoorLibrary;
import com.brinedor.photoplus.view.AppListDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import stubserver.LocalServer;

/** Disguise jobs (issue 15) from the app's start with a registered user (PIN 1234). */
@RunWith(RobolectricTestRunner.class)
public class DisguiseTest {
    /**
     * Application context shared by every helper; the aliases checked by `state` and the launch
     * intent in `start` are resolved against its package.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    PackageManager pm = ctx.getPackageManager();
    /**
     * The same preference store the app reads at start, so values written here decide which screen
     * a launch opens.
     */
    SharedPreferences prefs = UserData.getPreference(ctx);

    /**
     * Runs before each test: `freshProcess` comes first so the preferences and account written
     * next are not cleared by it.
     */
    @Before public void registeredUser() throws Exception {
        AppRun.freshProcess();
        prefs.edit().putString("isregister", "1").putString("uid", "u1").putString("pin", "1234").commit();
        // the account tree as sign-up leaves it (a running trial)
        DatabaseManager.getInstance().signUpWithEmail("u1", "u1@example.com", false, new DatabaseManager.Listener() {
            // Sign-up errors are ignored here; a failed sign-up only shows up later when the vault
            // screens wait for data.
            @Override public void block(DatabaseManager.ErrorType e) { }
        });
        // Drains the main looper so the sign-up's callbacks have run before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        // Set only after the looper is idle, so a value the sign-up callbacks write to this field
        // cannot replace it.
        RP.Data.user.payType = 0;
    }

    @Test public void libraryDisguiseIsTheNextStartUntilDisabled() throws Exception {
        // the stub server's list, plus an entry without "package"
        JSONObject list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data/library.json")), "UTF-8"));
        // With this entry the library grid holds five cells: the Disable cell plus the stub
        // server's entries and Notes, as asserted below.
        list.getJSONArray("data").put(new JSONObject("{id:'4',name_en:'Notes',type:'notes',link:'com.brinedor.trapdoor.notes'}"));
        // The edited list replaces library.json in the directory `LocalServer.start()` returns, so
        // the library request gets it.
        Files.write(new File(LocalServer.start(), "library.json").toPath(), list.toString().getBytes("UTF-8"));
        // Removed so that a file left in the app's directory by an earlier run cannot feed the
        // grid instead of the served list.
        new File(RP.Local.apppath, "trapdoorLibrary.txt").delete();
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.brinedor.trapdoor.toolbox";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        // Makes the toolbox plugin look installed, so its library cell differs from the cells of
        // plugins that are not installed.
        shadowOf(pm).installPackage(plugin);

        ActivityController<ActController> c = start("default", null);
        ActController a = c.get();
        AppRun.waitFor(a, FormPin.class);
        FormTrapdoorLibrary lib = openLibrary(a, "Disable");
        final GridView grid = (GridView) lib.getView().findViewById(R.id.trapdoor_library_list);
        // The adapter fills in after the list arrives, so the count is polled rather than read
        // once.
        until("the five entries", new Callable<Boolean>() { public Boolean call() { return grid.getAdapter().getCount() == 5; } });
        assertEquals("Disable Calculator Safe Toolbox Notes", titles(grid));
        // Calculator's cell shows this flag, while Toolbox, whose package was installed above,
        // hides it.
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.trapdoor_flag_down).getVisibility());
        assertEquals(View.GONE, cell(grid, 3).findViewById(R.id.trapdoor_flag_down).getVisibility());
        cell(grid, 4).findViewById(R.id.icon).performClick();
        // Notes is not installed, so its click opens the store page built from the entry's "link"
        // value.
        assertEquals("market://details?id=com.brinedor.trapdoor.notes", shadowOf(a).getNextStartedActivity().getDataString());

        cell(grid, 3).findViewById(R.id.icon).performClick();
        FormSTrapdoorSoft soft = (FormSTrapdoorSoft) AppRun.waitFor(a, FormSTrapdoorSoft.class);
        View logo = soft.getView().findViewById(R.id.form_s_trapdoor_camera_long_click);
        assertTrue(logo.isShown() && soft.getView().findViewById(R.id.form_S_trapdoor_soft_guide).isShown());
        // A long press on the logo brings up a confirmation, and its positive button applies the
        // toolbox disguise.
        logo.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppRun.waitFor(a, FormTrapdoorLibrary.class);
        // The toolbox alias now owns the launcher entry and default is off, so the next `start`
        // must use "toolbox".
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("toolbox"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("default"));
        // "0" is the saved door index after choosing the toolbox disguise.
        door("0");

        // A new process launched through the toolbox alias opens straight into the disguise
        // instead of the PIN screen.
        c = restart(c, "toolbox");
        a = c.get();
        soft = (FormSTrapdoorSoft) AppRun.waitFor(a, FormSTrapdoorSoft.class);
        AppRun.shot(a, "disguise");
        logo = soft.getView().findViewById(R.id.form_s_trapdoor_camera_logo);     // the disguise's own logo only
        // Only the logo is visible here; the guide layout seen during set-up stays hidden.
        assertTrue(logo.isShown() && !soft.getView().findViewById(R.id.form_s_trapdoor).isShown());
        // A long press on the logo is what leads from the disguise to the PIN screen.
        logo.performLongClick();
        AppRun.waitFor(a, FormPin.class);

        // The security centre's label now reads "toolbox", which `openLibrary` waits for before
        // opening the library.
        lib = openLibrary(a, "toolbox");
        View disable = cell((GridView) lib.getView().findViewById(R.id.trapdoor_library_list), 0);
        // Cell 0 is the Disable entry; clicking it swaps the aliases back right away and stores
        // door index -1.
        disable.findViewById(R.id.icon).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("toolbox"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("default"));
        door("-1");
        // nothing left for ChangeIconService to re-apply
        assertEquals("default", prefs.getString("nowIconName", null));
        assertEquals("default", prefs.getString("changeToName", null));
        // Once default is enabled again, a fresh start goes back to the PIN screen.
        AppRun.waitFor(restart(c, "default").get(), FormPin.class);
    }

    /**
     * The calculator disguise is set up from the PIN screen, then checked as the lock after a
     * restart and after the app goes to the background.
     */
    @Test public void calculatorOpensTheVaultWithThePinAndIsTheLock() throws Exception {
        ActivityController<ActController> c = start("default", null);
        ActController a = c.get();
        AppRun.waitFor(a, FormPin.class);
        // its set-up: nothing in the app sends this event without "login"
        MessageCenter.sendMessage(Event.FORM_SECURITY_TRAPDOOR_CLUATOR);
        FormSTrapdoorCluator calc = (FormSTrapdoorCluator) AppRun.waitFor(a, FormSTrapdoorCluator.class);
        // Keys are pressed one by one through `press`; "=" shows the result as a double, so 12+30
        // reads "42.0".
        press(calc, "12+30=");
        assertEquals("42.0", display(calc));
        press(calc, "5+3=");
        assertEquals("8.0", display(calc));
        // Each "C" is AC, so earlier input is cleared: 3-3-2 gives "-2.0", chained from left to
        // right.
        press(calc, "C3-3-2=");
        assertEquals("-2.0", display(calc));
        // AC clears the 7, and "+" then "%" with no operand leave the display empty.
        press(calc, "7C+%");
        assertEquals("", display(calc));
        // The PIN followed by % is what asks for confirmation to make the calculator the lock.
        press(calc, "C1234%");
        // Its positive button stores door index "1".
        Dialog sure = ShadowDialog.getLatestDialog();
        ((AlertDialog) sure).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        door("1");

        c = restart(c, "default");
        a = c.get();
        // After the restart the calculator is shown instead of the PIN screen.
        calc = (FormSTrapdoorCluator) AppRun.waitFor(a, FormSTrapdoorCluator.class);
        AppRun.shot(a, "calculator");
        // A number that is not the PIN works as a plain percent: 1235% shows 1235 / 100 = "12.35".
        press(calc, "1235%");
        assertEquals("12.35", display(calc));
        // The PIN followed by % opens the vault's main screen.
        press(calc, "C1234%");
        AppRun.waitFor(a, FormMain.class);

        // leaving the app locks it behind the calculator again
        c.pause().stop();
        // Stopping the activity alone brings the calculator back, with no new process.
        AppRun.waitFor(a, FormSTrapdoorCluator.class);
        c.restart().start().resume();
        calc = (FormSTrapdoorCluator) AppRun.waitFor(a, FormSTrapdoorCluator.class);
        press(calc, "1234%");
        AppRun.waitFor(a, FormMain.class);
    }

    /**
     * A face-down turn of the phone closes the app, both when the option was just chosen and after
     * a new process starts.
     */
    @Test public void faceDownClosesTheAppAlsoAfterARestart() throws Exception {
        ActivityController<ActController> c = start("default", null);
        ActController a = c.get();
        // Sensors are added to the activity's manager before any form registers for them.
        SensorManager sm = sensors(a);
        AppRun.waitFor(a, FormPin.class);
        MessageCenter.sendMessage(Event.FORM_SECURITY);
        View card = AppRun.waitFor(a, FormSecurity.class).getView().findViewById(R.id.form_security_turnback);
        card.performClick();
        FormSTurnback turnback = (FormSTurnback) AppRun.waitFor(a, FormSTurnback.class);
        // back while the app list is still loading
        turnback.getView().findViewById(R.id.form_s_turnback_soft).performClick();
        turnback.getView().findViewById(R.id.form_btn_back).performClick();
        AppRun.waitFor(a, FormSecurity.class);
        // Gives the loading work time to finish, then runs what it posted, so a late list dialog
        // would show up now.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppListDialog);
        card.performClick();
        turnback = (FormSTurnback) AppRun.waitFor(a, FormSTurnback.class);
        // A pause and resume while the option screen is open must not block the choice that
        // follows.
        c.pause().resume();     // e.g. the screen off and on
        turnback.getView().findViewById(R.id.form_s_turnback_close).performClick();
        // Clock-down type 1 is the face-down close chosen with the close button.
        assertEquals(1, RP.Data.getClockDownType());
        // The close acts on the first face-down reading, so the activity is finishing right away.
        faceDown(sm);
        assertTrue(a.isFinishing());

        c = restart(c, "default");
        a = c.get();
        // The new activity has its own sensor manager, so the two sensors are added to it again.
        sm = sensors(a);
        AppRun.waitFor(a, FormPin.class);
        // A face-up reading first shows that only the face-down position closes the app.
        faceUp(sm);
        assertFalse(a.isFinishing());
        faceDown(sm);
        assertTrue(a.isFinishing());
    }

    /**
     * A launch that carries a plugin's "packageName" extra starts the tip activity once the PIN
     * screen is up, and so does a new intent to the running app.
     */
    @Test public void pluginLaunchShowsTheTipThatLeadsIntoTheApp() throws Exception {
        ActivityController<ActController> c = start("default", "com.brinedor.trapdoor.toolbox");
        ActController a = c.get();
        AppRun.waitFor(a, FormPin.class);
        Intent tip = shadowOf(a).getNextStartedActivity();
        assertEquals(ActiveTrapdoorTipActivity.class.getName(), tip.getComponent().getClassName());

        // The tip is built from the exact intent the app started, so it sees the same extras.
        ActiveTrapdoorTipActivity t = Robolectric.buildActivity(ActiveTrapdoorTipActivity.class, tip).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button leads into the app: it starts `ActController` in a new task and
        // finishes the tip.
        dialog.findViewById(R.id.negativeButton).performClick();
        Intent app = shadowOf(t).getNextStartedActivity();
        assertEquals(ActController.class.getName(), app.getComponent().getClassName());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(t.isFinishing());

        // a plugin reaching the running app
        c.newIntent(new Intent().putExtra("packageName", "com.brinedor.trapdoor.toolbox"));
        tip = shadowOf(a).getNextStartedActivity();
        assertEquals(ActiveTrapdoorTipActivity.class.getName(), tip.getComponent().getClassName());
    }

    /** The launcher's entry for the app, which must be the given alias. */
    ActivityController<ActController> start(String alias, String pluginPackage) {
        Intent i = pm.getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals("com.brinedor.photoplus." + alias, i.getComponent().getClassName());
        if (pluginPackage != null) i.putExtra("packageName", pluginPackage);
        AppRun.lastLaunch = System.currentTimeMillis();
        return Robolectric.buildActivity(ActController.class, i).setup();
    }

    /**
     * Tears the activity down fully, resets process state and launches again through the given
     * alias.
     */
    ActivityController<ActController> restart(ActivityController<ActController> c, String alias) throws Exception {
        c.pause().stop().destroy();
        AppRun.freshProcess();
        return start(alias, null);
    }

    /** Vault → security centre → disguise (its label shows the current one) → library. */
    FormTrapdoorLibrary openLibrary(ActController a, String label) throws Exception {
        MessageCenter.sendMessage(Event.FORM_SECURITY);
        FormSecurity security = (FormSecurity) AppRun.waitFor(a, FormSecurity.class);
        security.getView().findViewById(R.id.form_security_trapdoor).performClick();
        final FormSTrapdoor trapdoor = (FormSTrapdoor) AppRun.waitFor(a, FormSTrapdoor.class);
        final TextView type = (TextView) trapdoor.getView().findViewById(R.id.form_s_trapdoor_type);
        final String want = label.equals("Disable") ? ctx.getString(R.string.form_s_trapddor_close) : label;
        until("the calculator shows " + want, new Callable<Boolean>() { public Boolean call() { return want.equals(type.getText().toString()); } });
        trapdoor.getView().findViewById(R.id.form_trapdoor_library).performClick();
        return (FormTrapdoorLibrary) AppRun.waitFor(a, FormTrapdoorLibrary.class);
    }

    /**
     * Joins the cell titles with single spaces, for example "Disable Calculator Safe Toolbox
     * Notes" for five cells.
     */
    static String titles(GridView grid) {
        String s = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            s += (i > 0 ? " " : "") + ((TextView) cell(grid, i).findViewById(R.id.title)).getText();
        }
        return s;
    }

    /**
     * Asks the adapter for a new view each time (no recycled view), so clicks go straight to the
     * listeners the adapter attaches.
     */
    static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * Reads the enabled setting of one activity alias, which tells whether that alias owns the
     * launcher entry.
     */
    int state(String alias) {
        return pm.getComponentEnabledSetting(new ComponentName(ctx, "com.brinedor.photoplus." + alias));
    }

    /** The saved door index (REQ_SECURITY_TRAPDOOR_SAVE runs on its flow's thread). */
    void door(final String index) throws Exception {
        // Polls until the preference holds the expected index, since the save runs on another
        // thread.
        until("door index " + index, new Callable<Boolean>() { public Boolean call() { return index.equals(prefs.getString("door_index", null)); } });
    }

    /**
     * The index is the digit itself: `DIGITS[7]` is the 7 key.
     */
    static final int[] DIGITS = {R.id.calculater_btn00, R.id.calculater_btn01, R.id.calculater_btn02, R.id.calculater_btn03,
            R.id.calculater_btn04, R.id.calculater_btn05, R.id.calculater_btn06, R.id.calculater_btn07, R.id.calculater_btn08,
            R.id.calculater_btn09};

    /** Presses the calculator's keys; C is AC. */
    static void press(FormSTrapdoorCluator calc, String keys) {
        // Maps each character to a key: digits, "+", "=", "-" and "%" map to their keys, and any
        // other character, such as "C", presses AC. For example, "12+30=" presses 1, 2, +, 3, 0,
        // =.
        for (char k : keys.toCharArray()) {
            int id = Character.isDigit(k) ? DIGITS[k - '0'] : k == '+' ? R.id.calculater_btn_Jia : k == '=' ? R.id.calculater_btn_Dengyu
                    : k == '-' ? R.id.calculater_btn_Jian : k == '%' ? R.id.calculater_btn_Percent : R.id.calculater_btn_AC;
            calc.getView().findViewById(id).performClick();
        }
    }

    static String display(FormSTrapdoorCluator calc) {
        // Reads the calculator's display text, which the assertions compare against results such
        // as "42.0".
        return ((TextView) calc.getView().findViewById(R.id.calculater_text)).getText().toString();
    }

    static SensorManager sensors(ActController a) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Adds the accelerometer and magnetometer readings that the face-down check reads.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return sm;
    }

    static void faceUp(SensorManager sm) {
        // Positive z values describe the screen facing up: the accelerometer reads +9.8 on z.
        send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, 40);
        send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
    }

    static void faceDown(SensorManager sm) {
        // The same readings with negative z describe the screen facing down.
        send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
    }

    static void send(SensorManager sm, int type, float x, float y, float z) {
        // Each event goes to the manager's default sensor of that type, with the current time as
        // its timestamp.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }
}
