package com.fenlerel.libfilemng.fragment.bookmarks;

import static org.junit.Assert.*;

import app.favorites.BookmarkManager;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Favorites list: the screen's loader lists what was added as a favorite and drops local favorites whose file is gone. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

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

        // Adding runs as a background task that reports back on the main thread.
        boolean[] added = {false};
        BookmarkManager.addFavorites(() -> added[0] = true, null, null, new FileListEntry(doc), new FileListEntry(new File(dir, "Trips")));
        for (int i = 0; i < 500 && !added[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("adding favorites never finished", added[0]);
        assertEquals(new HashSet<>(java.util.Arrays.asList("plan.txt", "Trips")), list());

        assertTrue(doc.delete());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Trips")), list());
    }
}
