/*
 * Copies a generated JPEG into the vault through FileCopyUtils in two batches queued back to back,
 * each with its own listener and uid. It waits on the main looper for both batches to report done,
 * then checks that a stored file cannot be decoded until it is decrypted in place with its own
 * batch's uid.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCopyUtilsTest {
    /**
     * A photo copied into the vault is written there (cropped), then encrypted with the uid; a
     * batch queued behind it reports to its own listener and uses its own uid.
     */
    @Test public void aCopiedPhotoIsStoredEncrypted() throws Exception {
        UIUtil.width = 300;
        DatabaseManager.getInstance().Uid = "u2";
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // A 40 by 30 solid-colour bitmap saved as JPEG at quality 90 is the source for both
        // copies.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff00ff00);
        try (FileOutputStream o = new FileOutputStream(src)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        FileInfo f = FileInfo.fromFile(src.getPath(), "f1");
        List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        // The first batch encrypts with u2, the second with u3; the assertions below decrypt each
        // file with its own uid.
        FileCopyUtils.instance().copyFiles(Collections.singletonList(f), "u2", reportTo(reports));
        // A second batch started while the first runs keeps its own listener and uid.
        FileInfo f2 = FileInfo.fromFile(src.getPath(), "f2");
        List<String> reports2 = Collections.synchronizedList(new ArrayList<String>());
        FileCopyUtils.instance().copyFiles(Collections.singletonList(f2), "u3", reportTo(reports2));
        // Up to 400 rounds of 20 ms, about 8 seconds. The main looper is idled each round so
        // listener callbacks posted to it run, and the loop stops once both lists hold "done".
        for (int i = 0; i < 400 && !(reports.contains("done") && reports2.contains("done")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Each listener saw exactly one "ok" then "done": no "failed" and nothing from the other
        // batch.
        assertEquals("[ok, done]", reports.toString());
        assertEquals("[ok, done]", reports2.toString());
        File stored2 = new File(RP.Local.getLocalFilePath(f2));
        assertTrue(FileEnDecrypt.decryptVideo(stored2.getPath(), "u3"));
        assertNotNull(BitmapFactory.decodeFile(stored2.getPath()));
        File stored = new File(RP.Local.getLocalFilePath(f));
        // Before decryption the stored bytes do not decode as an image, so the copy really is
        // encrypted.
        assertEquals(null, BitmapFactory.decodeFile(stored.getPath()));
        assertTrue(FileEnDecrypt.decryptVideo(stored.getPath(), "u2"));
        Bitmap back = BitmapFactory.decodeFile(stored.getPath());
        assertNotNull(back);
        // Once decrypted, the image still has the source's width of 40.
        assertEquals(40, back.getWidth());
    }

    /** A listener that writes "ok", "failed" and "done" into the list as they come. */
    static FileCopyUtils.FileCopyListener reportTo(final List<String> reports) {
        // The callbacks add to the list they were given; callers pass synchronized lists because
        // the test thread reads them while the copy runs.
        return new FileCopyUtils.FileCopyListener() {
            public void fileCopySucceed(FileInfo info) {
                reports.add("ok");
            }

            public void fileCopyCompleted(ArrayList<FileInfo> paths) {
                reports.add("done");
            }

            public void fileCopyFailed() {
                reports.add("failed");
            }
        };
    }
}
