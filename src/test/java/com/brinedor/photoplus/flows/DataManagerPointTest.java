/*
 * Runs a three-step flow on the DatabaseManager singleton for user u2: createAlbum, the e-mail
 * write through the method named udpateEmail, and deleteAllCloudFiles for an uploaded file.
 * Results go to "#" variables, which are read through FlowBox.getGlobalValue rather than from the
 * box. Single-value listeners then read back the stored e-mail and the first album's name.
 */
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;

@RunWith(RobolectricTestRunner.class)
public class DataManagerPointTest {
    @Test
    public void flowCreatesAnAlbumAndWaitsForTheEmailWrite() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        // The flow steps and the reads below use the same singleton, so they share this user id.
        dm.Uid = "u2";
        FlowBox box = FlowFactory.parse(null, "flow REQ_NONE\n: DataManagerPoint\n    method = createAlbum\n"
                + "    args = $value[0]\n    result = #album\n: DataManagerPoint\n    method = udpateEmail\n"
                + "    args = $value[1]\n    result = #emailSaved\n: DataManagerPoint\n    method = deleteAllCloudFiles\n"
                + "    args = $value[2]\n    result = #cloudDeleted\n");
        File shot = File.createTempFile("shot", ".jpg");
        // A file named m1 is uploaded and waited on first, so deleteAllCloudFiles has something to
        // remove.
        UploadTask upload = dm.getCurrentUserStorageRoot().child("m1").putFile(Uri.fromFile(shot));
        while (!upload.isComplete()) Thread.sleep(10);
        box.execute(new String[]{"Trip", "a@b.example", "m1"});
        // the flow runs on its own thread; the write's task reports on the main thread
        for (int i = 0; i < 200 && FlowBox.getGlobalValue("#cloudDeleted") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The e-mail step stores the integer 1, while the delete step stores Boolean true.
        assertEquals(1, FlowBox.getGlobalValue("#emailSaved"));
        assertEquals(true, FlowBox.getGlobalValue("#cloudDeleted"));
        final Object[] stored = new Object[2];
        dm.getUserHeaderNode().child("email").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                stored[0] = s.getValue(String.class);
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        dm.getAlbumsHeaderNode().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                // Only the first album child is read, and it is expected to be the Trip album just
                // created.
                stored[1] = s.getChildren().iterator().next().child("name").getValue(String.class);
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        // The listeners report on the main looper, so it is idled once before the array is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a@b.example", stored[0]);
        assertEquals("Trip", stored[1]);
    }
}
