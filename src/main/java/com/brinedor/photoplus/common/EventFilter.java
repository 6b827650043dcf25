/*
 * Hooks side effects onto app events: only REP_BUY_SUCCESS does anything, logging a Facebook app
 * event named buysuccess, and other events pass through untouched.
 */
package com.brinedor.photoplus.common;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.YMApplication;

import com.facebook.appevents.AppEventsLogger;

public class EventFilter {



    public static void filter(Event e,Object obj)
    {

        switch (e)
        {
            case REP_BUY_SUCCESS:
            {
                try {
                    AppEventsLogger.newLogger(YMApplication.getInstance()).logEvent("buysuccess");
                }catch (Exception ex)
                {
                    // A logging failure is reported to Crashlytics and swallowed, so it never
                    // reaches the caller.
                    Crashlytics.logException(ex);
                }
                break;
            }
            default:break;
        }

    }

}
