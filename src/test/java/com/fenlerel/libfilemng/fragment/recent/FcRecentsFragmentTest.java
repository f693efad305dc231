package com.fenlerel.libfilemng.fragment.recent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.billing.purchase.FreeLicenseRule;
import app.navdrawer.NavDrawerHostTest;
import app.recents.RecentFilesStore;
import app.ribbon.viewoptions.EntryViewHolder;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Recent files list: the screen's loader lists opened files newest first and leaves out local files that are gone;
 * its selection bar adds the selected files to the favorites; a file's Open containing folder shows it in its folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FcRecentsFragmentTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private static List<String> list() {
        LoadResult r = new FcRecentsFragment().createLoader().loadInBackground();
        return StorageTestSupport.names(r, r.allEntries, new ArrayList<>());
    }

    @Test
    public void openedFilesAreListedNewestFirst() throws Exception {
        StorageTestSupport.grantStorage();
        File dir = StorageTestSupport.freshFile("recent-");
        assertTrue(dir.mkdirs());
        File first = new File(dir, "first.txt"), second = new File(dir, "second.pdf");
        assertTrue(first.createNewFile() && second.createNewFile());

        RecentFilesStore.markRecentlyOpened(new FileListEntry(first));
        Thread.sleep(5);
        RecentFilesStore.markRecentlyOpened(new FileListEntry(second));
        assertEquals(Arrays.asList("second.pdf", "first.txt"), list());

        assertTrue(second.delete());
        assertEquals(Arrays.asList("first.txt"), list());
    }

    /** The view of that id in the selection bar as drawn: it has a width and stands inside the bar. */
    public static View inBar(android.app.Activity a, int id) {
        View bar = a.findViewById(R.id.action_mode_bar), v = bar.findViewById(id);
        int[] at = new int[2], barAt = new int[2];
        v.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        String where = a.getResources().getResourceEntryName(id) + " " + v.getWidth() + "px at " + at[0];
        assertTrue(where, v.isShown() && v.getWidth() > 0 && at[0] >= barAt[0] && at[0] + v.getWidth() <= barAt[0] + bar.getWidth());
        return v;
    }

    /** Two recent files that are no favorites, selected from the drawer's Recent files: the bar shows its count, Delete and
     * its overflow (text drawn at its width), whose popup offers Add to favorites and no second Delete, no Remove from
     * favorites, no Cut; Add puts both in Favorites. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectionBarAddsRecentFilesToFavorites() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        File dir = StorageTestSupport.freshFile("recent-");
        assertTrue(dir.mkdirs());
        for (String name : new String[]{"one.txt", "two.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
            RecentFilesStore.markRecentlyOpened(new FileListEntry(new File(dir, name)));
        }
        try {
            NavDrawerHostTest.tap(a, FileEntry.srfUri);
            assertTrue(FileListTapTest.row(a, "one.txt").itemView.performLongClick());
            assertTrue(FileListTapTest.row(a, "two.txt").itemView.performLongClick());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            inBar(a, R.id.action_bar_title);
            assertTrue(inBar(a, R.id.overflow).performClick());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            List<TextView> rows = new ArrayList<>();
            List<String> offered = new ArrayList<>();
            offered.add(((TextView) inBar(a, R.id.menu_delete)).getText().toString());
            for (int i = 0; i < popup.getChildCount(); i++) {
                rows.add((TextView) popup.getChildAt(i));
                offered.add(rows.get(i).getText().toString());
            }
            assertFalse(offered.toString(), offered.contains(a.getString(R.string.dir_menu_remove_bookmark)));
            assertFalse(offered.toString(), offered.contains(a.getString(R.string.dir_menu_cut)));
            assertEquals(offered.toString(), 1, Collections.frequency(offered, a.getString(R.string.dir_menu_delete)));
            EntryMenuTest.tap(rows, R.string.dir_menu_add_bookmark);

            // the drawer's Favorites row (a fixed entry's uri carries an empty clearBackStack)
            NavDrawerHostTest.tap(a, FileEntry.bookmarksUri.buildUpon().appendQueryParameter("clearBackStack", "").build());
            assertNotNull("one.txt is not in Favorites", FileListTapTest.row(a, "one.txt"));
            assertNotNull("two.txt is not in Favorites", FileListTapTest.row(a, "two.txt"));
        } finally { // the recents and favorites stores outlive the test; their lists leave out files that are gone
            for (File f : dir.listFiles())
                f.delete();
        }
    }

    /** Open containing folder in a recent file's menu (Recent files from the drawer) opens its folder of 42 files
     * scrolled to it: the file's row, the last, is laid out in view. */
    @Test
    public void openContainingFolderShowsTheFilesRow() throws Exception {
        File alpha = new File(StorageTestSupport.freshFile("recent-"), "Work/Alpha"), plan = new File(alpha, "plan-one.txt");
        assertTrue(alpha.mkdirs() && plan.createNewFile());
        for (int i = 1; i < 42; i++)
            assertTrue(new File(alpha, String.format("a%02d.txt", i)).createNewFile());
        RecentFilesStore.markRecentlyOpened(new FileListEntry(plan));
        try {
            DirFragment recents = ToolbarMenuTest.fromDrawer(FileEntry.srfUri);
            EntryMenuTest.tap(EntryMenuTest.openEntryMenu(recents, "plan-one.txt"), R.string.dir_menu_open_containing_folder);
            Supplier<Fragment> shown = ((FileBrowserActivity) recents.requireActivity())::getCurrentFragment;
            View row = null; // the last row stands in view, its lower part under the app bar's scroll range until the list is scrolled
            for (int n = 0; n < 150 && row == null; n++, Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                RecyclerView list = shown.get() instanceof DirFragment ? ((DirFragment) shown.get()).recyclerView : null;
                for (int i = 0; list != null && !list.isLayoutRequested() && i < list.getChildCount(); i++)
                    if ("plan-one.txt".equals(((EntryViewHolder) list.getChildViewHolder(list.getChildAt(i))).entry.getName()))
                        row = list.getChildAt(i);
            }
            Rect seen = new Rect();
            assertTrue("plan-one.txt is out of view", row != null && row.isShown() && row.getGlobalVisibleRect(seen) && seen.height() > row.getHeight() / 2);
            assertEquals(android.net.Uri.fromFile(alpha), ((DirFragment) shown.get()).getUri2());
        } finally { // the recents store outlives the test
            plan.delete();
        }
    }
}
