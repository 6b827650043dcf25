/*
 * Drives the first-run account screens end to end under Robolectric. Each test starts from a
 * cleared process, launches the app, clicks real views of whichever form is current and polls
 * through AppRun until the form manager shows the expected form. It then checks toasts, dialogs,
 * the stored preferences and the signed-in user's database header. Accounts that must already
 * exist are created through the sign-in service and DatabaseManager, then a fresh process drops
 * everything the app held in memory.
 */
package com.brinedor.photoplus;

import static com.brinedor.photoplus.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormCalendarSure;
import com.brinedor.photoplus.forms.FormGuide;
import com.brinedor.photoplus.forms.FormLoginBindEmail;
import com.brinedor.photoplus.forms.FormLoginByEmail;
import com.brinedor.photoplus.forms.FormLoginGuide;
import com.brinedor.photoplus.forms.FormLoginRegisterByEmail;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormPinStep1;
import com.brinedor.photoplus.forms.FormPinStep2;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.MUser;
import com.brinedor.photoplus.view.PopLoadding;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v7.app.AlertDialog;
import stubserver.LocalServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/** First run (issue 8): the guide, an account by e-mail, the PIN set-up and the plan choice, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A digit indexes this array to find its keypad button, so the order btn0 to btn9 must stay
     * aligned with the digits 0 to 9.
     */
    static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /** A new process: AppRun's, the sign-in service's listeners too; the stub server up before RP.Url is read. */
    static void freshProcess() throws Exception {
        LocalServer.start();
        AppRun.freshProcess();
        // Sets FirebaseAuth's private static field named instance to null by reflection, as AppRun
        // does for the two database singletons, so whatever the previous test left in that field
        // does not reach the next one.
        Field f = FirebaseAuth.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before public void start() throws Exception {
        freshProcess();
    }

    /**
     * Runs only the tasks already queued on the main looper; flow threads are not waited for,
     * which is why the polling helpers exist.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only inside the current form's view, so an id from a form that has just been replaced
     * fails the assertNotNull instead of returning an old view.
     */
    static View view(ActController a, int id) {
        View v = a.form_manager.getCurrentForm().getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    static void click(ActController a, int id) {
        // Idling after the click lets handlers posted by the click run before the next step checks
        // anything.
        view(a, id).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no click or idle; the form reads it later, when its button is
     * clicked.
     */
    static void type(ActController a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    static void pin(ActController a, String digits) {
        // Each character must be 0 to 9: c - '0' indexes KEYS, so '7' presses R.id.btn7, and any
        // other character falls outside the array and throws.
        for (char c : digits.toCharArray()) click(a, KEYS[c - '0']);
    }

    static void toast(final String text) throws Exception {
        // Only the latest toast is compared, so a toast left from an earlier step would also
        // satisfy this check if nothing was shown after it.
        until("toast " + text, new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    static SharedPreferences prefs() {
        return UserData.getPreference(RuntimeEnvironment.getApplication());
    }

    /** A value of the signed-in user's header in the database. */
    static Object header(final String key) {
        // A one-element array lets the anonymous listener hand the value back; if the snapshot has
        // not arrived by the single idle, the method returns null.
        final Object[] v = new Object[1];
        DatabaseManager.getInstance().getUserHeaderNode().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.child(key).getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return v[0];
    }

    /** An account made earlier (on another phone): sign-in account and database tree; returns its uid. */
    static String account(String email, String pwd) throws Exception {
        // getResult() is read without waiting, which works only if the create task has already
        // completed.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, pwd).getResult().getUser().getUid();
        final boolean[] done = new boolean[1];
        // The listener sets done only on ErrorType.NONE, so a failed sign-up ends in until's
        // "never: account" error after its polling runs out.
        DatabaseManager.getInstance().signUpWithEmail(uid, email, false, new DatabaseManager.Listener() {
            public void block(DatabaseManager.ErrorType t) { done[0] = t == DatabaseManager.ErrorType.NONE; }
        });
        until("account", new Callable<Boolean>() { public Boolean call() { return done[0]; } });
        // Signing out and then clearing the process leave the account only in the sign-in service
        // and the database, so the app launched next starts with no session.
        FirebaseAuth.getInstance().signOut();
        freshProcess();
        return uid;
    }

    /** From the guide through one of its two buttons and the e-mail choice to the e-mail form. */
    static void emailForm(ActController a, int button, Class<? extends Form> form) throws Exception {
        // The button picks the path: btn_signup leads on to the registration form and
        // text_signin_1 to the sign-in form, matching the form class the caller passes.
        AppRun.waitFor(a, FormGuide.class);
        click(a, button);
        AppRun.waitFor(a, FormLoginGuide.class);
        click(a, R.id.form_log_in_guide_email);
        AppRun.waitFor(a, form);
    }

    /**
     * Fills in and submits registration with a matching password pair and without requesting a
     * code, unlike the first test; it is used where the e-mail already belongs to an account.
     */
    static void registerUntilPin(ActController a, String email) throws Exception {
        emailForm(a, R.id.btn_signup, FormLoginRegisterByEmail.class);
        type(a, R.id.edit_email, email);
        type(a, R.id.edit_psd, "secret1");
        type(a, R.id.edit_confirm_psd, "secret1");
        click(a, R.id.form_login_register_by_email_btn);
    }

    @Test public void aNewUserRegistersByEmailSetsAPinAndGoesOnFree() throws Exception {
        final ActController a = AppRun.launch();
        emailForm(a, R.id.btn_signup, FormLoginRegisterByEmail.class);
        type(a, R.id.edit_email, "ann@example.com");
        // This text view requests the mailed code; once its text turns into digits followed by
        // "s", the countdown has started.
        click(a, R.id.form_login_register_txt);
        until("the code's countdown", new Callable<Boolean>() {
            public Boolean call() { return ((TextView) view(a, R.id.form_login_register_txt)).getText().toString().matches("\\d+s"); }
        });
        // The local server keeps the code it would have mailed, so a six-digit value there shows
        // the request reached it.
        assertTrue(LocalServer.code("ann@example.com").matches("\\d{6}"));
        type(a, R.id.edit_psd, "secret1");
        type(a, R.id.edit_confirm_psd, "secret1");
        click(a, R.id.form_login_register_by_email_btn);

        AppRun.waitFor(a, FormPinStep1.class);
        pin(a, "1234");
        AppRun.waitFor(a, FormPinStep2.class);
        // A different second PIN must raise the mismatch toast and clear the field, which leaves
        // FormPinStep2 ready for another entry.
        pin(a, "1243");
        toast("PINs do not match, try again");
        assertEquals("", ((TextView) view(a, R.id.password)).getText().toString());
        pin(a, "1234");

        Form plan = AppRun.waitFor(a, FormCalendarSure.class);
        AppRun.shot(a, "plan");
        click(a, R.id.btn_trail);
        // After a short wait for background work, the trial button must have changed nothing: the
        // same plan form is current and payType in the header is still 0.
        Thread.sleep(200);
        idle();
        assertSame(plan, a.form_manager.getCurrentForm());
        assertEquals(0L, header("payType"));
        click(a, R.id.btn_free);
        // Choosing free opens a dialog, and its downgrade view confirms the choice; only after
        // that is payType 1 both in the header and in RP.Data.user.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_mydialog_downgrade).performClick();
        AppRun.waitFor(a, FormMain.class);
        // A stack size of 1 shows that the registration forms were removed rather than left
        // beneath the home form.
        assertEquals(1, a.form_manager.getStack().size());
        assertEquals(1L, header("payType"));
        assertEquals(1, RP.Data.user.payType);
        assertEquals("1", prefs().getString("isregister", null));
        assertEquals("1234", prefs().getString("pin", null));
        assertEquals("ann@example.com", prefs().getString("email", null));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), prefs().getString("uid", null));

        // A new process that still has the stored preferences must open the PIN pad, not the
        // guide.
        freshProcess();
        AppRun.waitFor(AppRun.launch(), FormPin.class);
    }

    @Test public void anExistingUserLogsInOnANewPhoneAfterTheAppsMessages() throws Exception {
        String uid = account("bob@example.com", "secret2");
        ActController a = AppRun.launch();
        emailForm(a, R.id.text_signin_1, FormLoginByEmail.class);
        // The first click has an empty e-mail field and must raise the invalid-address toast; a
        // wrong password follows, then the right one.
        click(a, R.id.form_login_by_email__btn);
        toast("Please enter a valid email address");
        type(a, R.id.form_login_by_email_edit_email, "bob@example.com");
        type(a, R.id.form_login_by_email_psd, "wrong-secret");
        click(a, R.id.form_login_by_email__btn);
        toast("Wrong password");
        type(a, R.id.form_login_by_email_psd, "secret2");
        click(a, R.id.form_login_by_email__btn);
        AppRun.waitFor(a, FormPinStep1.class);
        pin(a, "2468");
        AppRun.waitFor(a, FormPinStep2.class);
        pin(a, "2468");
        AppRun.waitFor(a, FormMain.class);
        assertEquals(uid, prefs().getString("uid", null));
        assertEquals("2468", prefs().getString("pin", null));
        assertEquals("1", prefs().getString("isregister", null));
        // A plain sign-in leaves payType at 0, whereas the new user's free choice wrote 1.
        assertEquals(0L, header("payType"));
    }

    /**
     * Password reset is checked against existing accounts: an unknown address gets the no-account
     * toast and the account's own address gets the sent-link toast.
     */
    @Test public void aForgottenPasswordIsMailedOnlyForAnAccount() throws Exception {
        account("cy@example.com", "secret3");
        ActController a = AppRun.launch();
        emailForm(a, R.id.text_signin_1, FormLoginByEmail.class);
        type(a, R.id.form_login_by_email_edit_email, "nobody@example.com");
        click(a, R.id.form_login_by_email_forget);
        toast("No account uses this email");
        type(a, R.id.form_login_by_email_edit_email, "cy@example.com");
        click(a, R.id.form_login_by_email_forget);
        toast("We sent a link to reset your password to your email");
    }

    @Test public void theGoogleFacebookAndTwitterButtonsLeaveTheUserOnTheGuide() throws Exception {
        ActController a = AppRun.launch();
        AppRun.waitFor(a, FormGuide.class);
        click(a, R.id.btn_signup);
        Form guide = AppRun.waitFor(a, FormLoginGuide.class);
        click(a, R.id.form_log_in_frame_google);
        // Google must leave no loading popup, Twitter must fail with a toast, and Facebook, after
        // the toasts are cleared, must also leave no popup; the guide form stays the same object
        // throughout.
        assertFalse(PopLoadding.isShowing());
        click(a, R.id.form_log_in_frame_twitter);
        toast("Sign-in failed, please try again");
        ShadowToast.reset();
        click(a, R.id.form_log_in_frame_facebook);
        idle();
        assertFalse(PopLoadding.isShowing());
        assertSame(guide, a.form_manager.getCurrentForm());
    }

    /** A sign-in that brings no e-mail (as FormLoginGuide's listener reports it) binds one before the PIN. */
    @Test public void aSignInWithoutEmailBindsADottedOneBeforeThePin() throws Exception {
        ActController a = AppRun.launch();
        AppRun.waitFor(a, FormGuide.class);
        click(a, R.id.btn_signup);
        AppRun.waitFor(a, FormLoginGuide.class);
        MUser user = new MUser();
        user.Uid = "t1";
        // Sends the third-party success event directly, with a user that has a uid and no e-mail,
        // instead of going through a provider button.
        MessageCenter.sendMessage(Event.REQ_LOGIN_THIRD_SUCCESS, user);
        AppRun.waitFor(a, FormLoginBindEmail.class);
        // Dots and upper case are kept as typed: the assertion below compares this exact string
        // with the e-mail stored on the same MUser object.
        type(a, R.id.form_login_bind_email_email, "anna.berg@mail-box.example.COM");
        click(a, R.id.form_login_bind_email_btn);
        AppRun.waitFor(a, FormPinStep1.class);
        assertEquals("anna.berg@mail-box.example.COM", user.email);
    }

    @Test public void anEmailThatAnAccountUsesIsOfferedForSignIn() throws Exception {
        account("dee@example.com", "secret4");
        ActController a = AppRun.launch();
        // Registering with an address that an account already uses stops short of the PIN set-up,
        // and an AlertDialog offers sign-in instead.
        registerUntilPin(a, "dee@example.com");
        until("the dialog", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof AlertDialog; }
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This email is registered with email and password. Sign in with email?",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Accepting carries the address over into the sign-in form's e-mail field.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(a, FormLoginByEmail.class);
        assertEquals("dee@example.com", ((TextView) view(a, R.id.form_login_by_email_edit_email)).getText().toString());
    }
}
