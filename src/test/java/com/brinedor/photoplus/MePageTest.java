/*
 * Drives the Me page and the screens it opens end to end under Robolectric, against a local stub
 * server, for a user already registered with PIN 1234. Each test starts from the state that
 * registeredUser builds and reaches its page through the helpers: openMe launches and unlocks, and
 * click and type press views on whatever form is current. Between steps the main looper is drained
 * with idle(). Asynchronous results are awaited with until, which polls for toasts, preference
 * values or files the stub server writes. Mailed verification codes are read back through the
 * outbox counters, so each test counts mails before the step that sends one.
 */
package com.brinedor.photoplus;

import static com.brinedor.photoplus.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.*;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.view.FiveStarView;
import com.brinedor.photoplus.view.PopLoadding;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/** The Me page and what it leads to, from the app's start with a registered user (PIN 1234). */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {
    static final String EMAIL = "anna.berg@example.com";

    ActController a;

    /**
     * Starts the stub server and a fresh process, then writes the preferences that mark the user
     * as registered with uid u1 and PIN 1234. It also signs u1 up in the database with a listener
     * that ignores the result. The final idle() drains the main looper so the sign-up's queued
     * work has run before any test launches the app.
     */
    @Before public void registeredUser() throws Exception {
        LocalServer.start();
        AppRun.freshProcess();
        prefs().edit().putString("isregister", "1").putString("uid", "u1").putString("email", EMAIL)
                .putString("pin", "1234").commit();
        DatabaseManager.getInstance().signUpWithEmail("u1", EMAIL, false, new DatabaseManager.Listener() {
            public void block(DatabaseManager.ErrorType e) {
            }
        });
        idle();
    }

    static SharedPreferences prefs() {
        return UserData.getPreference(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    Form form() {
        return a.form_manager.getCurrentForm();
    }

    /**
     * Idles before the lookup so any pending form switch has happened and the view is searched in
     * the latest current form. It idles again after the click so the click's posted effects run
     * before the caller checks them. The assertNotNull fails fast when the id is not in the
     * current form's view.
     */
    void click(int id) {
        idle();
        View v = form().getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle();
    }

    void type(String digits) {
        for (char c : digits.toCharArray()) {
            // The digit character indexes the array of keypad ids: '5' - '0' is 5, which selects
            // R.id.btn5. A non-digit character falls outside 0..9 and throws
            // ArrayIndexOutOfBoundsException.
            click(new int[]{R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                    R.id.btn8, R.id.btn9}[c - '0']);
        }
    }

    /** Launch, unlock with the PIN, then the "me" tab of the home screen. */
    FormMe openMe() throws Exception {
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        type("1234");
        AppRun.waitFor(a, FormMain.class);
        click(R.id.tab_me);
        return (FormMe) AppRun.waitFor(a, FormMe.class);
    }

    @Test public void mePageShowsThePlanAndStorageAndKeepsItsSwitches() throws Exception {
        openMe();
        // A fresh registered user on the trial shows the premium label. The cloud line is
        // formatted with 0 stored files against the plan's maximum.
        assertEquals(str(R.string.form_me_premium), text(R.id.textView_type));
        assertEquals(String.format(str(R.string.form_me_cloud_state), 0, RP.Data.get_max_file_count()), text(R.id.form_me_cloud_state));
        // Opening sync settings unhides the block that holds the two switches.
        click(R.id.form_me_sync_settings);
        assertEquals(View.VISIBLE, form().getView().findViewById(R.id.form_me_linear_hide1).getVisibility());

        SwitchCompat auto = (SwitchCompat) form().getView().findViewById(R.id.form_me_switch_auto);
        assertTrue(auto.isChecked());
        // Turning auto sync off updates both the in-memory user and the persisted "s_clud" flag.
        click(R.id.form_me_switch_auto);
        assertFalse(RP.Data.user.enableAutoSync);
        assertEquals("0", prefs().getString("s_clud", null));

        // Switching delete on first asks for confirmation. Only the dialog's positive button
        // stores "1" in the preference and in the global FlowBox value.
        click(R.id.form_me_switch_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", prefs().getString("del_flag", null));
        assertEquals("1", FlowBox.getGlobalValue("#del_flag"));
        click(R.id.form_me_switch_delete);      // off again on the same visit
        assertFalse(((SwitchCompat) form().getView().findViewById(R.id.form_me_switch_delete)).isChecked());
        assertEquals("0", prefs().getString("del_flag", null));
    }

    String text(int id) {
        return ((TextView) form().getView().findViewById(id)).getText().toString();
    }

    /** The rating prompt comes with the third finished import (REP_STAR_SHOW, as the import flow sends it). */
    @Test public void ratingIsAskedAfterTheThirdImport() throws Exception {
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        type("1234");
        AppRun.waitFor(a, FormMain.class);
        for (int i = 1; i <= 3; i++) {
            // The check runs before each send, so the first and second REP_STAR_SHOW must leave no
            // star dialog. Only after the third does the latest dialog become a FiveStarView.
            assertFalse(ShadowDialog.getLatestDialog() instanceof FiveStarView);
            MessageCenter.sendMessage(Event.REP_STAR_SHOW);
            idle();
        }
        FiveStarView stars = (FiveStarView) ShadowDialog.getLatestDialog();
        assertTrue(stars.isShowing());
        stars.findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(stars.isShowing());
        assertTrue(RP.Data.isFiveStarCommented());
    }

    @Test public void helpAnswersAQuestionAndContactUsRefusesEmptyThenReachesTheServer() throws Exception {
        openMe();
        click(R.id.form_me_other_settings);
        click(R.id.form_me_help);
        AppRun.waitFor(a, FormMeHelp.class);
        click(R.id.form_me_help_linear4);
        AppRun.waitFor(a, FormHelpContentShow.class);
        assertEquals(str(R.string.form_me_help_5), ((TextView) form().getView().findViewById(R.id.question)).getText().toString());
        click(R.id.form_s_mock_pin_back);
        AppRun.waitFor(a, FormMeHelp.class);
        click(R.id.form_me_help_linear1);
        AppRun.waitFor(a, FormContactUs.class);

        // The stub server stores each feedback it receives as a file in this directory. Counting
        // them before the sends (0 when the directory is absent) lets the test tell a new message
        // apart from ones left by earlier runs.
        final File feedback = new File(LocalServer.start(), "feedback");
        final int before = feedback.exists() ? feedback.list().length : 0;
        click(R.id.send_btn);
        // The pause gives any background send a chance to finish. The count check that follows can
        // then show that an empty message reached nothing.
        Thread.sleep(300);
        idle();
        assertFalse("no overlay left up for an empty message", PopLoadding.isShowing());
        assertEquals(before, feedback.exists() ? feedback.list().length : 0);

        ((EditText) form().getView().findViewById(R.id.contact_us_content)).setText("Albums load slowly");
        click(R.id.send_btn);
        // The message was accepted once exactly one file more than before exists, for example 3
        // before and 4 now.
        until("feedback stored", new Callable<Boolean>() {
            public Boolean call() {
                return feedback.exists() && feedback.list().length == before + 1;
            }
        });
        until("thanks shown", new Callable<Boolean>() {
            public Boolean call() {
                return str(R.string.contact_us_send_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(PopLoadding.isShowing());
        File[] sent = feedback.listFiles();
        String newest = "";
        // Other feedback files may be present, so the stored one is found by its text rather than
        // by file order.
        for (File f : sent) {
            String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            if (s.contains("Albums load slowly")) newest = s;
        }
        assertTrue(newest.contains("Albums load slowly"));
    }

    @Test public void changedPinUnlocksTheNextStart() throws Exception {
        openMe();
        click(R.id.form_me_other_settings);
        click(R.id.form_me_revise_pincode);
        // Changing the PIN takes two screens: the new PIN is typed, then typed again to confirm,
        // and a match returns to the Me page with "pin" rewritten.
        AppRun.waitFor(a, FormPinUpdate0.class);
        type("5678");
        AppRun.waitFor(a, FormPinUpdate1.class);
        type("5678");
        AppRun.waitFor(a, FormMe.class);
        assertEquals("5678", prefs().getString("pin", null));

        // A fresh process reads the PIN from preferences again, which proves the change was
        // persisted and not just held in memory.
        AppRun.freshProcess();
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        type("1234");
        // A refused PIN is detected by the forgot-password link becoming visible while the PIN
        // form stays current.
        until("the old PIN refused", new Callable<Boolean>() {
            public Boolean call() {
                return form().getView().findViewById(R.id.form_pin_forgetpsd).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(form() instanceof FormPin);
        type("5678");
        AppRun.waitFor(a, FormMain.class);
    }

    @Test public void logOutReturnsToTheLoginGuide() throws Exception {
        openMe();
        click(R.id.form_me_other_settings);
        click(R.id.form_me_log_out);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(a, FormLoginGuide.class);
        assertEquals("0", prefs().getString("isregister", null));
        assertNull(FlowBox.getGlobalValue("#pin"));
        assertEquals(1, a.form_manager.getStack().size());
    }

    @Test public void buyingWithoutPaymentIsToldAndLeavesTheTrial() throws Exception {
        openMe();
        assertEquals(RP.Data.USERTYPE_TRIAL, RP.Data.user.payType);
        click(R.id.form_me_premium_more);
        AppRun.waitFor(a, FormFunctionDescript.class);
        click(R.id.form_introduce_back);
        AppRun.waitFor(a, FormMe.class);
        click(R.id.form_me_learn_more);
        AppRun.waitFor(a, FormMeBuy.class);
        // With billing unavailable, buying only shows a toast; the trial plan and boughtOnce stay
        // as they were.
        click(R.id.form_buy_year);
        until("told", new Callable<Boolean>() {
            public Boolean call() {
                return "Billing is not available.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(RP.Data.USERTYPE_TRIAL, RP.Data.user.payType);
        assertFalse(RP.Data.user.boughtOnce);

        // Setting the static "paid" field through reflection makes the next purchase succeed. The
        // finally block resets it to false so later tests again see a purchase fail.
        Field paid = Class.forName("unnamed.BillingHelper").getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            // The time is taken before the click, so an expiry of the first year purchase must
            // land between 31 and 32 days after it. 31 days is 31 × 86400000 = 2678400000 ms.
            long before = System.currentTimeMillis();
            click(R.id.form_buy_year);
            AppRun.waitFor(a, FormMain.class);
            assertEquals(RP.Data.USERTYPE_YEAR, RP.Data.user.payType);
            assertTrue(RP.Data.user.boughtOnce);
            // the first subscription starts with its trial month
            assertTrue(RP.Data.user.expireTime >= before + 31 * 86400000L && RP.Data.user.expireTime < before + 32 * 86400000L);
        } finally {
            paid.set(null, false);
        }
    }

    /** A plan bought once whose time is up: the home screen sends the user to the expiry page. */
    @Test public void expiredPlanPageBuysOrDowngradesToFree() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.Uid = "u1";
        Map<String, Object> plan = new HashMap<String, Object>();
        plan.put("payType", RP.Data.USERTYPE_YEAR);
        plan.put("boughtOnce", true);
        // A year plan bought once that expired one day (86400000 ms) ago. The PIN unlock therefore
        // leads to FormVipDateEnd instead of the home screen.
        plan.put("expireTime", System.currentTimeMillis() - 86400000L);
        dm.setUserHeaderValues(plan);
        idle();
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        type("1234");
        AppRun.waitFor(a, FormVipDateEnd.class);

        click(R.id.form_vip_data_end_sure);
        // The dialog's upgrade button tries to buy. Without billing it leaves the expiry page and
        // the year plan in place; the downgrade button below switches to the free plan and opens
        // the home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_mydialog_upgrade).performClick();
        until("told", new Callable<Boolean>() {
            public Boolean call() {
                return "Billing is not available.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(form() instanceof FormVipDateEnd);
        assertEquals(RP.Data.USERTYPE_YEAR, RP.Data.user.payType);

        click(R.id.form_vip_data_end_sure);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_mydialog_downgrade).performClick();
        AppRun.waitFor(a, FormMain.class);
        assertEquals(RP.Data.USERTYPE_FREE, RP.Data.user.payType);
    }

    /** A trial whose days are over, nothing bought: the home screen sends the user to the plan choice. */
    @Test public void endedTrialGoesToThePlanChoice() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.Uid = "u1";
        Map<String, Object> plan = new HashMap<String, Object>();
        // The registration time lies one day beyond the trial length. With 7 trial days it is now
        // minus 8 × 86400000 ms, so the trial is over and the unlock leads to FormCalendarSure
        // while payType is still trial.
        plan.put("regTime", System.currentTimeMillis() - (dm.get_trial_days() + 1) * 86400000L);
        dm.setUserHeaderValues(plan);
        idle();
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        type("1234");
        AppRun.waitFor(a, FormCalendarSure.class);
        assertEquals(RP.Data.USERTYPE_TRIAL, RP.Data.user.payType);
    }

    static int mails(String email) throws Exception {
        File[] out = new File(LocalServer.start(), "outbox").listFiles();
        int n = 0;
        // The stub server writes one file per mail whose name ends with "-" plus the address plus
        // ".txt". A missing outbox directory makes listFiles return null, which counts as 0.
        for (File f : out == null ? new File[0] : out) if (f.getName().endsWith("-" + email + ".txt")) n++;
        return n;
    }

    /** The code of the mail that arrives after `before` mails to the address. */
    static String newCode(final String email, final int before) throws Exception {
        until("a code mailed to " + email, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mails(email) > before && LocalServer.code(email).matches("\\d{6}");   // written, not just created
            }
        });
        return LocalServer.code(email);
    }

    static String wrong(String code) {
        // Always returns a six-digit code that differs from the real one: "000000" gives "111111",
        // and any other code gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    void enter(int id, String text) {
        ((TextView) form().getView().findViewById(id)).setText(text);
    }

    @Test public void albumPasswordsAreClearedWithTheMailedCode() throws Exception {
        openMe();
        // Every album gets password "1111", so the locked count matches the album count before the
        // unlock. At least two albums are required for the check to mean anything.
        for (String id : albums()) DatabaseManager.getInstance().updateAlbumPwd(id, "1111");
        idle();
        final int all = albums().size();
        assertTrue(all >= 2);
        assertEquals(all, lockedAlbums());
        // The mail count is taken before the button that triggers the mail, so newCode waits for
        // the code from this flow.
        int before = mails(EMAIL);
        click(R.id.form_me_other_settings);
        click(R.id.btn_albums_unlock);
        AppRun.waitFor(a, FormVerifyCode.class);
        String code = newCode(EMAIL, before);

        // A wrong code leaves the verify form current and every album still locked. Only the real
        // code clears the passwords and returns to the Me page.
        enter(R.id.edit_email_checkcode, wrong(code));
        click(R.id.btn_verify_email);
        until("wrong code refused", new Callable<Boolean>() {
            public Boolean call() {
                return str(R.string.verifycode_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(form() instanceof FormVerifyCode);
        assertEquals(all, lockedAlbums());

        enter(R.id.edit_email_checkcode, code);
        click(R.id.btn_verify_email);
        until("unlocked", new Callable<Boolean>() {
            public Boolean call() {
                return str(R.string.form_me_unlock_albums).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(form() instanceof FormMe);
        assertEquals(0, lockedAlbums());
    }

    /** Ids of the user's albums, read once from the database. */
    static List<String> albums() {
        return readAlbums(false);
    }

    /** Albums of the user that have a password. */
    static int lockedAlbums() {
        return readAlbums(true).size();
    }

    /**
     * Reads the album header node once. With locked true it keeps only children that have a "pwd"
     * child; with false it keeps all ids. The idle() is relied on to have delivered the listener's
     * callback, since the list is returned as soon as it ends.
     */
    static List<String> readAlbums(final boolean locked) {
        final List<String> ids = new ArrayList<String>();
        DatabaseManager.getInstance().getAlbumsHeaderNode().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot album : snapshot.getChildren()) {
                    if (!locked || album.child("pwd").exists()) ids.add(album.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return ids;
    }

    @Test public void emailIsVerifiedThenChanged() throws Exception {
        openMe();
        assertFalse(RP.Data.user.emailVerified);
        click(R.id.form_me_other_settings);
        click(R.id.btn_my_email);
        AppRun.waitFor(a, FormVerifityEmail.class);
        // Counted before the send tap so that newCode waits for this verification mail.
        int before = mails(EMAIL);
        click(R.id.form_validate_email_send_code_txt);
        enter(R.id.form_validate_emial_check_code, newCode(EMAIL, before));
        click(R.id.form_validate_email_btn);
        AppRun.waitFor(a, FormMe.class);
        assertTrue(RP.Data.user.emailVerified);

        click(R.id.btn_my_email);
        AppRun.waitFor(a, FormMeUpdateEmail.class);
        click(R.id.form_me_update_email_change);
        AppRun.waitFor(a, FormMeUpdateEmailVerify.class);
        // The address has no "@", so the send is refused with the register-by-email toast and no
        // mail goes out.
        enter(R.id.form_me_update_email_verify_edit_email, "anna.k.example.org");
        click(R.id.form_me_update_email_verify_code_send);
        until("no @, refused", () -> str(R.string.form_login_register_by_email_toast).equals(ShadowToast.getTextOfLatestToast()));
        final String next = "anna.k@example.org";
        enter(R.id.form_me_update_email_verify_edit_email, next);
        // The count is taken for the new address, because the code is mailed there and not to the
        // current one.
        before = mails(next);
        click(R.id.form_me_update_email_verify_code_send);
        String code = newCode(next, before);
        enter(R.id.form_me_update_email_verify_edit_checkcode, wrong(code));
        click(R.id.form_me_update_email_verify_btn);
        until("wrong code refused", new Callable<Boolean>() {
            public Boolean call() {
                return str(R.string.verifycode_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the wrong code the stored address is still the old one.
        assertEquals(EMAIL, RP.Data.user.email);
        enter(R.id.form_me_update_email_verify_edit_checkcode, code);
        click(R.id.form_me_update_email_verify_btn);
        until("e-mail changed", new Callable<Boolean>() {
            public Boolean call() {
                return next.equals(RP.Data.user.email);
            }
        });
        until("the flow's last step", () -> str(R.string.email_verifity_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(next, prefs().getString("email", null));
    }
}
