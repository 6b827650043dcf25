/*
 * Exercises cloud sync from a real launch. registered writes an account and its sync settings into
 * the database and the preferences, then simulates a restart. home launches to the PIN pad, wraps
 * the activity's event handler so every event handled on the main thread is recorded, and jumps to
 * the home form. record creates an encrypted vault file with a thumbnail and registers it in the
 * database. cloud maps names into the storage folder under filesDir, and uploaded and synced read
 * both that folder and the isSynced flag. The tests vary the network type, the settings and the
 * quota, then assert on files, flags, events and the UI.
 */
package com.brinedor.photoplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.IToDo;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormAlbum;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormMe;
import com.brinedor.photoplus.forms.FormPicPreview;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.UserInfo;
import com.brinedor.photoplus.view.PopSyncing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import unnamed.cuc;
import com.google.firebase.database.ValueEventListener;

/**
 * Cloud sync from the app's start (issue 13): a registered user unlocks to the home screen
 * (FORM_MAIN, as the unlock flow sends it), files are recorded as the import records them, and
 * the REQ_FILE_SYNC / REQ_CHECK_SYNC_STATE / REQ_DELETE_CLOUD_FILES flows move them through the
 * storage stand-in (<filesDir>/storage/media-bucket.example/<uid>).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * The same uid is the database account, the encryption key used in record and the folder name
     * in cloud.
     */
    static final String UID = "u-sync";
    /**
     * Filled by the event hook on the main thread and read by saw and until on the test thread, so
     * both sides lock on the list itself.
     */
    final List<Object> sent = new ArrayList<Object>();
    ActController a;

    @Before public void start() throws Exception {
        newProcess();
    }

    /** A new process: besides AppRun's, the sync state RP keeps in static fields. */
    static void newProcess() throws Exception {
        AppRun.freshProcess();
        // Beyond AppRun's reset, this clears the network state and the syncing flag that earlier
        // sync runs leave set; the user reset repeats AppRun's.
        RP.NetState.state = 0;
        RP.Data.user = new UserInfo();
        RP.Data.isSyncing = false;
    }

    /**
     * Runs after every test, so a quota set by one test cannot reach the next; null restores the
     * built-in values.
     */
    @After public void defaultConfig() throws Exception {
        remoteConfig(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as AppRun.until but in 25 ms steps (200 tries, about 5 s plus idle time), and
     * the failure message lists the recorded events.
     */
    void until(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("never: " + what + ", events " + sent);
    }

    /** Lets queued flows and transfers run for a while, for checks that nothing happened. */
    static void settle() throws Exception {
        // Twenty rounds of idling and 25 ms sleeps, about half a second, used before asserting
        // that nothing was uploaded.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; any other value becomes a connected
        // NetworkInfo of that type, such as TYPE_WIFI or TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The cloud quota from remote config (the stand-in's values), null for the built-in ones. */
    static void remoteConfig(Properties p) throws Exception {
        // Replaces the field named defaults on the object returned by cuc.a(), by reflection; the
        // tests fill p with keys such as android_space_number.
        Field f = cuc.class.getDeclaredField("defaults");
        f.setAccessible(true);
        f.set(cuc.a(), p);
    }

    /** An account made at sign-up, with the sync settings a former session left in its header. */
    static void registered(boolean autoSync, boolean onlyWifi) throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        // The sign-up result is ignored; the idle that follows is relied on to let the write
        // finish.
        dm.signUpWithEmail(UID, "sync@example.com", true, new DatabaseManager.Listener() {
            @Override public void block(DatabaseManager.ErrorType e) {
            }
        });
        idle();
        // Setting Uid on the manager directly makes setUserHeaderValues write into this account's
        // header.
        dm.Uid = UID;
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("autoSync", autoSync);
        header.put("onlyWifi", onlyWifi);
        dm.setUserHeaderValues(header);
        idle();
        // s_clud mirrors autoSync as "1" or "0", the same preference that the auto-sync test later
        // expects to read "1".
        UserData.getPreference(RuntimeEnvironment.getApplication()).edit().putString("isregister", "1")
                .putString("uid", UID).putString("pin", "1234").putString("s_clud", autoSync ? "1" : "0").commit();
        // Clearing the statics makes the next home() load these settings the way a restarting app
        // would.
        newProcess();
    }

    /** Launch, the PIN pad, then home as a right PIN opens it; events reaching the main thread are kept. */
    FormMain home() throws Exception {
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        final ActController act = a;
        // The hook records each event and then forwards it to the activity, so the app's handling
        // is unchanged, and it reports the activity's own validity.
        MessageCenter.register(new IToDo() {
            @Override public boolean isValidate() {
                return act.isValidate();
            }

            @Override public void todo(Event e, Object o) {
                // Only main-thread deliveries are kept, each stored twice, as the bare Event and
                // as "EVENT:payload", so REP_SYNC_STATE with payload 1 can also be found as
                // "REP_SYNC_STATE:1".
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    synchronized (sent) {
                        sent.add(e);
                        sent.add(e + ":" + o);
                    }
                }
                act.todo(e, o);
            }
        });
        // Sends FORM_MAIN the way the unlock flow does after a right PIN, which skips the keypad.
        MessageCenter.sendMessage(Event.FORM_MAIN);
        return (FormMain) AppRun.waitFor(a, FormMain.class);
    }

    boolean saw(Object what) {
        synchronized (sent) {
            return sent.contains(what);
        }
    }

    /** A file as the import records it: encrypted with the uid at its vault path, with a thumbnail. */
    static FileInfo record() throws Exception {
        return record("jpg");
    }

    static FileInfo record(String type) throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        FileInfo f = new FileInfo();
        // A fresh push key serves as the Id, the stem of the file name and the name of the cloud
        // object.
        f.Id = dm.getAllFilesNode().push().getKey();
        f.type = type;
        f.name = f.Id + "." + type;
        f.albumId = DatabaseManager.id_default_main;
        byte[] plain = new byte[40000];
        // Seeding with the Id's hash makes each file's content differ from the others while
        // staying reproducible from its Id.
        new Random(f.Id.hashCode()).nextBytes(plain);
        File local = new File(RP.Local.getLocalFilePath(f));
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), FileEnDecrypt.encryptByte(plain, UID));
        Files.write(new File(RP.Local.getLocalThumbFilePath(f)).toPath(), FileEnDecrypt.encryptByte(new byte[500], UID));
        // size is the encrypted length in whole KiB by integer division, so any length from 39936
        // to 40959 bytes gives 39.
        f.size = local.length() / 1024;
        f.createTime = local.lastModified();
        dm.importFile(f);
        idle();
        return f;
    }

    /**
     * cloud("") is the account's folder itself, which the delete-all test lists to check that it
     * is empty.
     */
    static File cloud(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage/media-bucket.example/" + UID + "/" + name);
    }

    static boolean synced(FileInfo f) {
        final Boolean[] v = new Boolean[1];
        DatabaseManager.getInstance().getAllFilesNode().child(f.Id).child("isSynced").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                v[0] = snapshot.getValue(boolean.class);
            }

            @Override public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // If the snapshot has not arrived by the idle, v[0] is still null, and unboxing it for the
        // boolean return throws.
        return v[0];
    }

    static Callable<Boolean> uploaded(final FileInfo... files) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                for (FileInfo f : files) {
                    // A file counts as uploaded only when its object, its Id + "thumbnail" object
                    // and its isSynced flag are all present; the first miss returns false.
                    if (!cloud(f.Id).isFile() || !cloud(f.Id + "thumbnail").isFile() || !synced(f)) return false;
                }
                return true;
            }
        };
    }

    FormMe me() throws Exception {
        // Opens the Me tab and then its sync settings, where the switches that the tests click are
        // found.
        a.findViewById(R.id.tab_me).performClick();
        FormMe me = (FormMe) AppRun.waitFor(a, FormMe.class);
        a.findViewById(R.id.form_me_sync_settings).performClick();
        return me;
    }

    @Test public void turningAutoSyncOnUploadsTheVaultAndSpinsTheCloudIcon() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        registered(false, true);
        home();
        FileInfo f1 = record(), f2 = record();
        settle();
        // Auto-sync is off in this account, so the settle period must leave the storage folder
        // without either file.
        assertFalse(cloud(f1.Id).exists() || cloud(f2.Id).exists());

        me();
        a.findViewById(R.id.form_me_switch_auto).performClick();
        until("both files in the storage folder and marked synced", uploaded(f1, f2));
        // The stored object must equal the local encrypted file byte for byte, so the upload
        // copies it without changing it.
        assertArrayEquals(Files.readAllBytes(new File(RP.Local.getLocalFilePath(f1)).toPath()), Files.readAllBytes(cloud(f1.Id).toPath()));
        until("the icon stops", new Callable<Boolean>() {
            @Override public Boolean call() {
                return saw(Event.REP_SYNC_END) && !RP.Data.isSyncing;
            }
        });
        // REP_FINLE_SYNC_ING only has to have been seen at some point during the run, since the
        // icon has already stopped by now.
        assertTrue(saw(Event.REP_FINLE_SYNC_ING));
        until("the state check's reply", () -> saw("REP_SYNC_STATE:1"));
        assertEquals("1", UserData.getPreference(a).getString("s_clud", null));

        // The third switch, "delete local copy after import", asks first and leaves its answer for the import.
        a.findViewById(R.id.form_me_switch_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog sets both the in-memory flag and the #del_flag global value to "1".
        assertTrue(RP.Data.isDeletLocalAfterImport());
        assertEquals("1", FlowBox.getGlobalValue("#del_flag"));
    }

    @Test public void nothingMovesWithoutNetworkNorOnMobileDataWhenWifiOnly() throws Exception {
        // First session: no network at all. Second session: mobile data while only-Wi-Fi is on.
        // Neither may upload or start the sync event.
        network(-1);
        registered(true, true);
        home();
        FileInfo f = record();
        settle();
        assertFalse(cloud(f.Id).exists());

        network(ConnectivityManager.TYPE_MOBILE);
        // newProcess keeps the database and the files, so the same recorded file is still waiting
        // in the second session.
        newProcess();
        home();
        settle();
        assertFalse(cloud(f.Id).exists());
        assertFalse(saw(Event.REP_FINLE_SYNC_ING));

        me();
        // Turning only-Wi-Fi off is what lets the mobile connection carry the upload.
        a.findViewById(R.id.form_me_switch_wifi).performClick();
        until("uploaded over mobile data once Wi-Fi only is off", uploaded(f));
    }

    @Test public void aFileWhoseLocalCopyIsGoneComesBackByDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        registered(true, false);
        home();
        FileInfo f = record();
        until("uploaded", uploaded(f));
        File local = new File(RP.Local.getLocalFilePath(f));
        // The encrypted bytes are kept so they can be compared with what the download writes back
        // to the same path.
        byte[] kept = Files.readAllBytes(local.toPath());
        assertTrue(local.delete());

        // After a restart with auto-sync on, the missing local copy must come back with
        // REP_FILE_DOWNLOAD_SUCCESS, byte-identical and still marked synced.
        newProcess();
        home();
        until("downloaded", new Callable<Boolean>() {
            @Override public Boolean call() {
                return local.isFile() && saw(Event.REP_FILE_DOWNLOAD_SUCCESS);
            }
        });
        assertArrayEquals(kept, Files.readAllBytes(local.toPath()));
        assertTrue(synced(f));
    }

    @Test public void aFullQuotaStopsUploadsAndWarnsOnTheHomeScreen() throws Exception {
        Properties quota = new Properties();
        // Both quota keys are set to 1; the first file uploads, and the test waits for the synced
        // count to reach 1 before recording a second file.
        quota.setProperty("android_space_number", "1");
        quota.setProperty("android_space_number_w", "1");
        remoteConfig(quota);
        network(ConnectivityManager.TYPE_WIFI);
        registered(true, true);
        home();
        FileInfo f1 = record();
        until("the first file uploaded", uploaded(f1));
        until("counted", new Callable<Boolean>() {
            @Override public Boolean call() {
                return RP.Data.get_stat_file_synced_count() == 1;
            }
        });
        FileInfo f2 = record();

        // After the restart, the overflow event with payload 0 and a sync state of 0 must appear,
        // the cloud icon must show the warning drawable, and the second file must stay local and
        // unsynced.
        newProcess();
        final FormMain main = home();
        until("the overflow and the warning icon", new Callable<Boolean>() {
            @Override public Boolean call() {
                return saw("REP_CLOUD_STATE_OVERFLOW:0") && saw("REP_SYNC_STATE:0");
            }
        });
        settle();
        ImageView icon = (ImageView) main.getView().findViewById(R.id.btn_cloud_state);
        assertEquals(R.drawable.navbar_cloud_warning, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(cloud(f2.Id).exists());
        assertFalse(synced(f2));
    }

    @Test public void deletingAllCloudCopiesEmptiesTheStorageAndKeepsTheFiles() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        registered(true, true);
        home();
        FileInfo f1 = record(), f2 = record();
        until("uploaded", uploaded(f1, f2));

        me();
        // Other settings, then delete all, then the confirmation dialog's positive button.
        a.findViewById(R.id.form_me_other_settings).performClick();
        a.findViewById(R.id.form_me_delete_all).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("storage empty", new Callable<Boolean>() {
            @Override public Boolean call() {
                // list() returns null when the folder is missing, so the check passes only when
                // the folder exists and is empty.
                String[] left = cloud("").list();
                return left != null && left.length == 0;
            }
        });
        settle();
        // Deleting the cloud copies must clear isSynced and turn auto-sync off, while both local
        // files stay in place.
        assertFalse(synced(f1) || synced(f2));
        assertTrue(new File(RP.Local.getLocalFilePath(f1)).isFile() && new File(RP.Local.getLocalFilePath(f2)).isFile());
        assertFalse(RP.Data.user.enableAutoSync);
    }

    @Test public void thePreviewUploadsAVideoByHandAndDownloadsItBack() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        registered(false, true);
        home();
        final FileInfo f = record("mp4");
        AlbumInfo main = new AlbumInfo();
        main.Id = DatabaseManager.id_default_main;
        MessageCenter.sendMessage(Event.REQ_ENTER_ALBUM, main);
        FormAlbum album = (FormAlbum) AppRun.waitFor(a, FormAlbum.class);
        final RecyclerView grid = (RecyclerView) album.getView().findViewById(R.id.recycleview);
        until("the video in the album", new Callable<Boolean>() {
            @Override public Boolean call() {
                // A RecyclerView adds its children only during layout, so every poll measures and
                // lays out the grid before counting the single video cell.
                grid.measure(480, 800);
                grid.layout(0, 0, 480, 800);
                return grid.getChildCount() == 1;
            }
        });
        grid.getChildAt(0).performClick();
        AppRun.waitFor(a, FormPicPreview.class);
        final View sync = a.findViewById(R.id.form_pic_preview_sync);
        assertEquals(View.VISIBLE, sync.getVisibility());

        // The preview's sync button uploads this file by hand while PopSyncing is showing; pressed
        // again after the local copy has been deleted, it downloads the file instead.
        sync.performClick();
        assertTrue(PopSyncing.isShowing());
        until("uploaded by hand", uploaded(f));
        until("the popup closes", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !PopSyncing.isShowing();
            }
        });

        final File local = new File(RP.Local.getLocalFilePath(f));
        byte[] kept = Files.readAllBytes(local.toPath());
        assertTrue(local.delete());
        sync.performClick();
        until("downloaded by hand", new Callable<Boolean>() {
            @Override public Boolean call() {
                return local.isFile() && !PopSyncing.isShowing() && saw(Event.REP_FILE_DOWNLOAD_SUCCESS);
            }
        });
        assertArrayEquals(kept, Files.readAllBytes(local.toPath()));
    }
}
