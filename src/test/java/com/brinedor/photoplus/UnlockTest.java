/*
 * Tests unlocking for a registered user, using helpers shared with AccountTest and AppRun.
 * registered creates an account and stores the register flag, uid, email, PIN 1234 and any extra
 * key-value settings before launch, and every test begins from AccountTest.freshProcess. The cases
 * cover a wrong PIN, a fake PIN opening the decoy, the intruder photo path, locking when the
 * activity stops, and resetting a forgotten PIN with a code read from the local server's mail
 * outbox.
 */
package com.brinedor.photoplus;

import static com.brinedor.photoplus.AccountTest.click;
import static com.brinedor.photoplus.AccountTest.pin;
import static com.brinedor.photoplus.AccountTest.prefs;
import static com.brinedor.photoplus.AccountTest.type;
import static com.brinedor.photoplus.AppRun.until;
import static com.brinedor.photoplus.AccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.forms.FormLoginVerifyEmail;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormPinStep1;
import com.brinedor.photoplus.forms.FormPinStep2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.LocalServer;

/** Unlocking (issue 9): the PIN pad, the lock on leaving the app and a forgotten PIN, for a registered user. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Before public void start() throws Exception {
        AccountTest.freshProcess();
    }

    /**
     * settings come in key, value pairs, for example ("mockpin", "5678") gives one extra
     * putString. An odd count throws on settings[i + 1].
     */
    static void registered(String email, String... settings) throws Exception {
        String uid = AccountTest.account(email, "secret9");
        android.content.SharedPreferences.Editor e = prefs().edit()
                .putString("isregister", "1").putString("uid", uid).putString("email", email).putString("pin", "1234");
        for (int i = 0; i < settings.length; i += 2) e.putString(settings[i], settings[i + 1]);
        e.commit();
    }

    /**
     * 9999 matches neither the real PIN 1234 nor the fake 5678 used here. The wait ends only when
     * the pad is cleared and the forgot-PIN link shows.
     */
    static void wrongPin(final ActController a) throws Exception {
        pin(a, "9999");
        until("the pad cleared, forgot-PIN shown", new Callable<Boolean>() {
            public Boolean call() {
                return view(a, R.id.form_pin_forgetpsd).getVisibility() == View.VISIBLE
                        && ((TextView) view(a, R.id.password)).getText().length() == 0;
            }
        });
    }

    @Test public void thePinOpensTheVaultAWrongOneIsRefusedAndTheFakeOneOpensTheDecoy() throws Exception {
        registered("eve@example.com", "mockpin", "5678");
        ActController a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        wrongPin(a);
        AppRun.shot(a, "pin-wrong");
        // A refused PIN keeps the PIN form current.
        assertTrue(a.form_manager.getCurrentForm() instanceof FormPin);
        pin(a, "5678");
        AppRun.waitFor(a, FormMain.class);
        // The fake PIN marks the session with "1" in the #isMockUser global.
        assertEquals("1", FlowBox.getGlobalValue("#isMockUser"));

        // After a fresh process the real PIN leaves #isMockUser unset. The stack holds only
        // FormMain, so the PIN form is not left beneath it.
        AccountTest.freshProcess();
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        pin(a, "1234");
        AppRun.waitFor(a, FormMain.class);
        assertNull(FlowBox.getGlobalValue("#isMockUser"));
        assertEquals(1, a.form_manager.getStack().size());
    }

    @Test public void withTheAlarmOnAWrongPinGetsAPathForTheIntruderPhoto() throws Exception {
        registered("gus@example.com", "s_alarm", "1");
        final ActController a = AppRun.launch();
        final Form pad = AppRun.waitFor(a, FormPin.class);
        // save_path is private to FormPin, so it is read by reflection; the test waits until a
        // wrong PIN has set it.
        final Field path = FormPin.class.getDeclaredField("save_path");
        path.setAccessible(true);
        pin(a, "9999");
        until("a photo path", new Callable<Boolean>() {
            public Boolean call() throws Exception { return path.get(pad) != null; }
        });
        File shot = new File((String) path.get(pad));
        // The photo goes into an "alarm" folder under the private file path, named as digits plus
        // ".png", and that folder already exists.
        assertEquals(new File(RP.Local.filepath_private, "alarm"), shot.getParentFile());
        assertTrue(shot.getName().matches("\\d+\\.png"));
        assertTrue(shot.getParentFile().isDirectory());
    }

    @Test public void leavingTheAppLocksItAndThePinLeadsBackToTheSameScreen() throws Exception {
        registered("hal@example.com");
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        AppRun.lastLaunch = System.currentTimeMillis();
        // The activity is built by hand from the launch intent so the test can drive pause, stop
        // and restart itself.
        ActivityController<ActController> c = Robolectric.buildActivity(ActController.class, launcher).setup();
        ActController a = c.get();
        AppRun.waitFor(a, FormPin.class);
        pin(a, "1234");
        Form home = AppRun.waitFor(a, FormMain.class);

        // Pausing shows the message panel over the content; stopping goes back to the PIN form.
        c.pause();
        assertEquals(View.VISIBLE, a.msgpanel.getVisibility());
        c.stop();
        AppRun.waitFor(a, FormPin.class);
        c.restart().start().resume();
        // On resume the panel is hidden again.
        assertEquals(View.GONE, a.msgpanel.getVisibility());
        pin(a, "1234");
        // The PIN returns to the same FormMain instance as before, with no second form stacked.
        assertSame(home, AppRun.waitFor(a, FormMain.class));
        assertEquals(1, a.form_manager.getStack().size());
    }

    @Test public void aForgottenPinIsResetThroughTheMailedCode() throws Exception {
        registered("fay@example.com");
        final ActController a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        wrongPin(a);
        click(a, R.id.form_pin_forgetpsd);
        AppRun.waitFor(a, FormLoginVerifyEmail.class);
        // The local server's outbox folder receives one file per mail, and the file name includes
        // the recipient address.
        final File outbox = new File(LocalServer.start(), "outbox");
        until("the mailed code", new Callable<Boolean>() {
            public Boolean call() { return outbox.list() != null && String.join(",", outbox.list()).contains("fay@example.com"); }
        });
        // Waits until the whole code can be read as six digits before using it.
        until("the whole mail", () -> LocalServer.code("fay@example.com").matches("\\d{6}"));
        String code = LocalServer.code("fay@example.com");
        // Picks a code that differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        type(a, R.id.form_login_verify_email_checkcode, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.form_login_verify_email__btn);
        AccountTest.toast("Wrong verification code");
        type(a, R.id.form_login_verify_email_checkcode, code);
        click(a, R.id.form_login_verify_email__btn);
        // A right code leads to entering the new PIN twice, which is then stored and works after a
        // fresh process.
        AppRun.waitFor(a, FormPinStep1.class);
        pin(a, "4321");
        AppRun.waitFor(a, FormPinStep2.class);
        pin(a, "4321");
        AppRun.waitFor(a, FormMain.class);
        assertEquals("4321", prefs().getString("pin", null));

        AccountTest.freshProcess();
        ActController b = AppRun.launch();
        AppRun.waitFor(b, FormPin.class);
        pin(b, "4321");
        AppRun.waitFor(b, FormMain.class);
    }
}
