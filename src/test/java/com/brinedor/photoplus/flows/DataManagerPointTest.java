package com.brinedor.photoplus.flows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowFactory;
import com.brinedor.photoplus.model.DatabaseManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.csp;
import unnamed.csq;
import unnamed.ctd;
import unnamed.cus;

@RunWith(RobolectricTestRunner.class)
public class DataManagerPointTest {
    @Test
    public void flowCreatesAnAlbumAndWaitsForTheEmailWrite() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.Uid = "u2";
        FlowBox box = FlowFactory.parse(null, "flow REQ_NONE\n: DataManagerPoint\n    method = createAlbum\n"
                + "    args = $value[0]\n    result = #album\n: DataManagerPoint\n    method = udpateEmail\n"
                + "    args = $value[1]\n    result = #emailSaved\n: DataManagerPoint\n    method = deleteAllCloudFiles\n"
                + "    args = $value[2]\n    result = #cloudDeleted\n");
        File shot = File.createTempFile("shot", ".jpg");
        cus upload = dm.getCurrentUserStorageRoot().a("m1").a(Uri.fromFile(shot));
        while (!upload.isFinished()) Thread.sleep(10);
        box.execute(new String[]{"Trip", "a@b.example", "m1"});
        // the flow runs on its own thread; the write's task reports on the main thread
        for (int i = 0; i < 200 && FlowBox.getGlobalValue("#cloudDeleted") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, FlowBox.getGlobalValue("#emailSaved"));
        assertEquals(true, FlowBox.getGlobalValue("#cloudDeleted"));
        final Object[] stored = new Object[2];
        dm.getUserHeaderNode().a("email").b(new ctd() {
            public void onDataChange(csp s) {
                stored[0] = s.a(String.class);
            }

            public void onCancelled(csq e) {
            }
        });
        dm.getAlbumsHeaderNode().b(new ctd() {
            public void onDataChange(csp s) {
                stored[1] = s.f().iterator().next().a("name").a(String.class);
            }

            public void onCancelled(csq e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a@b.example", stored[0]);
        assertEquals("Trip", stored[1]);
    }
}
