package com.brinedor.photoplus.forms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedor.photoplus.ActController;
import com.brinedor.photoplus.AppRun;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A registered user's vault opened from the app's start, and what a user does on its screens. */
class Vault {
    static final String UID = "u1";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper (flows run on their own threads) until the condition holds. */
    static void until(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("never: " + what);
    }

    /**
     * Registered user (account tree as sign-up leaves it, prefs isregister/uid/pin), app started
     * from its launcher entry up to the PIN pad, then FORM_MAIN as the code sends it after an
     * unlock (REQ_PIN_VERIFY is not this job's flow). Returns once the album grid is built.
     */
    static ActController home() throws Exception {
        start();
        return open();
    }

    static void start() throws Exception {
        AppRun.freshProcess();
        UserData.getPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("isregister", "1").putString("uid", UID).putString("pin", "1234").commit();
        DatabaseManager.getInstance().signUpWithEmail(UID, "u1@example.com", false, new DatabaseManager.Listener() {
            @Override
            public void block(DatabaseManager.ErrorType e) {
            }
        });
        idle();
    }

    static ActController open() throws Exception {
        ActController a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        MessageCenter.sendMessage(Event.FORM_MAIN);
        final FormMain m = (FormMain) AppRun.waitFor(a, FormMain.class);
        until("album grid", () -> m.recyclerView.getAdapter() != null && m.recyclerView.getAdapter().getItemCount() >= 4);
        return a;
    }

    static void layout(ActController a) {
        idle();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2400);
    }

    /** Names and counts shown by the grid's tiles, e.g. "Photos 0 items". */
    static List<String> tiles(ActController a, RecyclerView grid) {
        layout(a);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View t = grid.getChildAt(i);
            TextView count = (TextView) t.findViewById(R.id.text_count);
            shown.add(((TextView) t.findViewById(R.id.text_album_name)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
        }
        return shown;
    }

    /** The grid tile showing the name. */
    static View tile(ActController a, RecyclerView grid, String name) {
        layout(a);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View t = grid.getChildAt(i);
            if (name.contentEquals(((TextView) t.findViewById(R.id.text_album_name)).getText())) return t;
        }
        throw new AssertionError("no tile " + name + " in " + tiles(a, grid));
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the open dialog's input (when it has one) and presses OK. */
    static void ok(String text) {
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        if (text != null) ((EditText) d.findViewById(R.id.edit_input)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static AlbumInfo album(String name) {
        for (AlbumInfo i : albums()) if (name.equals(i.name)) return i;
        return null;
    }

    /** The user's albums as stored (one read of the albums header). */
    static List<AlbumInfo> albums() {
        final List<AlbumInfo> out = new ArrayList<>();
        DatabaseManager.getInstance().getAlbumsHeaderNode().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                for (DataSnapshot c : s.getChildren()) {
                    AlbumInfo i = c.getValue(AlbumInfo.class);
                    i.Id = c.getKey();
                    out.add(i);
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return out;
    }

    /** Ids of the files stored in the album. */
    static List<String> filesOf(String albumId) {
        final List<String> ids = new ArrayList<>();
        DatabaseManager.getInstance().getAlbumFilesNode(albumId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                for (DataSnapshot f : s.getChildren()) ids.add(f.getKey());
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return ids;
    }

    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    /**
     * A file recorded as the import does: its content and a thumbnail encrypted with the uid at
     * the user's paths, then DatabaseManager.importFile. type "jpg" or "mp4".
     */
    static FileInfo imported(String albumId, String type, byte[] plain) throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        FileInfo f = new FileInfo();
        f.Id = dm.getAllFilesNode().push().getKey();
        f.type = type;
        f.name = f.Id + "." + type;
        f.albumId = albumId;
        f.size = plain.length / 1024 + 1;
        f.createTime = System.currentTimeMillis();
        File local = new File(RP.Local.getLocalFilePath(f));
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), FileEnDecrypt.encryptByte(plain, UID));
        Files.write(new File(RP.Local.getLocalThumbFilePath(f)).toPath(), FileEnDecrypt.encryptByte(jpeg(0xff888888), UID));
        dm.importFile(f);
        idle();
        return f;
    }
}
