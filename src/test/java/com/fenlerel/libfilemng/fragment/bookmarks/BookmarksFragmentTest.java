package com.fenlerel.libfilemng.fragment.bookmarks;

import static org.junit.Assert.*;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.favorites.BookmarkManagerTest;
import app.navdrawer.NavDrawerHostTest;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** Favorites list: the screen's loader lists what was added as a favorite and drops local favorites whose file is gone;
 * a row shows the file's size beside its path. */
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
}
