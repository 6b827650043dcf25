/*
 * UI tests of an album's files: paging the preview, sharing and exporting decrypted copies,
 * playing the video, moving photos, and deleting to the recycle bin, then restoring or removing
 * for good. Each test builds the Photos album with two imported JPEGs and an MP4 through photos(),
 * taps views or calls onClick directly, and waits with AppRun.waitFor for the form on top.
 * Vault.until waits for conditions reached on other threads. Album contents are read with
 * Vault.filesOf, and files on disk through RP.Local paths.
 */
package com.brinedor.photoplus.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.photoplus.ActController;
import com.brinedor.photoplus.AppRun;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.view.PopExportSuccess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: preview, share, export, video, move, delete, the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Ids of the built-in albums; MAIN is the one whose tile reads Photos.
     */
    static final String MAIN = DatabaseManager.id_default_main, VIDEOS = DatabaseManager.id_default_vidoes,
            BIN = DatabaseManager.id_default_recycleBin;

    /**
     * Set by photos() and used by tap and play to lay out the activity.
     */
    ActController a;
    /**
     * red and green are two different JPEG contents; movie is filled with seeded random bytes in
     * photos().
     */
    byte[] red = Vault.jpeg(0xffff0000), green = Vault.jpeg(0xff00ff00), movie = new byte[100000];
    /**
     * The three imported files, in import order; grid positions 0, 1 and 2 are expected to follow
     * it.
     */
    FileInfo p1, p2, v;

    /** Home with Photos holding two photos and a video, then Photos opened from its tile. */
    FormAlbum photos() throws Exception {
        a = Vault.home();
        // Seed 5 gives the same video bytes in every run.
        new Random(5).nextBytes(movie);
        p1 = Vault.imported(MAIN, "jpg", red);
        p2 = Vault.imported(MAIN, "jpg", green);
        v = Vault.imported(MAIN, "mp4", movie);
        Vault.tile(a, HomeAlbumsTest.grid(a), "Photos").performClick();
        FormAlbum f = (FormAlbum) AppRun.waitFor(a, FormAlbum.class);
        // The grid fills asynchronously, so the test waits until all three files are there.
        Vault.until("3 files", () -> f.recyclerView.getAdapter().getItemCount() == 3);
        return f;
    }

    /** Taps the grid's i-th file (selects it in edit mode). */
    void tap(RecyclerView grid, int i) {
        // Children exist only after a layout pass, so the activity is laid out before the i-th
        // child is taken; idle then runs the work the click queued.
        Vault.layout(a);
        grid.getChildAt(i).performClick();
        Vault.idle();
    }

    /** Presses the play button of the video's page. */
    void play(FormPicPreview p) {
        Vault.layout(a);
        ViewPager pager = (ViewPager) p.view.findViewById(R.id.pic_preview_pager);
        // The pager holds more than one page as children, and only a button that is visible is
        // clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.form_pic_preview_viewpager_btn);
            if (b.getVisibility() == View.VISIBLE) b.performClick();
        }
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test public void thePreviewPagesSharesAndExportsDecryptedCopies() throws Exception {
        FormAlbum album = photos();
        // Not in edit mode, so the tap opens the preview at the first file.
        tap(album.recyclerView, 0);
        FormPicPreview p = (FormPicPreview) AppRun.waitFor(a, FormPicPreview.class);
        assertEquals("1/3", p.topbar_txt.getText().toString());
        ((ViewPager) p.view.findViewById(R.id.pic_preview_pager)).setCurrentItem(1);   // swipe
        // The title shows position/total, here on the second page, which holds p2.
        assertEquals("2/3", p.topbar_txt.getText().toString());

        p.onClick(p.view.findViewById(R.id.form_pic_preview_share));
        Intent[] started = new Intent[1];
        // Sharing starts a chooser whose EXTRA_INTENT is the SEND intent, and its stream file must
        // hold the plain green bytes.
        Vault.until("chooser", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertArrayEquals(green, bytes(shared));
        assertNotNull(BitmapFactory.decodeByteArray(bytes(shared), 0, green.length));   // a readable image
        assertFalse(Arrays.equals(green, bytes(RP.Local.getLocalFilePath(p2))));   // the vault copy stays encrypted

        p.onClick(p.view.findViewById(R.id.form_pic_preview_export));
        // A null answer confirms the export dialog without typed text.
        Vault.ok(null);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Export must write exactly one file into DCIM/Camera and show PopExportSuccess.
        Vault.until("exported", () -> camera.list() != null && camera.list().length == 1 && PopExportSuccess.isShowing());
        assertArrayEquals(green, bytes(camera.listFiles()[0].getPath()));

        // I know closes it; a big video's import progress then takes the panel, and a tap there does nothing
        a.findViewById(R.id.btn_iknow).performClick();
        ViewGroup panel = (ViewGroup) a.findViewById(R.id.msgpanel);
        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT, null);
        panel.performClick();
        // the waiting overlay shows over it, the import's end hides the panel, the overlay is asked for again, then closed
        MessageCenter.sendMessage(Event.REQ_WAITTING_SHOW);
        MessageCenter.sendMessage(Event.REP_BIGVIDEO_IMPORT_FINISHED, null);
        MessageCenter.sendMessage(Event.REQ_WAITTING_SHOW);
        MessageCenter.sendMessage(Event.REQ_WAITTING_HIDE);
        // After the finished message and the overlay shown and hidden again, the panel must be
        // empty and gone.
        assertEquals(0, panel.getChildCount());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test public void theVideoIsDecryptedToPlayAndEncryptedAgainWhenItStops() throws Exception {
        FormAlbum album = photos();
        // Position 2 is the video, so the title reads 3/3.
        tap(album.recyclerView, 2);
        FormPicPreview p = (FormPicPreview) AppRun.waitFor(a, FormPicPreview.class);
        assertEquals("3/3", p.topbar_txt.getText().toString());
        // The stored bytes before playing, kept to compare after playback.
        byte[] stored = bytes(RP.Local.getLocalFilePath(v));
        play(p);
        FormVideoPlay player = (FormVideoPlay) AppRun.waitFor(a, FormVideoPlay.class);
        // While the player is up, the file at the vault path holds the plain movie bytes, and
        // RP.Data records that path as the current video.
        assertArrayEquals(movie, bytes(RP.Local.getLocalFilePath(v)));
        assertEquals(RP.Local.getLocalFilePath(v), RP.Data.getCurrentVideo());

        player.sendMessage(com.brinedor.photoplus.common.Event.REQ_FORM_BACK);   // the player's back
        AppRun.waitFor(a, FormPicPreview.class);
        Vault.idle();
        // Back from the player, the file has exactly its earlier stored bytes again, and the
        // current video is cleared to an empty string.
        assertArrayEquals(stored, bytes(RP.Local.getLocalFilePath(v)));
        assertEquals("", RP.Data.getCurrentVideo());
    }

    @Test public void aVideoLeftDecryptedIsEncryptedAgainAtTheNextStart() throws Exception {
        FormAlbum album = photos();
        byte[] stored = bytes(RP.Local.getLocalFilePath(v));
        tap(album.recyclerView, 2);
        play((FormPicPreview) AppRun.waitFor(a, FormPicPreview.class));
        AppRun.waitFor(a, FormVideoPlay.class);
        assertArrayEquals(movie, bytes(RP.Local.getLocalFilePath(v)));

        AppRun.freshProcess();      // the process ends while playing; the app starts again
        AppRun.waitFor(AppRun.launch(), FormPin.class);
        // By the time the PIN form shows, the plain video left on disk has its earlier stored
        // bytes again.
        assertArrayEquals(stored, bytes(RP.Local.getLocalFilePath(v)));
        assertEquals("", RP.Data.getCurrentVideo());
    }

    @Test public void twoPhotosMoveToAnotherAlbumButNotToTheirOwn() throws Exception {
        FormAlbum album = photos();
        // Edit mode makes taps select files instead of opening the preview.
        album.onClick(album.btn_edit);
        tap(album.recyclerView, 0);
        tap(album.recyclerView, 1);
        album.onClick(album.view.findViewById(R.id.tab_move));
        FormFBAlbumList list = (FormFBAlbumList) AppRun.waitFor(a, FormFBAlbumList.class);
        // Three albums are expected in the target list, among them Photos and Videos.
        Vault.until("albums", () -> list.recyclerView.getAdapter().getItemCount() == 3);
        Vault.tile(a, list.recyclerView, "Photos").performClick();    // greyed: nothing happens
        Vault.idle();
        // The list is still the top form, so clicking the source album neither moved anything nor
        // closed the list.
        assertSame(list, AppRun.waitFor(a, com.brinedor.photoplus.Form.class));

        Vault.tile(a, list.recyclerView, "Videos").performClick();
        AppRun.waitFor(a, FormAlbum.class);
        // The moved ids keep the order p1, p2 in Videos, and only the video stays in the main
        // album.
        Vault.until("moved", () -> Vault.filesOf(VIDEOS).equals(Arrays.asList(p1.Id, p2.Id)));
        assertEquals(Arrays.asList(v.Id), Vault.filesOf(MAIN));
        // The open album refreshes to its one remaining file.
        Vault.until("1 left", () -> album.recyclerView.getAdapter().getItemCount() == 1);
    }

    @Test public void deletedPhotosGoToTheBinComeBackOrGoForGood() throws Exception {
        FormAlbum album = photos();
        album.onClick(album.btn_edit);
        // The latest dialog is noted, so that a new question would show up as a different object.
        Object before = ShadowDialog.getLatestDialog();
        album.onClick(album.view.findViewById(R.id.tab_del));    // nothing selected: no question, nothing deleted
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(album.recyclerView, 0);
        tap(album.recyclerView, 1);
        tap(album.recyclerView, 2);
        album.onClick(album.view.findViewById(R.id.tab_del));
        // Confirming moves all three files to the bin and empties the main album.
        Vault.ok(null);
        Vault.until("in the bin", () -> Vault.filesOf(BIN).size() == 3 && Vault.filesOf(MAIN).isEmpty());

        album.onClick(album.view.findViewById(R.id.btn_back));
        Vault.tile(a, HomeAlbumsTest.grid(a), "Recycle Bin").performClick();
        FormSRubbish bin = (FormSRubbish) AppRun.waitFor(a, FormSRubbish.class);
        Vault.until("3 in the bin", () -> bin.adapter.getItemCount() == 3);
        tap(bin.recyclerView, 0);      // p1: restored to Videos
        // Restoring asks for a target album through the album list; choosing Videos returns to the
        // bin.
        bin.onClick(bin.tab_revert);
        FormFBAlbumList list = (FormFBAlbumList) AppRun.waitFor(a, FormFBAlbumList.class);
        Vault.until("albums", () -> list.recyclerView.getAdapter().getItemCount() == 3);
        Vault.tile(a, list.recyclerView, "Videos").performClick();
        AppRun.waitFor(a, FormSRubbish.class);
        Vault.until("restored", () -> Vault.filesOf(VIDEOS).equals(Arrays.asList(p1.Id)));
        // The #revert global is left null once the restore has ended.
        assertNull(FlowBox.getGlobalValue("#revert"));

        Vault.until("2 in the bin", () -> bin.adapter.getItemCount() == 2);
        tap(bin.recyclerView, 0);      // p2, deleted for good; the restored p1 is no longer selected
        bin.onClick(bin.tab_del);
        Vault.ok(null);
        // Deleting for good removes p2 from the bin, leaving only v.
        Vault.until("gone", () -> Vault.filesOf(BIN).equals(Arrays.asList(v.Id)));
        Vault.until("its thumbnail, deleted last", () -> !new File(RP.Local.getLocalThumbFilePath(p2)).exists());
        assertFalse(new File(RP.Local.getLocalFilePath(p2)).exists());
        assertEquals(Arrays.asList(p1.Id), Vault.filesOf(VIDEOS));
        // The restored p1 keeps both its file and its thumbnail on disk.
        assertTrue(new File(RP.Local.getLocalFilePath(p1)).exists() && new File(RP.Local.getLocalThumbFilePath(p1)).exists());
        Object asked = ShadowDialog.getLatestDialog();
        bin.onClick(bin.tab_del);      // v is left unselected, and the deleted p2 is no longer selected: no question
        assertSame(asked, ShadowDialog.getLatestDialog());
        bin.onClick(bin.view.findViewById(R.id.btn_back));
        // Home counts now read 0 in Photos, 1 in Videos (p1) and 1 in the bin (v).
        Vault.until("home", () -> Vault.tiles(a, HomeAlbumsTest.grid(a)).equals(Arrays.asList(
                "Photos 0 items", "Videos 1 items", "Files 0 items", "Recycle Bin 1 items")));
    }
}
