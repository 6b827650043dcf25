/*
 * Checks that Https.sendFeedback sends a feedback text to the server started by
 * LocalServer.start() and reports the HTTP status through its callback. It also checks that the
 * server saves the text as a JSON file in the feedback folder of its data directory.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsTest {

    @Test
    public void feedbackIsStored() throws Exception {
        File data = LocalServer.start();
        // The callback may run on another thread, so the status goes through a one-slot array, and
        // the latch makes the test wait up to ten seconds for it.
        final Object[] status = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        Https.sendFeedback(RuntimeEnvironment.getApplication(), "The album won't open", new ObjectCallBack<Integer, String, Boolean>() {
            @Override public void onCallBack(Integer code, String body) { status[0] = code; done.countDown(); }
            @Override public Boolean isOK() { return null; }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(200, status[0]);
        String stored = "";
        // The text field of every stored feedback file is read and joined line by line, so the
        // check passes whatever the number and order of files.
        for (File f : new File(data, "feedback").listFiles()) {
            stored += new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getString("text") + "\n";
        }
        // The stored text has something before a colon, so only the colon, the message and the
        // line end are matched. The joined texts serve as the failure message.
        assertTrue(stored, stored.contains(":The album won't open\n"));
    }
}
