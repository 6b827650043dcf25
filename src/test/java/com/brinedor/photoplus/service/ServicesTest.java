/*
 * Tests two services driven by app events: a boot broadcast starts PhotoPlusService, whose badge
 * check fires at most once a day and five times in all, and launching the app with a pending icon
 * name starts ChangeIconService, which swaps the enabled launcher aliases. setUp resets the
 * process and shares one preferences object, through which checkAfter moves the stored badge time
 * back to simulate elapsed hours.
 */
package com.brinedor.photoplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinedor.photoplus.AppRun;
import com.brinedor.photoplus.flows.UserData;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J42 (the boot badge reminder) and the launcher-icon switch that ChangeIconService applies. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    Application app;
    SharedPreferences prefs;

    @Before public void setUp() throws Exception {
        AppRun.freshProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = UserData.getPreference(app);
    }

    /**
     * Runs what the service's hourly timer runs, the given hours later: the service compares the
     * wall clock with its stored last badge time, so that time is moved back by as much.
     */
    int checkAfter(PhotoPlusService s, double hours) throws Exception {
        String last = "badge_last_time";
        // Moves the stored last time back by the given hours in milliseconds, from 0 when unset;
        // for example, 23.9 hours is 86,040,000 ms, and a further 0.2 makes 24.1 hours since the
        // last badge.
        prefs.edit().putLong(last, prefs.getLong(last, 0) - (long) (hours * 3600 * 1000)).commit();
        // checkBadge is private, so it is invoked by reflection on the service instance.
        Method check = PhotoPlusService.class.getDeclaredMethod("checkBadge");
        check.setAccessible(true);
        check.invoke(s);
        // Each badge writes one BadgeHelper log entry, so the log count must equal the stored
        // badge_times.
        assertEquals(prefs.getInt(PhotoPlusService.badge_times, 0), ShadowLog.getLogsForTag("BadgeHelper").size());
        return prefs.getInt(PhotoPlusService.badge_times, 0);
    }

    @Test public void bootStartsTheBadgeServiceWhichBadgesOnceADayFiveTimes() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhotoPlusService.class.getName(), started.getComponent().getClassName());
        // Starting the command creates the timer; cancelling it leaves the badge checks driven
        // only by checkAfter.
        PhotoPlusService s = Robolectric.buildService(PhotoPlusService.class, started).create().startCommand(0, 1).get();
        assertNotNull(s.timer);
        s.timer.cancel();

        // 23.9 hours after start is still within the first day, so nothing is badged yet.
        assertEquals(0, checkAfter(s, 23.9));          // the first day counts from the service's start
        for (int day = 1; day <= 5; day++) {
            // 0.2 more hours brings the gap to 24.1, past a day, so the count rises by one.
            assertEquals(day, checkAfter(s, 0.2));      // a day and a bit since the last badge
            assertEquals(day, checkAfter(s, 23.9));     // not twice within a day
        }
        // Even 48 hours later there is no sixth badge.
        assertEquals(5, checkAfter(s, 48));             // five in all
        // A service that is created but never started has no timer.
        assertNull(Robolectric.buildService(PhotoPlusService.class).create().get().timer);
    }

    @Test public void theAppsStartAppliesAPendingIconSwitch() throws Exception {
        // A switch is pending from the default alias to the toolbox alias.
        prefs.edit().putString("nowIconName", "default").putString("changeToName", "toolbox").commit();
        AppRun.launch();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChangeIconService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ChangeIconService.class, started).create().startCommand(0, 1);

        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(pkg, "com.brinedor.photoplus.default")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(pkg, "com.brinedor.photoplus.toolbox")));
        // The package's launch intent now resolves to the toolbox alias.
        assertEquals("com.brinedor.photoplus.toolbox", pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
        assertEquals("default", prefs.getString("nowIconName", null));
        assertEquals("default", prefs.getString("changeToName", null));
    }
}
