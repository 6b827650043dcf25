/*
 * UI tests of the vault home grid and album settings, using the Vault and AppRun helpers. New
 * albums come from FormMain's add menu and a name dialog answered by Vault.ok. An album's more
 * button opens FormAlbumSetting for rename, lock, unlock and delete, and a locked album asks for
 * its password before FormAlbum opens. The last test zeroes DatabaseManager's private file-count
 * limits by reflection, so the home shows an overflow warning that stays away once its learn-more
 * button has been used.
 */
package com.brinedor.photoplus.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brinedor.photoplus.ActController;
import com.brinedor.photoplus.AppRun;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.DatabaseManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the vault home, new albums, opening a locked album, album settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeAlbumsTest {

    /**
     * Waits until FormMain is on top and returns its grid; FilesTest uses it too.
     */
    static RecyclerView grid(ActController a) throws Exception {
        return ((FormMain) AppRun.waitFor(a, FormMain.class)).recyclerView;
    }

    /**
     * Opens the "+" menu, picks the add-album item, then answers the name dialog with the given
     * text.
     */
    static void newAlbum(ActController a, String name) throws Exception {
        FormMain m = (FormMain) AppRun.waitFor(a, FormMain.class);
        m.onClick(m.view.findViewById(R.id.btn_main_add));   // the "+" menu
        // onClick is given a new View carrying the menu item's id, so no menu view has to be
        // found.
        m.onClick(new View(m.getContext()) {{ setId(R.id.menu_add_album); }});
        Vault.ok(name);
    }

    @Test public void theHomeGridShowsTheAlbumsAndTwoNewOnes() throws Exception {
        ActController a = Vault.home();
        // A fresh vault has the four built-in albums, all empty, with the bin last.
        assertEquals(Arrays.asList("Photos 0 items", "Videos 0 items", "Files 0 items", "Recycle Bin 0 items"), Vault.tiles(a, grid(a)));

        FormMain m = (FormMain) AppRun.waitFor(a, FormMain.class);
        // Here the add-album item is chosen without opening the "+" menu first.
        m.onClick(new View(m.getContext()) {{ setId(R.id.menu_add_album); }});
        // Real time and then main-looper time are allowed to pass before the soft keyboard is
        // checked.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));     // the keyboard comes up for the name
        assertTrue(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        Vault.ok("Trip");
        newAlbum(a, "Work");
        newAlbum(a, "");     // FormMain's dialog sends nothing for an empty name
        // Only Trip and Work are added, giving six tiles, with new albums placed before the bin.
        Vault.until("two new tiles", () -> grid(a).getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("Photos 0 items", "Videos 0 items", "Files 0 items", "Trip 0 items", "Work 0 items",
                "Recycle Bin 0 items"), Vault.tiles(a, grid(a)));
        // No album was made with an empty name.
        assertNull(Vault.album(""));
        AppRun.shot(a, "home-albums");
    }

    @Test public void anAlbumIsRenamedLockedOpenedUnlockedAndDeleted() throws Exception {
        ActController a = Vault.home();
        newAlbum(a, "Trip");
        Vault.until("Trip", () -> Vault.album("Trip") != null);
        String id = Vault.album("Trip").Id;
        // One photo is imported so the later delete has something to move to the bin.
        Vault.imported(id, "jpg", Vault.jpeg(0xff0000ff));

        Vault.tile(a, grid(a), "Trip").findViewById(R.id.btn_more).performClick();
        FormAlbumSetting s = (FormAlbumSetting) AppRun.waitFor(a, FormAlbumSetting.class);
        s.onClick(s.getView().findViewById(R.id.btn_edit_name));
        Vault.ok("Holiday");
        Vault.until("renamed", () -> Vault.album("Holiday") != null);
        s.btn_lock.performClick();
        Vault.ok("0000");
        // The lock password is stored as the album's pwd field.
        Vault.until("locked", () -> "0000".equals(Vault.album("Holiday").pwd));
        s.onClick(s.getView().findViewById(R.id.btn_back));
        AppRun.waitFor(a, FormMain.class);

        // locked: the tile hides its count; a wrong password is refused, the right one opens it
        assertTrue(Vault.tiles(a, grid(a)).contains("Holiday"));
        Vault.tile(a, grid(a), "Holiday").performClick();
        Vault.ok("1111");
        // A wrong password shows the error toast and leaves FormMain on top.
        assertEquals(a.getString(R.string.tip_album_pwd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(a, Form.class) instanceof FormMain);
        Vault.tile(a, grid(a), "Holiday").performClick();
        Vault.ok("0000");
        FormAlbum album = (FormAlbum) AppRun.waitFor(a, FormAlbum.class);
        // The opened album's id is published as the #albumid global.
        assertEquals(id, FlowBox.getGlobalValue("#albumid"));
        Vault.until("its photo", () -> album.recyclerView.getAdapter().getItemCount() == 1);
        album.onClick(album.view.findViewById(R.id.btn_back));
        AppRun.waitFor(a, FormMain.class);

        // settings again (unlocked for this visit): unlock, then delete; its photo goes to the bin
        Vault.tile(a, grid(a), "Holiday").findViewById(R.id.btn_more).performClick();
        s = (FormAlbumSetting) AppRun.waitFor(a, FormAlbumSetting.class);
        // Lock on a locked album asks for the password, and the right one clears pwd to null.
        s.btn_lock.performClick();
        Vault.ok("0000");
        Vault.until("unlocked", () -> Vault.album("Holiday").pwd == null);
        s.onClick(s.getView().findViewById(R.id.btn_album_del));
        // Deletion is confirmed without text; the album's one photo moves to the bin.
        Vault.ok(null);
        AppRun.waitFor(a, FormMain.class);
        Vault.until("deleted", () -> Vault.album("Holiday") == null && Vault.filesOf(DatabaseManager.id_default_recycleBin).size() == 1);
        Vault.until("grid", () -> Vault.tiles(a, grid(a)).equals(Arrays.asList("Photos 0 items", "Videos 0 items", "Files 0 items", "Recycle Bin 1 items")));
    }

    /** The user's synced-file limit set to 0 (as remote config could), so checkUserState reports 1. */
    static void noRoomLeft() throws Exception {
        // Both private limit fields are zeroed on the singleton by reflection; setInt requires
        // them to be int fields.
        for (String f : new String[]{"_pay_file_count_max", "_pay_file_count_max_w"}) {
            java.lang.reflect.Field l = DatabaseManager.class.getDeclaredField(f);
            l.setAccessible(true);
            l.setInt(DatabaseManager.getInstance(), 0);
        }
    }

    @Test public void theOverflowWarningShowsUntilTheUserHasOpenedIt() throws Exception {
        // The limit is changed between Vault.start and Vault.open, so it is already in place when
        // the home form first shows.
        Vault.start();
        noRoomLeft();
        ActController a = Vault.open();
        FormMain m = (FormMain) AppRun.waitFor(a, FormMain.class);
        Vault.until("warning", () -> m.msg_panel.findViewById(R.id.view_overflow_warning) != null);
        // Learn more removes the warning at once and opens FormMeBuy.
        m.onClick(m.msg_panel.findViewById(R.id.btn_learn_more));
        assertNull(m.msg_panel.findViewById(R.id.view_overflow_warning));
        AppRun.waitFor(a, FormMeBuy.class);

        AppRun.freshProcess();      // the next start: no warning any more
        // The limit is zeroed again after the fresh start, so only the earlier opening of the
        // warning can keep it away.
        noRoomLeft();
        FormMain again = (FormMain) AppRun.waitFor(Vault.open(), FormMain.class);
        // A pause and an idle pass give the warning time to appear before it is checked as absent.
        Thread.sleep(300);
        Vault.idle();
        assertNull(again.msg_panel.findViewById(R.id.view_overflow_warning));
    }
}
