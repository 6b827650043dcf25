/*
 * Checks the two routes a launch can take from a cleared state. With empty preferences, the splash
 * form comes first and the guide follows; with isregister, uid and pin stored, the PIN pad
 * appears. Each test saves a screenshot of every form it reaches.
 */
package com.brinedor.photoplus;

import static org.junit.Assert.assertTrue;

import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormFlash;
import com.brinedor.photoplus.forms.FormGuide;
import com.brinedor.photoplus.forms.FormPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher entry opens ActController, FormFlash shows, then REQ_DATA_INIT routes.
 * `mvn -B test -Dtest=AppStartTest` also leaves screenshots in target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }

    @Test public void aNewUserSeesTheSplashThenTheGuide() throws Exception {
        ActController a = AppRun.launch();
        assertTrue(a.form_manager.getCurrentForm() instanceof FormFlash);
        AppRun.shot(a, "splash");
        AppRun.waitFor(a, FormGuide.class);
        AppRun.shot(a, "guide");
    }

    @Test public void aRegisteredUserGetsThePinPad() throws Exception {
        // commit() writes synchronously, so the values are in place before the launch reads them;
        // the three keys are the ones AccountTest finds after registration.
        UserData.getPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("isregister", "1").putString("uid", "u1").putString("pin", "1234").commit();
        ActController a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        AppRun.shot(a, "pin");
    }
}
