/*
 * Runs flow scripts parsed by FlowFactory and checks the values that the steps store in the box. A
 * line ": Point" starts a step, indented key = value lines give its method, args and result
 * variables, and $value[i] reads the array passed to execute. A final FlowNone step sets $done,
 * which the tests poll for because execute does not wait for the steps to finish.
 */
package com.brinedor.photoplus.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowFactory;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountPointsTest {
    /** Register, log out, a wrong password and an unknown e-mail refused, log in, log out: the flow points on the auth stand-in. */
    @Test public void registerLogInLogOut() throws Exception {
        FlowBox box = FlowFactory.parse(Robolectric.buildActivity(AppCompatActivity.class).get(), "flow REQ_NONE\n"
                + ": DataManagerPoint\n    method = createUserByEmail\n    args = $value[0],$value[1]\n    result = $reg,$uid\n"
                + ": FBAuth\n    method = loginout\n    args = $value[0]\n    result = $x\n"
                + ": DataManagerPoint\n    method = loginByEmail\n    args = $value[0],$value[2]\n    result = $wrong,$u1\n"
                + ": DataManagerPoint\n    method = loginByEmail\n    args = $value[2],$value[1]\n    result = $unknown,$u2\n"
                + ": DataManagerPoint\n    method = loginByEmail\n    args = $value[0],$value[1]\n    result = $login,$uid2\n"
                + ": FBAuth\n    method = loginout\n    args = $value[0]\n    result = $x\n"
                + ": FlowNone\n    set $done = 1\n");
        // $value[0] is the account e-mail and [1] its password; [2] serves both as the wrong
        // password and as the unknown e-mail.
        box.execute(new String[]{"ann@example.com", "secret1", "bob@example.com"});
        // Up to 500 rounds of 10 ms, each letting the main looper run its queued tasks, until
        // $done appears.
        for (int i = 0; i < 500 && box.getValue("$done") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("1", box.getValue("$reg"));
        assertNotNull(box.getValue("$uid"));
        assertEquals("ERROR_WRONG_PASSWORD", box.getValue("$wrong"));
        // An unknown e-mail yields the integer 500, while the other results checked here are
        // strings.
        assertEquals(500, box.getValue("$unknown"));
        assertEquals("1", box.getValue("$login"));
        // Logging in again must give the same user id that registration returned.
        assertEquals(box.getValue("$uid"), box.getValue("$uid2"));
        // The last loginout step leaves no signed-in user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** UrlOpen shows the page and the flow goes on to its next step. */
    @Test public void urlOpenGoesOn() throws Exception {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).get();
        // Here $value is the single string passed to execute, not an array, and UrlOpen needs a
        // real activity to start the page's intent.
        FlowBox box = FlowFactory.parse(act, "flow REQ_NONE\n: UrlOpen\n    url = $value\n: FlowNone\n    set $done = 1\n");
        box.execute("https://example.com/help");
        for (int i = 0; i < 200 && box.getValue("$done") == null; i++) Thread.sleep(10);
        assertEquals("1", box.getValue("$done"));
        // The started intent's data must be exactly the URL given to the flow.
        assertEquals("https://example.com/help", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
