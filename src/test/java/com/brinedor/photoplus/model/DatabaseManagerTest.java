package com.brinedor.photoplus.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brinedor.photoplus.RP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.csp;
import unnamed.csq;
import unnamed.csu;
import unnamed.ctd;
import unnamed.RecordAdapter;
import unnamed.Snapshot;

/** The vault's albums and files kept through DatabaseManager on the local database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Album list as FormMain builds it: albums ordered by createTime, ids from the keys. */
    static RecordAdapter<AlbumInfo, RecyclerView.ViewHolder> albumList(DatabaseManager dm) {
        return new RecordAdapter<AlbumInfo, RecyclerView.ViewHolder>(AlbumInfo.class, 0, RecyclerView.ViewHolder.class,
                dm.getAlbumsHeaderNode().orderByChild("createTime")) {
            @Override
            protected AlbumInfo parseSnapshot(Snapshot snapshot) {
                AlbumInfo info = super.parseSnapshot(snapshot);
                info.Id = snapshot.getKey();
                return info;
            }

            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder holder, AlbumInfo model, int position) {
            }
        };
    }

    /** Ids of the files a single read of the album's query returns. */
    static List<String> filesOf(DatabaseManager dm, String albumId) {
        final List<String> ids = new ArrayList<String>();
        dm.getAlbumFilesNode(albumId).b(new ctd() {
            @Override
            public void onDataChange(csp snapshot) {
                for (csp f : snapshot.f()) {
                    ids.add(f.e());
                }
            }

            @Override
            public void onCancelled(csq error) {
            }
        });
        idle();
        return ids;
    }

    @Test
    public void albumsAndFilesLiveAndSurviveReopening() throws Exception {
        DatabaseManager dm = DatabaseManager.getInstance();
        dm.setUser("u1");
        idle();
        RecordAdapter<AlbumInfo, RecyclerView.ViewHolder> albums = albumList(dm);

        dm.createAlbum("Trip");
        idle();
        assertEquals(1, albums.getItemCount());
        AlbumInfo trip = albums.getItem(0);
        assertEquals("Trip", trip.name);
        assertTrue(trip.createTime > 0);

        dm.updateAlbumName(trip.Id, "Holiday");
        idle();
        assertEquals("Holiday", albums.getItem(0).name);

        FileInfo file = new FileInfo();
        file.Id = dm.getAllFilesNode().a().e();
        file.type = "jpg";
        file.albumId = trip.Id;
        File local = new File(RP.Local.getLocalFilePath(file));
        local.getParentFile().mkdirs();
        assertTrue(local.createNewFile());
        dm.importFile(file);
        idle();
        assertEquals(1, albums.getItem(0).fileCount);
        assertEquals(1, filesOf(dm, trip.Id).size());

        dm.deleteFileById(file.Id, trip.Id);
        idle();
        assertTrue(filesOf(dm, trip.Id).isEmpty());
        assertEquals(file.Id, filesOf(dm, DatabaseManager.id_default_recycleBin).get(0));
        assertEquals(1, dm.data_file_recycle_count);

        // Opened again: a new database instance reads the tree back from the files folder.
        java.lang.reflect.Field db = csu.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        DatabaseManager.instance = null;
        dm = DatabaseManager.getInstance();
        dm.Uid = "u1";
        RecordAdapter<AlbumInfo, RecyclerView.ViewHolder> again = albumList(dm);
        idle();
        assertEquals(1, again.getItemCount());
        assertEquals("Holiday", again.getItem(0).name);
        assertEquals(file.Id, filesOf(dm, DatabaseManager.id_default_recycleBin).get(0));

        dm.deleteAlbum(trip.Id);
        idle();
        assertEquals(0, again.getItemCount());
        assertFalse(filesOf(dm, DatabaseManager.id_default_recycleBin).isEmpty());
    }
}
