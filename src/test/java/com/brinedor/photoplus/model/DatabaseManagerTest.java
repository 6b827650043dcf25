/*
 * Exercises DatabaseManager's album and file operations through Firebase database queries under
 * Robolectric. Each test begins from new DatabaseManager and FirebaseDatabase singletons made by
 * reopen, so no tree or user carries over between tests. Database callbacks are delivered on the
 * main looper, so every write or read is followed by idle() before anything is asserted. albumList
 * keeps a live adapter on the albums header ordered by createTime, while filesOf takes a one-shot
 * read of an album's files. The first test creates, renames, fills, empties and reopens an album;
 * the second uploads a file, downloads it back and expects a failure for a file never uploaded.
 */
package com.brinedor.photoplus.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brinedor.photoplus.RP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.firebase.ui.database.FirebaseRecyclerAdapter;

/** The vault's albums and files kept through DatabaseManager on the local database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Runs the tasks queued on the main looper; listener callbacks land there, so reads and
     * adapters only see a change after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Album list as FormMain builds it: albums ordered by createTime, ids from the keys. */
    static FirebaseRecyclerAdapter<AlbumInfo, RecyclerView.ViewHolder> albumList(DatabaseManager dm) {
        // Only getItemCount and getItem are used, so layout id 0 and the bare ViewHolder class
        // suffice; the adapter follows the query and updates as the node changes.
        return new FirebaseRecyclerAdapter<AlbumInfo, RecyclerView.ViewHolder>(AlbumInfo.class, 0, RecyclerView.ViewHolder.class,
                dm.getAlbumsHeaderNode().orderByChild("createTime")) {
            @Override
            protected AlbumInfo parseSnapshot(DataSnapshot snapshot) {
                AlbumInfo info = super.parseSnapshot(snapshot);
                // The Id comes from the snapshot key so later calls such as updateAlbumName and
                // deleteAlbum can address the album.
                info.Id = snapshot.getKey();
                return info;
            }

            // Left empty because these tests never bind views.
            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder holder, AlbumInfo model, int position) {
            }
        };
    }

    /** Ids of the files a single read of the album's query returns. */
    static List<String> filesOf(DatabaseManager dm, String albumId) {
        final List<String> ids = new ArrayList<String>();
        // The single-value listener fires once; ids is filled only by the idle() below, and stays
        // empty if the read is cancelled, since onCancelled adds nothing.
        dm.getAlbumFilesNode(albumId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot f : snapshot.getChildren()) {
                    ids.add(f.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return ids;
    }

    /** A new start of the app: new database and DatabaseManager instances on this test's files folder. */
    @Before
    public void start() throws Exception {
        reopen();
    }

    static DatabaseManager reopen() throws Exception {
        // Clearing FirebaseDatabase's static instance and DatabaseManager.instance makes the next
        // getInstance build a new database, which must read the tree back from the files folder.
        java.lang.reflect.Field db = FirebaseDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        DatabaseManager.instance = null;
        return DatabaseManager.getInstance();
    }

    @Test
    public void albumsAndFilesLiveAndSurviveReopening() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.setUser("u1");
        idle();
        FirebaseRecyclerAdapter<AlbumInfo, RecyclerView.ViewHolder> albums = albumList(dm);

        dm.createAlbum("Trip");
        idle();
        // One createAlbum call gives exactly one adapter item, and it has a positive createTime.
        assertEquals(1, albums.getItemCount());
        AlbumInfo trip = albums.getItem(0);
        assertEquals("Trip", trip.name);
        assertTrue(trip.createTime > 0);

        dm.updateAlbumName(trip.Id, "Holiday");
        idle();
        assertEquals("Holiday", albums.getItem(0).name);

        FileInfo file = new FileInfo();
        file.Id = dm.getAllFilesNode().push().getKey();
        file.type = "jpg";
        file.albumId = trip.Id;
        File local = new File(RP.Local.getLocalFilePath(file));
        local.getParentFile().mkdirs();
        // createNewFile returning true also shows no file already existed at that path.
        assertTrue(local.createNewFile());
        dm.importFile(file);
        idle();
        // One importFile into the album makes its fileCount 1 and its files query return one id.
        assertEquals(1, albums.getItem(0).fileCount);
        assertEquals(1, filesOf(dm, trip.Id).size());

        // Deleting moves the file into the recycle bin: the album's files read empty, the bin's
        // first id is the file, and both the recycle count and the unsynced count are 1.
        dm.deleteFileById(file.Id, trip.Id);
        idle();
        assertTrue(filesOf(dm, trip.Id).isEmpty());
        assertEquals(file.Id, filesOf(dm, DatabaseManager.id_default_recycleBin).get(0));
        assertEquals(1, dm.data_file_recycle_count);
        assertEquals(1, dm.getUnsyncFileCount());
        dm.setUser("u2");      // another account on this device: u1's file is not its to sync
        idle();
        assertEquals(0, dm.getUnsyncFileCount());

        // Opened again: a new database instance reads the tree back from the files folder.
        dm = reopen();
        // reopen resets the manager, so the user is given again before any user-scoped node is
        // queried.
        dm.Uid = "u1";
        FirebaseRecyclerAdapter<AlbumInfo, RecyclerView.ViewHolder> again = albumList(dm);
        idle();
        assertEquals(1, again.getItemCount());
        assertEquals("Holiday", again.getItem(0).name);
        assertEquals(file.Id, filesOf(dm, DatabaseManager.id_default_recycleBin).get(0));

        // Deleting the album empties the album list, but the bin still holds the file recycled
        // earlier.
        dm.deleteAlbum(trip.Id);
        idle();
        assertEquals(0, again.getItemCount());
        assertFalse(filesOf(dm, DatabaseManager.id_default_recycleBin).isEmpty());
    }

    /** Waits (worker copies, main-thread reports) until the listener has reported code,value. */
    static void waitFor(List<String> reports, String report) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 seconds; the sleep lets worker threads progress and
        // idle delivers the reports they post to the main thread.
        for (int i = 0; i < 200 && !reports.contains(report); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(reports + " lacks " + report, reports.contains(report));
    }

    @Test
    public void fileSyncsUpComesBackAndAMissingOneFails() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        // A user not used by the other test, so its nodes start empty.
        dm.Uid = "u3";
        FileInfo file = new FileInfo();
        file.Id = dm.getAllFilesNode().push().getKey();
        file.type = "jpg";
        file.albumId = DatabaseManager.id_default_main;
        File local = new File(RP.Local.getLocalFilePath(file));
        File thumb = new File(RP.Local.getLocalThumbFilePath(file));
        local.getParentFile().mkdirs();
        // 150000 bytes from a fixed seed give reproducible content, compared byte for byte after
        // the download.
        byte[] data = new byte[150000];
        new Random(3).nextBytes(data);
        Files.write(local.toPath(), data);
        Files.write(thumb.toPath(), new byte[10]);
        dm.importFile(file);
        final List<String> reports = new ArrayList<String>();
        DatabaseManager.ObjectListener listener = new DatabaseManager.ObjectListener() {
            @Override
            public void block(Object code, Object value) {
                reports.add(code + "," + value);
            }
        };

        RP.NetState.scanNetState();    // online, as the home screen's scan finds it
        dm.syncOneFile(file, listener);
        // The sync is taken as finished on the report "2,null", and "0,100" must have been
        // reported on the way.
        waitFor(reports, "2,null");
        assertTrue(reports.contains("0,100"));
        idle();
        assertEquals(1, filesOf(dm, DatabaseManager.id_default_main).size());
        final boolean[] synced = new boolean[1];
        // Reads the isSynced flag on the file's all-files entry once to confirm the upload marked
        // it.
        dm.getAllFilesNode().child(file.Id).child("isSynced").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                synced[0] = snapshot.getValue(boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertTrue(synced[0]);

        // Removing both local copies means the bytes checked below can only come from downOneFile.
        assertTrue(local.delete() && thumb.delete());
        reports.clear();
        dm.downOneFile(file, listener);
        waitFor(reports, "2,null");
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(local.toPath())));
        assertTrue(thumb.exists());

        // Its id was never pushed or uploaded, and downloading it is expected to report "1,4".
        FileInfo never = new FileInfo();
        never.Id = "never-uploaded";
        never.type = "jpg";
        dm.downOneFile(never, listener);
        waitFor(reports, "1,4");
    }
}
