package com.fenlerel.libfilemng.fragment.bookmarks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.favorites.BookmarkManagerTest;
import app.navdrawer.NavDrawerHostTest;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Favorites list: the screen's loader lists what was added as a favorite and drops local favorites whose file is gone;
 * a row shows the file's size beside its path; its selection bar; its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private static Set<String> list() {
        DirLoader loader = new BookmarksFragment().createLoader();
        loader.startLoading(); // as the screen's LoaderManager does; a stopped loader lists nothing
        LoadResult r = loader.loadInBackground();
        return StorageTestSupport.names(r, r.filteredEntries != null ? r.filteredEntries : java.util.Collections.emptyList(), new HashSet<>());
    }

    @Test
    public void favoritesAreListedWhileTheirFilesExist() throws Exception {
        StorageTestSupport.grantStorage();
        File dir = StorageTestSupport.freshFile("fav-");
        assertTrue(new File(dir, "Trips").mkdirs());
        File doc = new File(dir, "plan.txt");
        assertTrue(doc.createNewFile());

        BookmarkManagerTest.add(new FileListEntry(doc), new FileListEntry(new File(dir, "Trips")));
        assertEquals(new HashSet<>(java.util.Arrays.asList("plan.txt", "Trips")), list());

        assertTrue(doc.delete());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Trips")), list());
    }

    /** A favorite deep in folders, in the launcher's Favorites: its row shows the size beside the long path. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aLongPathLeavesTheSizeShown() throws Exception {
        FreeLicenseRule.grantYearlyPremium(); // Favorites is a subscriber's drawer row
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        File deep = new File(StorageTestSupport.freshFile("fav-"), "Documents/Work/Projects/2024/Quarterly reports/Drafts");
        assertTrue(deep.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(deep, "a.txt"))) {
            out.write(new byte[5]);
        }
        BookmarkManagerTest.add(new FileListEntry(new File(deep, "a.txt")));
        // the drawer's Favorites row (a fixed entry's uri carries an empty clearBackStack)
        NavDrawerHostTest.tap(a, FileEntry.bookmarksUri.buildUpon().appendQueryParameter("clearBackStack", "").build());
        FileListTapTest.assertSizeShown(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, "a.txt"), "a.txt");
    }

    /** The drawer's Favorites: the toolbar's ⋮ offers no New file, as it is no folder to make one in. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theToolbarOffersNoNewFile() throws Exception {
        FreeLicenseRule.grantYearlyPremium(); // Favorites is a subscriber's drawer row
        List<String> offered = ToolbarMenuTest.overflow(ToolbarMenuTest.fromDrawer(FileEntry.bookmarksUri.buildUpon().appendQueryParameter("clearBackStack", "").build()));
        assertTrue(offered.toString(), offered.contains(RuntimeEnvironment.getApplication().getString(R.string.dir_menu_select_all)));
        assertFalse(offered.toString(), offered.contains(RuntimeEnvironment.getApplication().getString(R.string.dir_menu_new_file)));
    }

    /** The toolbar's colour as drawn, near its top right. */
    private static int toolbarColour(NorveTroBrowserWithDrawer a) {
        View window = a.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        View toolbar = a.findViewById(R.id.inner_action_bar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        return drawn.getPixel(at[0] + toolbar.getWidth() * 3 / 4, at[1] + 4);
    }

    /** A favorite selected from the drawer's Favorites: the bar (its count, items and overflow popup, as drawn) offers
     * Remove from favorites and no Filter, Search or More options, which nothing handles; the bar's close ends the
     * selection (a long press starts a new one) and gives the toolbar back the colour it had. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectionBarOffersWhatItHandles() throws Exception {
        FreeLicenseRule.grantYearlyPremium(); // Favorites is a premium feature
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        File doc = new File(StorageTestSupport.freshFile("fav-"), "plan.txt");
        assertTrue(doc.getParentFile().mkdirs() && doc.createNewFile());
        BookmarkManagerTest.add(new FileListEntry(doc));
        NavDrawerHostTest.tap(a, FileEntry.bookmarksUri.buildUpon().appendQueryParameter("clearBackStack", "").build());
        int before = toolbarColour(a);
        assertTrue(FileListTapTest.row(a, "plan.txt").itemView.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FcRecentsFragmentTest.inBar(a, R.id.action_mode_close_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.toolbarController.actionMode);
        assertEquals(String.format("#%08X after, #%08X before", toolbarColour(a), before), before, toolbarColour(a));

        assertTrue(FileListTapTest.row(a, "plan.txt").itemView.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no selection bar", a.toolbarController.actionMode);
        FcRecentsFragmentTest.inBar(a, R.id.action_bar_title);
        List<String> offered = new ArrayList<>();
        ViewGroup items = (ViewGroup) FcRecentsFragmentTest.inBar(a, R.id.overflow).getParent();
        for (int i = 0; i < items.getChildCount(); i++)
            if (items.getChildAt(i) instanceof TextView)
                offered.add(((TextView) FcRecentsFragmentTest.inBar(a, items.getChildAt(i).getId())).getText().toString());
        assertTrue(FcRecentsFragmentTest.inBar(a, R.id.overflow).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++)
            offered.add(((TextView) rows.getChildAt(i)).getText().toString());
        assertTrue(offered.toString(), offered.contains(a.getString(R.string.dir_menu_remove_bookmark)));
        for (int unhandled : new int[]{R.string.dir_menu_filter, R.string.dir_menu_find, R.string.dir_menu_more})
            assertFalse(offered.toString(), offered.contains(a.getString(unhandled)));
    }
}
