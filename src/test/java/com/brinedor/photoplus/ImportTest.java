/*
 * Robolectric tests of importing pictures and videos from the device's gallery and taking shots
 * with the in-app camera into the vault. `DeviceMedia` is registered under the MediaStore
 * authority and serves rows from two static lists of [path, album name]. Set-up fills the
 * preferences, launches the app to the PIN screen and signs the user up. Each test adds files
 * under DCIM/Camera, drives the menus by clicks that idle the main looper, then polls the database
 * with `filesOf` and decrypts stored files with the user id to compare bytes. Video frames come
 * from Robolectric's media retriever shadow, whose static state is reset after each test.
 */
package com.brinedor.photoplus;

import static com.brinedor.photoplus.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.forms.FormAlbum;
import com.brinedor.photoplus.forms.FormAlbumList;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormPhotoImprot;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormSTrapdoorCamera;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.view.PopImporting;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Import from the device's gallery and the camera (issue 11), from the app's start: a registered
 * user "u1" whose vault has the default albums, a gallery (MediaStore rows over real files).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Both the registered uid and the key argument passed to `decryptVideo`.
     */
    static final String UID = "u1";

    /** The device's MediaStore: image and video rows over files the test writes. */
    public static class DeviceMedia extends ContentProvider {
        static final List<String[]> images = new ArrayList<>(), videos = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * The URI path picks videos or images. A selection keeps only rows whose album equals
         * `args[0]`, whatever the selection text says. A row with a null album never matches a
         * selection, because `args[0].equals(null)` is false.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : uri.getPath().contains("/video/") ? videos : images) {
                if (selection != null && !args[0].equals(row[1])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns are filled by name: DATA gets the path, DURATION gets "12000", and
                    // any other column gets the album name. For example, {DATA,
                    // BUCKET_DISPLAY_NAME} on [".../a.jpg", "Camera"] gives [".../a.jpg",
                    // "Camera"].
                    values[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? row[0]
                            : projection[i].equals(MediaStore.Video.VideoColumns.DURATION) ? "12000" : row[1];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    ActController a;
    File camera;

    /**
     * The provider is registered before `launch`, so the app queries the fake gallery from its
     * first screen on. The sign-up runs after the PIN screen is up, and `idle` lets its callbacks
     * finish.
     */
    @Before public void registeredUserWithAGallery() throws Exception {
        AppRun.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserData.getPreference(app).edit().putString("isregister", "1").putString("uid", UID).putString("pin", "1234").commit();
        DeviceMedia.images.clear();
        DeviceMedia.videos.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        a = AppRun.launch();
        AppRun.waitFor(a, FormPin.class);
        DatabaseManager.getInstance().signUpWithEmail(UID, "u1@example.com", true, new DatabaseManager.Listener() {
            @Override public void block(DatabaseManager.ErrorType e) {
            }
        });
        idle();
    }

    /**
     * Clears the frame and data-source mappings that `video` adds, so they do not carry into
     * another test.
     */
    @After public void noVideoFrames() {
        DataSource.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * Two pictures and one video are imported in separate batches. Both times the stored files
     * must be unreadable until decrypted with the uid and must then match the source bytes; the
     * pictures' originals are deleted once the user answers yes.
     */
    @Test public void twoPicturesAndAVideoGoIntoTheAlbumEncryptedAndTheOriginalsGoOnYes() throws Exception {
        byte[][] sources = {picture("a.jpg", Color.RED), picture("b.jpg", Color.BLUE)};
        byte[] clip = video("c.mp4");
        // a picture and a video at the card's root have no album name; a video without an extension is not listed
        File root = Environment.getExternalStorageDirectory();
        Files.write(new File(root, "r.jpg").toPath(), sources[0]);
        Files.write(new File(root, "r.mp4").toPath(), clip);
        // Inserted first with a null album, so the album list must still show only the two Camera
        // albums.
        DeviceMedia.images.add(0, new String[]{new File(root, "r.jpg").getPath(), null});
        DeviceMedia.videos.add(0, new String[]{new File(root, "r.mp4").getPath(), null});
        Files.write(new File(camera, "clip").toPath(), clip);
        DeviceMedia.videos.add(new String[]{new File(camera, "clip").getPath(), "Camera"});
        FormAlbum album = openAlbum(DatabaseManager.id_default_main);
        click(album.getView().findViewById(R.id.btn_import));
        clickInMenu(R.id.menu_add_photo);

        FormAlbumList albums = (FormAlbumList) AppRun.waitFor(a, FormAlbumList.class);
        RecyclerView albumRows = albums.getView().findViewById(R.id.recycleview);
        // One album for Camera's pictures and one for its videos; the root files and the video
        // without an extension add none.
        assertEquals("Camera, Camera video", 2, albumRows.getAdapter().getItemCount());
        click(row(albumRows, 0));
        FormPhotoImprot photos = (FormPhotoImprot) AppRun.waitFor(a, FormPhotoImprot.class);
        // back to the device's albums and into the same one again: its two pictures, not four
        click(photos.getView().findViewById(R.id.btn_back));
        albums = (FormAlbumList) AppRun.waitFor(a, FormAlbumList.class);
        click(row((RecyclerView) albums.getView().findViewById(R.id.recycleview), 0));
        // Opening the same album twice must not add its rows again, so the grid still counts 2.
        photos = (FormPhotoImprot) AppRun.waitFor(a, FormPhotoImprot.class);
        RecyclerView grid = photos.getView().findViewById(R.id.recycleview);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(photos.getView().findViewById(R.id.btn_import));
        // With nothing selected, the import button leaves the same form in front.
        assertTrue("picking nothing imports nothing", a.form_manager.getCurrentForm() == photos);
        click(row(grid, 0));
        click(row(grid, 1));
        click(photos.getView().findViewById(R.id.btn_import));

        AppRun.waitFor(a, FormAlbum.class);
        final List<FileInfo> files = filesOf(DatabaseManager.id_default_main, 2);
        until("the grid shows both", new Callable<Boolean>() {
            public Boolean call() {
                return grid(album).getAdapter().getItemCount() == 2;
            }
        });
        List<byte[]> imported = new ArrayList<>();
        for (FileInfo f : files) {
            byte[] stored = Files.readAllBytes(new File(RP.Local.getLocalFilePath(f)).toPath());
            // The stored bytes do not decode as an image, which shows the file is encrypted on
            // disk.
            assertNull("not an image without the uid", BitmapFactory.decodeByteArray(stored, 0, stored.length));
            imported.add(decrypted(RP.Local.getLocalFilePath(f)));
            byte[] thumb = decrypted(RP.Local.getLocalThumbFilePath(f));
            assertNotNull("a thumbnail", BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        }
        assertTrue(contains(imported, sources[0]) && contains(imported, sources[1]));

        until("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);   // the batch's last step
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(new File(camera, "a.jpg").exists());
        // The originals still exist until this positive answer; the deletion is then polled
        // because it finishes later.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        until("the originals are deleted", new Callable<Boolean>() {
            public Boolean call() {
                return !new File(camera, "a.jpg").exists() && !new File(camera, "b.jpg").exists();
            }
        });
        // Deleting the originals leaves the vault's two records in place.
        assertEquals(2, filesOf(DatabaseManager.id_default_main, 2).size());

        // then the video: its album is the only one left with files
        click(album.getView().findViewById(R.id.btn_import));
        clickInMenu(R.id.menu_add_photo);
        albums = (FormAlbumList) AppRun.waitFor(a, FormAlbumList.class);
        click(row((RecyclerView) albums.getView().findViewById(R.id.recycleview), 0));
        photos = (FormPhotoImprot) AppRun.waitFor(a, FormPhotoImprot.class);
        click(row((RecyclerView) photos.getView().findViewById(R.id.recycleview), 0));
        click(photos.getView().findViewById(R.id.btn_import));
        AppRun.waitFor(a, FormAlbum.class);
        FileInfo v = null;
        // The video is found by type, since the order of the files the database returns is not
        // fixed.
        for (FileInfo f : filesOf(DatabaseManager.id_default_main, 3)) if (f.isVideo()) v = f;
        // its cells show the thumbnails: the two pictures' colours and the video's frame
        until("the grid shows three with thumbnails", new Callable<Boolean>() {
            public Boolean call() {
                java.util.Set<Integer> shown = new java.util.HashSet<>();
                for (int i = 0; i < grid(album).getAdapter().getItemCount(); i++) {
                    Object d = ((android.widget.ImageView) row(grid(album), i).findViewById(R.id.imageView)).getDrawable();
                    // Samples the pixel at (10, 10) of each cell; the solid colours make red, blue
                    // and green a full match for the three thumbnails.
                    if (d instanceof BitmapDrawable) shown.add(((BitmapDrawable) d).getBitmap().getPixel(10, 10));
                }
                return shown.equals(new java.util.HashSet<>(java.util.Arrays.asList(Color.RED, Color.BLUE, Color.GREEN)));
            }
        });
        byte[] stored = Files.readAllBytes(new File(RP.Local.getLocalFilePath(v)).toPath());
        // The stored video differs from the clip while its decryption matches it, so videos are
        // encrypted the same way.
        assertFalse(java.util.Arrays.equals(clip, stored));
        assertArrayEquals(clip, decrypted(RP.Local.getLocalFilePath(v)));
        byte[] thumb = decrypted(RP.Local.getLocalThumbFilePath(v));
        assertNotNull("the video's thumbnail", BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
    }

    /**
     * A big video whose reading is held up can be cancelled, leaving no record, no new vault file
     * and the original in place.
     */
    @Test public void aBigVideoImportCanBeCancelled() throws Exception {
        File video = new File(camera, "big.mp4");
        java.io.RandomAccessFile f = new java.io.RandomAccessFile(video, "rw");
        // A 31 MiB file made with `setLength`, so no data is written; it is listed before the
        // picker shows it.
        f.setLength(31 * 1024 * 1024L);
        f.close();
        DeviceMedia.videos.add(new String[]{video.getPath(), "Camera"});
        FormMain main = openMain();
        click(main.getView().findViewById(R.id.btn_main_add));
        clickInMenu(R.id.menu_add_photo);
        FormAlbumList albums = (FormAlbumList) AppRun.waitFor(a, FormAlbumList.class);
        click(row((RecyclerView) albums.getView().findViewById(R.id.recycleview), 0));
        FormPhotoImprot photos = (FormPhotoImprot) AppRun.waitFor(a, FormPhotoImprot.class);
        click(row((RecyclerView) photos.getView().findViewById(R.id.recycleview), 0));
        // the card is slow: the video is read through a pipe that gives nothing until the test writes
        assertTrue(video.delete());
        // Swaps the file for a named pipe after it is picked, so reading it blocks until the test
        // writes; this needs the mkfifo command on the host.
        assertEquals(0, new ProcessBuilder("mkfifo", video.getPath()).start().waitFor());
        // Vault listing taken before the import, compared at the end to show nothing was left
        // behind.
        List<String> vault = vault();
        click(photos.getView().findViewById(R.id.btn_import));

        until("the progress popup", new Callable<Boolean>() {
            public Boolean call() {
                return PopImporting.isShowing();
            }
        });
        click(a.findViewById(R.id.btn_import_cancel));
        // Writing 1 KiB wakes the blocked reader so it can see the cancel; the IOException is
        // ignored because it is raised when the reader has already closed its end.
        try (FileOutputStream card = new FileOutputStream(video)) {
            card.write(new byte[1024]);
        } catch (java.io.IOException readerGone) {
        }
        until("the import loop ends", new Callable<Boolean>() {
            public Boolean call() {
                // The loop is over once the import stack is empty and the cancel flag is cleared.
                List<?> stack = (List<?>) FlowBox.getGlobalValue("#import_stack");
                return stack.isEmpty() && FlowBox.getGlobalValue("#bigvideo_cancel") == null;
            }
        });
        idle();
        assertFalse(PopImporting.isShowing());
        assertTrue(filesOf(DatabaseManager.id_default_main, 0).isEmpty());
        assertEquals("nothing left in the vault", vault, vault());
        // Cancelling must not delete the source file.
        assertTrue(video.exists());
    }

    /**
     * A camera shot goes into the album that is open, and a shot taken from the main screen goes
     * into the main album instead.
     */
    @Test public void aShotLandsEncryptedInTheOpenAlbumOrInMainFromHome() throws Exception {
        FormAlbum album = openAlbum(DatabaseManager.id_default_files);
        click(album.getView().findViewById(R.id.btn_import));
        clickInMenu(R.id.menu_add_camera);
        shoot();
        // The shot is found in the files album, where the menu was opened, and is stored encrypted
        // like imports.
        FileInfo shot = filesOf(DatabaseManager.id_default_files, 1).get(0);
        byte[] stored = Files.readAllBytes(new File(RP.Local.getLocalFilePath(shot)).toPath());
        assertNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
        byte[] plain = decrypted(RP.Local.getLocalFilePath(shot));
        assertNotNull(BitmapFactory.decodeByteArray(plain, 0, plain.length));
        byte[] thumb = decrypted(RP.Local.getLocalThumbFilePath(shot));
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));

        // from home the shot goes to the main album, not to the album opened last
        FormMain main = openMain();
        click(main.getView().findViewById(R.id.btn_main_add));
        clickInMenu(R.id.menu_add_camera);
        shoot();
        assertEquals(1, filesOf(DatabaseManager.id_default_main, 1).size());
        // The files album still holds one, so the second shot did not follow the album opened
        // last.
        assertEquals(1, filesOf(DatabaseManager.id_default_files, 1).size());
    }

    void shoot() throws Exception {
        // Continuous record then OK is the sequence that takes and keeps one shot.
        FormSTrapdoorCamera cam = (FormSTrapdoorCamera) AppRun.waitFor(a, FormSTrapdoorCamera.class);
        click(cam.getView().findViewById(R.id.button_continous_record));
        click(cam.getView().findViewById(R.id.btn_ok));
    }

    // ---- the device, the vault, the user's hands ----

    byte[] picture(String name, int color) throws Exception {
        // A solid-colour 64x48 JPEG written to the camera folder and listed under "Camera". It
        // returns the bytes as written, which are what decryption must reproduce.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(camera, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        DeviceMedia.images.add(new String[]{f.getPath(), "Camera"});
        return Files.readAllBytes(f.toPath());
    }

    /** A small video; the device's frame reader (simulated) shows a green frame for it. */
    byte[] video(String name) throws Exception {
        File f = new File(camera, name);
        // 4096 bytes from a seeded generator (seed 1), so the clip's bytes are the same on every
        // run.
        byte[] clip = new byte[4096];
        new java.util.Random(1).nextBytes(clip);
        Files.write(f.toPath(), clip);
        DeviceMedia.videos.add(new String[]{f.getPath(), "Camera"});
        // Maps every file descriptor to the data source "video", so any video opened by descriptor
        // gets the green frame below.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override public String toString(java.io.FileDescriptor fd, long offset) {
                return "video";
            }
        });
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // Glide reads getFrameAtTime(), which the simulated reader serves from time 1
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video"), 1, frame);
        return clip;
    }

    /**
     * Sorted names in the user's vault directory, or an empty list when it does not exist, so two
     * snapshots can be compared with equals.
     */
    static List<String> vault() {
        String[] names = new File(RP.Local.getLocalUserPath()).list();
        List<String> list = new ArrayList<>(java.util.Arrays.asList(names == null ? new String[0] : names));
        java.util.Collections.sort(list);
        return list;
    }

    static byte[] decrypted(String path) throws Exception {
        // Decryption works on the file in place, so a temporary copy is decrypted and the vault
        // file stays encrypted for later reads.
        File copy = File.createTempFile("dec", ".bin");
        Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertTrue(FileEnDecrypt.decryptVideo(copy.getPath(), UID));
        return Files.readAllBytes(copy.toPath());
    }

    /**
     * Compares by content, because arrays use identity in `equals`.
     */
    static boolean contains(List<byte[]> list, byte[] b) {
        for (byte[] x : list) if (java.util.Arrays.equals(x, b)) return true;
        return false;
    }

    FormAlbum openAlbum(String id) throws Exception {
        // Only the id is set, and that is all `REQ_ENTER_ALBUM` is given here.
        AlbumInfo info = new AlbumInfo();
        info.Id = id;
        // The main screen is opened first, so the album opens from it.
        MessageCenter.sendMessage(Event.FORM_MAIN);
        AppRun.waitFor(a, FormMain.class);
        MessageCenter.sendMessage(Event.REQ_ENTER_ALBUM, info);
        return (FormAlbum) AppRun.waitFor(a, FormAlbum.class);
    }

    FormMain openMain() throws Exception {
        MessageCenter.sendMessage(Event.FORM_MAIN);
        return (FormMain) AppRun.waitFor(a, FormMain.class);
    }

    static RecyclerView grid(FormAlbum album) {
        return album.getView().findViewById(R.id.recycleview);
    }

    /** The files the vault records in an album, once it holds at least n. */
    List<FileInfo> filesOf(final String albumId, final int n) throws Exception {
        final List<FileInfo> files = new ArrayList<>();
        until(n + " files in " + albumId, new Callable<Boolean>() {
            public Boolean call() {
                files.clear();
                DatabaseManager.getInstance().getAlbumFilesNode(albumId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot s : snapshot.getChildren()) {
                            FileInfo f = s.getValue(FileInfo.class);
                            // The key is copied into `Id`, since the stored value does not carry
                            // it.
                            f.Id = s.getKey();
                            files.add(f);
                        }
                    }

                    @Override public void onCancelled(DatabaseError error) {
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
                return files.size() >= n;
            }
        });
        return files;
    }

    View row(RecyclerView list, int i) {
        // Laid out first, because a position that has not been laid out has no view holder and the
        // lookup would return null.
        layout();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    void clickInMenu(int id) {
        idle();
        // Menus appear as popup windows, so the menu item is found in the latest one.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    void click(View v) {
        // Fails if the view has no click listener, then runs whatever the click posted.
        assertTrue(v.performClick());
        idle();
    }

    void layout() {
        idle();
        View v = a.getWindow().getDecorView();
        // A fixed 480x800 layout gives the lists a size so their rows are created.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
