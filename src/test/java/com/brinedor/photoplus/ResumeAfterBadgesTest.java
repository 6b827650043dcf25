/*
 * Checks what onResume does once the app has been launched, paused and resumed, both for a new
 * user and for a registered one whose "badge_times" preference is 5. Each launch builds the
 * launcher activity, waits for the expected first form, and asserts the activity is back in its
 * normal live state. The started-service list is cleared between the two launches. This leaves
 * only the services started by the second launch to check: exactly one, ChangeIconService.
 */
package com.brinedor.photoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormGuide;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.service.ChangeIconService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** onResume: PhotoPlusService is not started after five badges, and the activity is live again. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAfterBadgesTest {
    @Before public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }

    /** Launches, goes to the background and back; returns the activity. */
    ActController launchPauseResume(Class<? extends Form> form) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppRun.lastLaunch = System.currentTimeMillis();
        ActivityController<ActController> c = Robolectric.buildActivity(ActController.class,
                ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())).setup();
        AppRun.waitFor(c.get(), form);
        c.pause().resume();
        // After pause then resume, the live state must be back to the normal state.
        assertEquals(c.get().state_normal, c.get().m_live_state);
        return c.get();
    }

    @Test public void afterFiveBadgesNoServiceAndTheAppStaysLive() throws Exception {
        launchPauseResume(FormGuide.class);

        Context ctx = RuntimeEnvironment.getApplication();
        // Services started by the first launch are dropped so the assertions below see only what
        // the registered-user launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        UserData.getPreference(ctx).edit().putString("isregister", "1").putString("uid", "u1")
                .putString("pin", "1234").putInt("badge_times", 5).commit();
        launchPauseResume(FormPin.class);
        assertEquals(ChangeIconService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A null next service shows that ChangeIconService was the only service started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
