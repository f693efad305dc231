/*
 * Drives a folder listing in the launcher under Robolectric: helpers wait for the listing, open a
 * row's menu button or select rows into the selection bar, then tap a title, and the tests check
 * the result, such as a bookmark, a started Open with activity, a file moved to the trash or an
 * entry copied out of a zip. The main looper is run by hand with short sleeps so work on other
 * threads can post back, and late results are polled for a bounded number of rounds. Tests that
 * need a premium user call FreeLicenseRule.grantYearlyPremium first.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.favorites.BookmarkManager;

/** The entry menu of a folder (the row's menu button): add to and remove from favorites (refused to a free user), a premium delete into the bin. */
@RunWith(RobolectricTestRunner.class)
public class EntryMenuTest {
    /**
     * Every test runs under this rule; the favorites and delete tests grant premium themselves,
     * and aFreeUserAddsNoFavorite depends on not doing so.
     */
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Each round runs the queued main-looper tasks, then sleeps 10 ms so other threads can post
     * their results; idle(30) therefore waits at least 300 ms.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the listing, taps the menu button of the row named {@code name} and returns the titles offered. */
    public static List<TextView> openEntryMenu(DirFragment dir, String name) throws InterruptedException {
        // Polls up to 300 rounds for a non-empty listing result; on timeout it goes on, and the
        // row lookup below fails instead.
        for (int i = 0; i < 300 && (dir.lastResult == null || dir.lastResult.allEntries == null || dir.lastResult.allEntries.isEmpty()); i++)
            idle(1);
        RecyclerView list = dir.recyclerView;
        int width = list.getRootView().getWidth(); // the menu button on the screen: a popup whose anchor is off it asks to scroll to it at each layout
        // Measured and laid out by hand at the root's width and 1920 px high, so the list has
        // child rows to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 1920);
        app.ribbon.viewoptions.EntryViewHolder row = null;
        // Only rows laid out as children are searched, so an entry beyond the 1920 px is not
        // found; if two rows share the name, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            app.ribbon.viewoptions.EntryViewHolder h = (app.ribbon.viewoptions.EntryViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (name.equals(h.entry.getName()))
                row = h;
        }
        assertNotNull("no row " + name, row);
        assertEquals(View.VISIBLE, row.getMenuIcon().getVisibility());
        // performClick returns true only when the button has a click listener, so this also checks
        // that the menu button is wired.
        assertTrue(row.getMenuIcon().performClick());
        idle(2);
        return popupRows();
    }

    /** The rows of the popup menu shown last (as DirFragment.createPopupMenu makes it). */
    public static List<TextView> popupRows() {
        // The popup's content is taken as a ViewGroup whose children are all TextViews; any other
        // child makes the cast fail.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        List<TextView> rows = new ArrayList<>();
        ViewGroup content = (ViewGroup) popup.getContentView();
        for (int i = 0; i < content.getChildCount(); i++)
            rows.add((TextView) content.getChildAt(i));
        return rows;
    }

    public static void tap(List<TextView> rows, int title) {
        // Turns the string resource into its text in the app's configuration and matches by that
        // text.
        tap(rows, RuntimeEnvironment.getApplication().getString(title));
    }

    public static void tap(List<TextView> rows, String text) {
        List<CharSequence> offered = new ArrayList<>();
        for (TextView row : rows) {
            offered.add(row.getText());
            // contentEquals compares characters, so a styled CharSequence title still matches a
            // plain String; the first matching row is clicked.
            if (text.contentEquals(row.getText())) {
                assertTrue(row.performClick());
                return;
            }
        }
        // Reached only when no row matched; the message lists the titles that were offered.
        fail(text + " not offered: " + offered);
    }

    /** Long-presses the rows named, as the user selects them, and taps the item in the selection bar. */
    public static void tapInSelectionBar(DirFragment dir, int id, String... names) throws Exception {
        app.backup.FileBrowserActivity host = (app.backup.FileBrowserActivity) dir.requireActivity();
        // FileListTapTest.row waits for the row and scrolls to it, so names beyond the first
        // screen can be selected too.
        for (String name : names)
            assertTrue(FileListTapTest.row(host, name).itemView.performLongClick());
        idle(2);
        assertNotNull("no selection bar", host.toolbarController.actionMode);
        // id is a menu item id of the action mode's menu, not a string resource.
        ToolbarMenuTest.tap(dir, host.toolbarController.actionMode.getMenu(), id);
    }

    private static File folderWithFile() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        // Registers the external storage path as an external dir with the shadow environment,
        // along with the storage grants above and the MANAGE_EXTERNAL_STORAGE grant below.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File dir = StorageTestSupport.freshFile("fav-");
        // mkdirs returns false if the folder already exists, so this asserts that freshFile gave a
        // new path.
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.txt").createNewFile());
        return dir;
    }

    /** A favorite's menu offers Remove from favorites in place of Add. */
    @Test
    public void addAndRemoveAFavoriteFromTheEntryMenu() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        File dir = folderWithFile();
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        tap(openEntryMenu((DirFragment) shown, "a.txt"), com.fenlerel.filemano.R.string.dir_menu_add_bookmark);
        Uri a = Uri.fromFile(new File(dir, "a.txt"));
        // The bookmark may land after the tap returns, so this polls up to 200 rounds of idle(2)
        // before the assertion.
        for (int i = 0; i < 200 && !BookmarkManager.isBookmarked(a); i++)
            idle(2);
        assertTrue(BookmarkManager.isBookmarked(a));
        tap(openEntryMenu((DirFragment) shown, "a.txt"), com.fenlerel.filemano.R.string.dir_menu_remove_bookmark);
        for (int i = 0; i < 200 && BookmarkManager.isBookmarked(a); i++)
            idle(2);
        assertFalse(BookmarkManager.isBookmarked(a));
    }

    @Test
    public void aFreeUserAddsNoFavorite() throws Exception {
        File dir = folderWithFile();
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        tap(openEntryMenu((DirFragment) shown, "a.txt"), com.fenlerel.filemano.R.string.dir_menu_add_bookmark);
        // A negative check has nothing to poll for, so it waits a fixed 30 rounds before asserting
        // that nothing was bookmarked.
        idle(30);
        assertFalse(BookmarkManager.isBookmarked(Uri.fromFile(new File(dir, "a.txt"))));
    }

    /** A free user's Add to favorites in the selection bar meets the premium gate, as in the entry menu; a premium one's is done.
     * The bar's item ends the selection. */
    @Test
    public void favoritesFromTheSelectionBarArePremiumOnly() throws Exception {
        File dir = folderWithFile();
        DirFragment shown = (DirFragment) StorageTestSupport.openInLauncher(dir);
        Uri a = Uri.fromFile(new File(dir, "a.txt"));
        tapInSelectionBar(shown, com.fenlerel.filemano.R.id.add_bookmark, "a.txt");
        idle(30);
        assertFalse(BookmarkManager.isBookmarked(a));
        // Whatever the outcome, the action mode and the selection are expected to be gone after
        // the bar's item is tapped.
        assertNull("the bar stays", ((app.backup.FileBrowserActivity) shown.requireActivity()).toolbarController.actionMode);
        assertEquals(0, shown.selection.size());

        FreeLicenseRule.grantYearlyPremium();
        // The selection is empty again, so the long press selects a.txt anew, this time as a
        // premium user.
        tapInSelectionBar(shown, com.fenlerel.filemano.R.id.add_bookmark, "a.txt");
        for (int i = 0; i < 200 && !BookmarkManager.isBookmarked(a); i++)
            idle(2);
        assertTrue(BookmarkManager.isBookmarked(a));
    }

    /** One file selected: the selection bar offers that file's own menu, Open with among it. */
    @Test
    public void openWithFromTheSelectionBarOfOneFile() throws Exception {
        File dir = folderWithFile();
        DirFragment shown = (DirFragment) StorageTestSupport.openInLauncher(dir);
        tapInSelectionBar(shown, com.fenlerel.filemano.R.id.open_with2, "a.txt");
        android.content.Intent started = shadowOf(shown.requireActivity()).getNextStartedActivity();
        assertEquals(com.fenlerel.libfilemng.OpenWithActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "a.txt")), started.getParcelableExtra("EXTRA_URI"));
    }

    @Test
    public void aPremiumDeleteGoesToTheRecycleBin() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        File dir = folderWithFile();
        // The task service is bound before the listing opens; the delete runs as a started task
        // that runStartedTasks drives below.
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = app.privovia.PrivoViaTestSupport.bindTaskService();
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        tap(openEntryMenu((DirFragment) shown, "a.txt"), com.fenlerel.filemano.R.string.dir_menu_delete);
        idle(2);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirmation must offer the delete-permanently checkbox; it is left as it is, and
        // the positive button confirms.
        assertNotNull(confirm.findViewById(com.fenlerel.filemano.R.id.delete_permanently_cb));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File a = new File(dir, "a.txt");
        for (int i = 0; i < 300 && a.exists(); i++)
            app.privovia.PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(a.exists());
        // The trash is expected to hold exactly one file, the deleted a.txt.
        assertEquals(1, new e.k.p0.trash.TrashManager().listTrashFiles(null).length);
    }

    /** Inside a zip opened in the browser, Extract of an entry: the chooser is moved to the zip's folder by its breadcrumb, confirm copies the entry out. */
    @Test
    public void extractAnEntryOfAZip() throws Exception {
        File dir = folderWithFile();
        File zip = new File(dir, "z.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("in.txt"));
            // "hello" is 5 ASCII bytes, the length that the extraction loop below waits for.
            out.write("hello".getBytes());
        }
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = app.privovia.PrivoViaTestSupport.bindTaskService();
        // The zip itself is opened, so the listing shows its entries.
        Fragment shown = StorageTestSupport.openInLauncher(zip);
        tap(openEntryMenu((DirFragment) shown, "in.txt"), com.fenlerel.filemano.R.string.dir_menu_unzip);
        idle(5);
        com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment chooser =
                (com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment) shown.getChildFragmentManager().getFragments().get(0);
        // The chooser starts with confirm disabled and is enabled only once it moves to the zip's
        // folder.
        assertFalse(chooser.confirmView.isEnabled());
        ViewGroup crumbs = chooser.breadCrumbs.crumbsContainer;
        for (int i = 0; i < crumbs.getChildCount(); i++)
            if (crumbs.getChildAt(i) instanceof TextView && dir.getName().contentEquals(((TextView) crumbs.getChildAt(i)).getText()))
                assertTrue(crumbs.getChildAt(i).performClick());
        idle(30);
        assertTrue(chooser.confirmView.isEnabled());
        assertTrue(chooser.confirmView.performClick());
        File out = new File(dir, "in.txt");
        for (int i = 0; i < 300 && out.length() < 5; i++) // until the task has written it, not only made it
            app.privovia.PrivoViaTestSupport.runStartedTasks(tasks);
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(out.toPath())));
    }

    @Test
    public void openWithFromTheEntryMenuShowsTheAppList() throws Exception {
        File dir = folderWithFile();
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        tap(openEntryMenu((DirFragment) shown, "a.txt"), com.fenlerel.filemano.R.string.fc_menu_open_with);
        android.content.Intent started = shadowOf(shown.requireActivity()).getNextStartedActivity();
        assertEquals(com.fenlerel.libfilemng.OpenWithActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "a.txt")), started.getParcelableExtra("EXTRA_URI"));
        // The entry menu's Open with also passes the entry's name, which the selection-bar test
        // does not check.
        assertEquals("a.txt", started.getStringExtra("EXTRA_NAME"));
    }
}
