package com.brinedor.photoplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.UserInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;

/** Runs the app under Robolectric as a user would: launch, wait for a form, look at the screen. */
public class AppRun {

    /** Clears what the app keeps in static fields, as a new process would. */
    public static void freshProcess() throws Exception {
        // The old process's timers (FormFlash's fires 2 s after a launch) and flow threads may still
        // send events: let them find no one.
        MessageCenter.unregister();
        Thread.sleep(Math.max(300, lastLaunch + 2100 - System.currentTimeMillis()));
        for (String name : new String[]{"boxes", "globals"}) {
            Field f = FlowBox.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        Field db = FirebaseDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Field dm = DatabaseManager.class.getDeclaredField("instance");
        dm.setAccessible(true);
        dm.set(null, null);
        RP.Data.user = new UserInfo();
        RP.FB.albums.clear();
    }

    static long lastLaunch;

    /** Starts the app as the launcher would, from its MAIN/LAUNCHER entry. */
    public static ActController launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals("com.brinedor.photoplus.default", intent.getComponent().getClassName());
        lastLaunch = System.currentTimeMillis();
        return Robolectric.buildActivity(ActController.class, intent).setup().get();
    }

    /** Runs the main looper (flows run on their own threads) until the condition holds. */
    public static void until(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("never: " + what);
    }

    /** Runs the main looper until the current form is of the given class. */
    public static Form waitFor(ActController a, Class<? extends Form> cls) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Form f = a.form_manager.getCurrentForm();
            if (cls.isInstance(f)) return f;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + cls.getSimpleName() + ", current: " + a.form_manager.getCurrentForm());
    }

    public static void shot(ActController a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

}
