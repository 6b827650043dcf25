/*
 * Drives the app's security screens end to end under Robolectric for a registered user whose PIN
 * is 1234 and whose account tree comes from a sign-up. Each test starts from a fresh process. It
 * then taps views by id through small helpers: start and restart launch the controller, unlock
 * types a PIN on the PIN form and waits for the next form, click taps a view and waits for a form
 * class, and until polls a condition while draining the main looper. The assertions read the
 * shared preferences, FlowBox globals, view visibility and text. They also read the intruder
 * records, which are kept as a JSON array under the "alarms" key.
 */
package com.brinedor.photoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormMe;
import com.brinedor.photoplus.forms.FormMockMe;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormSAlarm;
import com.brinedor.photoplus.forms.FormSMockPin;
import com.brinedor.photoplus.forms.FormSMockPin0;
import com.brinedor.photoplus.forms.FormSMockPin1;
import com.brinedor.photoplus.forms.FormSecurity;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.MAlarm;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The security jobs from the app's start with a registered user (PIN 1234): the security centre
 * (J24), the fake PIN and its decoy vault (J25, J41), the intruder alarm (J26).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
    /**
     * Indexed by digit: type looks up KEYS[c - '0'], so the buttons must stay in order from 0 to
     * 9.
     */
    static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    /**
     * Fetched again in every setup, after freshProcess; tests seed settings here and read back
     * what the app writes.
     */
    SharedPreferences prefs;

    /**
     * The fresh process comes first, then the settings are committed synchronously, so the launch
     * in each test already sees a registered user.
     */
    @Before public void registeredUser() throws Exception {
        AppRun.freshProcess();
        prefs = UserData.getPreference(RuntimeEnvironment.getApplication());
        prefs.edit().putString("isregister", "1").putString("uid", "u1").putString("pin", "1234").commit();
        // the account tree as sign-up leaves it (a running trial)
        DatabaseManager.getInstance().signUpWithEmail("u1", "u1@example.com", false, new DatabaseManager.Listener() {
            @Override public void block(DatabaseManager.ErrorType e) { }
        });
        // Runs what the sign-up posted to the main looper before the test launches anything.
        shadowOf(Looper.getMainLooper()).idle();
        // Granted up front so the intruder picture checked in the alarm test does not wait on a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The trash view hiding marks that the security data reply has arrived; only then are the
     * cards and the state text read.
     */
    @Test public void theSecurityCentreScoresWhatIsOn() throws Exception {
        ActController a = start();
        Form main = unlock(a, "1234", FormMain.class);
        Form sec = click(a, main, R.id.tab_security, FormSecurity.class);
        until(a, () -> !shown(sec, R.id.form_security_trash));   // its REQ_SECURITY_DATA reply
        assertTrue(shown(sec, R.id.form_security_opened_private_cloud));   // sign-up leaves auto-sync on
        // With auto-sync on and the alarm still off, the score reads "Good".
        assertEquals("Good", text(sec, R.id.form_security_text_state));
        // The plain alarm card stands for the alarm being off; once the alarm is on it is replaced
        // by the opened-alarm card.
        assertTrue(shown(sec, R.id.form_security_alarm));

        // the alarm card → its switch on; no records yet: an empty list, "0" attempts
        Form alarm = click(a, sec, R.id.form_security_alarm, FormSAlarm.class);
        until(a, () -> shown(alarm, R.id.form_s_alarm_linear_premium));   // its own reply (off) first
        // Turning the switch on makes the form list the records; the count text starts with "0"
        // because none exist yet.
        alarm.getView().findViewById(R.id.form_s_alarm_swichcompat).performClick();
        until(a, () -> text(alarm, R.id.alarm_textView3).startsWith("0"));
        until(a, () -> "1".equals(FlowBox.getGlobalValue("#s_alarm")));   // its own request
        // The switch also persists its state as "1" under s_alarm.
        assertEquals("1", prefs.getString("s_alarm", null));

        // Back returns to the same FormSecurity instance, which is why the waits below keep
        // reading sec.
        click(a, alarm, R.id.form_alarm_back, FormSecurity.class);
        until(a, () -> shown(sec, R.id.form_security_opened_alarm));
        // The alarm being on swaps the plain alarm card for the opened one, and the score stays
        // "Good".
        assertFalse(shown(sec, R.id.form_security_alarm));
        assertEquals("Good", text(sec, R.id.form_security_text_state));
        AppRun.shot(a, "security");

        // auto-sync switched off on the Me page: the cloud card shows Off
        Form me = click(a, sec, R.id.form_security_opened_private_cloud, FormMe.class);
        me.getView().findViewById(R.id.form_me_switch_auto).performClick();
        Form back = click(a, me, R.id.tab_security, FormSecurity.class);
        // The plain private-cloud card, as opposed to the opened one, is the sign that auto-sync
        // is now off.
        until(a, () -> shown(back, R.id.form_security_private_cloud));
    }

    /**
     * Sets up a fake PIN through the two entry steps and a confirm dialog, then checks that it
     * opens the decoy only for that start.
     */
    @Test public void aFakePinOpensTheDecoyVaultUntilARestart() throws Exception {
        ActController a = start();
        Form sec = click(a, unlock(a, "1234", FormMain.class), R.id.tab_security, FormSecurity.class);
        Form mock = click(a, sec, R.id.form_security_mock_pin, FormSMockPin.class);
        Form pin0 = click(a, mock, R.id.form_s_mock_pin_btn1, FormSMockPin0.class);
        type(a, pin0, "1234");                      // the real PIN is refused
        // Entering the real PIN as the fake one shows the same-password toast and leaves pin0 on
        // screen.
        assertEquals(a.getString(R.string.form_s_mock_pin0_same_psd), ShadowToast.getTextOfLatestToast());
        assertSame(pin0, a.form_manager.getCurrentForm());
        type(a, pin0, "5678");
        Form pin1 = AppRun.waitFor(a, FormSMockPin1.class);
        type(a, pin1, "5678");
        // Confirming the second entry raises a dialog, and the fake PIN is kept only after its
        // positive button.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(a, FormSecurity.class);
        // The fake PIN is stored in plain form under "mockpin".
        until(a, () -> "5678".equals(prefs.getString("mockpin", null)));
        until(a, () -> shown(sec, R.id.form_security_opened_mock_pin));

        // at the lock the fake PIN opens the decoy: its own album tree, no security tab
        a = restart(a);
        Form decoy = unlock(a, "5678", FormMain.class);
        assertTrue(RP.Data.isMockUser());
        // The decoy's album tree is told apart from the real one by "mockalbums" in its header
        // node.
        assertTrue(DatabaseManager.getInstance().getAlbumsHeaderNode().toString().contains("mockalbums"));
        assertFalse(shown(decoy, R.id.tab_security));

        // a restart leaves it: the real PIN opens the real vault
        a = restart(a);
        Form real = unlock(a, "1234", FormMain.class);
        assertFalse(RP.Data.isMockUser());
        assertFalse(DatabaseManager.getInstance().getAlbumsHeaderNode().toString().contains("mockalbums"));
        assertTrue(shown(real, R.id.tab_security));
    }

    @Test public void theDecoyMePageLeadsOnlyBackToTheDecoy() throws Exception {
        // Seeds the fake PIN straight into the preferences rather than going through the setup
        // screens.
        prefs.edit().putString("mockpin", "5678").commit();
        ActController a = start();
        Form decoy = unlock(a, "5678", FormMain.class);
        // In the decoy, the Me tab opens FormMockMe rather than FormMe, and its album tab leads
        // back to FormMain still in mock mode.
        Form me = click(a, decoy, R.id.tab_me, FormMockMe.class);
        AppRun.shot(a, "mock-me");
        click(a, me, R.id.tab_album, FormMain.class);
        assertTrue(RP.Data.isMockUser());
    }

    @Test public void wrongPinsAreRecordedWithAPictureAndTheHomeScreenWarns() throws Exception {
        // The alarm is switched on through its preference before launch, so the PIN form records
        // from the first wrong entry.
        prefs.edit().putString("s_alarm", "1").commit();
        ActController a = start();
        Form pin = AppRun.waitFor(a, FormPin.class);
        // Lower bound for the record times checked below.
        long before = System.currentTimeMillis();
        // Each wrong PIN adds one record, in the order entered: "0000" first, then "9999".
        type(a, pin, "0000");
        until(a, () -> alarms().size() == 1);
        type(a, pin, "9999");
        until(a, () -> alarms().size() == 2);
        List<MAlarm> records = alarms();
        assertEquals("0000", records.get(0).pwd);
        assertEquals("9999", records.get(1).pwd);
        for (MAlarm r : records) {
            assertTrue(r.time >= before && r.time <= System.currentTimeMillis());
            // Each record points to a non-empty picture file, and the assertion message is that
            // path.
            assertTrue(r.pic, new File(r.pic).length() > 0);
        }

        // the home screen warns, once however often it is checked
        Form main = unlock(a, "1234", FormMain.class);
        // Waits for the warning view to appear in the home screen's message panel.
        until(a, () -> main.getView().findViewById(R.id.view_alarms) != null);
        // A second check request must not add another warning.
        MessageCenter.sendMessage(Event.REQ_CHECK_ALARM);
        settle();
        // Counts only the panel's direct children with that id; one shows the repeated check added
        // nothing.
        ViewGroupCount warnings = new ViewGroupCount(main.getView().findViewById(R.id.form_main_msgpanel));
        assertEquals(1, warnings.of(R.id.view_alarms));

        // viewing the warning opens the records and clears it; one record is deleted
        Form list = click(a, main, R.id.alarms_img, FormSAlarm.class);
        until(a, () -> text(list, R.id.alarm_textView3).startsWith("2"));
        assertEquals("0", prefs.getString("s_alarm_more", null));
        AppRun.shot(a, "alarms");
        // Row 0 is the "0000" record. records is the snapshot taken earlier, so records.get(0).pic
        // is the path of its picture.
        ListView rows = list.getView().findViewById(R.id.pic_list);
        rows.getChildAt(0).findViewById(R.id.alarm_img_delete).performClick();
        // Deleting a row removes both its record and its picture file, which leaves only "9999"
        // and a count of "1".
        until(a, () -> alarms().size() == 1 && !new File(records.get(0).pic).exists());
        assertEquals("9999", alarms().get(0).pwd);
        assertTrue(text(list, R.id.alarm_textView3).startsWith("1"));

        // seen: the next start's home screen has no warning
        a = restart(a);
        Form home = unlock(a, "1234", FormMain.class);
        settle();
        assertNull(home.getView().findViewById(R.id.view_alarms));
    }

    /**
     * s_alarm is never set here, so the alarm stays off.
     */
    @Test public void withTheAlarmOffAWrongPinLeavesNoRecord() throws Exception {
        ActController a = start();
        Form pin = AppRun.waitFor(a, FormPin.class);
        type(a, pin, "0000");
        // The forgot-PIN link appearing marks that the wrong PIN has been handled before the real
        // one is typed.
        until(a, () -> shown(pin, R.id.form_pin_forgetpsd));
        Form main = unlock(a, "1234", FormMain.class);
        settle();
        // With the alarm off the "alarms" key is never written, and the home screen gets no
        // warning view.
        assertNull(prefs.getString("alarms", null));
        assertNull(main.getView().findViewById(R.id.view_alarms));
    }

    // ---- helpers ----

    static class ViewGroupCount {
        /**
         * Casts in the constructor, so a view that is not a ViewGroup fails at once with a
         * ClassCastException; of counts direct children only, not nested ones.
         */
        final android.view.ViewGroup g;
        ViewGroupCount(View v) { g = (android.view.ViewGroup) v; }
        int of(int id) {
            int n = 0;
            for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).getId() == id) n++;
            return n;
        }
    }

    /**
     * An absent key reads as "[]", so before any wrong PIN this gives an empty list rather than
     * null.
     */
    List<MAlarm> alarms() {
        String json = prefs.getString("alarms", "[]");
        return JSON.parseArray(json, MAlarm.class);
    }

    static ActController start() {
        return AppRun.launch();
    }

    /**
     * The finish is run on the looper before freshProcess so the old activity is torn down before
     * a new one is launched.
     */
    static ActController restart(ActController a) throws Exception {
        a.finish();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.freshProcess();
        return AppRun.launch();
    }

    /**
     * Types the PIN on whichever PIN form is current and returns the form of the expected class.
     */
    static Form unlock(ActController a, String pin, Class<? extends Form> then) throws Exception {
        type(a, AppRun.waitFor(a, FormPin.class), pin);
        return AppRun.waitFor(a, then);
    }

    /**
     * Only '0' to '9' map into KEYS; any other character gives an index outside 0 to 9 and throws.
     * The looper is idled after each press so each key is handled before the next.
     */
    static void type(ActController a, Form f, String digits) {
        for (char c : digits.toCharArray()) {
            f.getView().findViewById(KEYS[c - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Form click(ActController a, Form f, int id, Class<? extends Form> then) throws Exception {
        f.getView().findViewById(id).performClick();
        return AppRun.waitFor(a, then);
    }

    /**
     * A null text is read as "", so startsWith checks do not throw.
     */
    static String text(Form f, int id) {
        CharSequence t = ((TextView) f.getView().findViewById(id)).getText();
        return t == null ? "" : t.toString();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both give false. An id missing from the form's view
     * throws a NullPointerException.
     */
    static boolean shown(Form f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the flows' threads and the main looper run for a while. */
    static void settle() throws InterruptedException {
        // Ten rounds of idle plus 50 ms sleep, about half a second, for work that has no condition
        // to poll.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Idles before each check so posted work runs first. It tries up to 200 times with 50 ms
     * sleeps, about 10 seconds, and then fails naming the current form.
     */
    static void until(ActController a, Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out, current: " + a.form_manager.getCurrentForm());
    }
}
