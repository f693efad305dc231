package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.updatemanager.DirUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * Favorites follow what happens to their files: a renamed file keeps its favorite under the new
 * name, a favorite is removed, and a folder's shared flag arrives through the directory-update
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {
    private File dir;

    @Before
    public void storage() {
        StorageTestSupport.grantStorage();
        dir = StorageTestSupport.freshFile("fav-");
        assertTrue(dir.mkdirs());
    }

    /** Adds the favorites and waits for the background task that reports back on the main thread. */
    public static void add(FileListEntry... entries) throws Exception {
        boolean[] added = {false};
        BookmarkManager.addFavorites(() -> added[0] = true, null, null, entries);
        for (int i = 0; i < 500 && !added[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("adding the favorite never finished", added[0]);
    }

    private static BookmarkInfo only() {
        List<BookmarkInfo> all = BookmarkManager.getBookmarks(false);
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aRenamedFileKeepsItsFavoriteUntilRemoved() throws Throwable {
        File doc = new File(dir, "plan.txt");
        assertTrue(doc.createNewFile());
        FileListEntry entry = new FileListEntry(doc);
        add(entry);
        assertTrue(BookmarkManager.isBookmarked(Uri.fromFile(doc)));

        entry.rename("budget.txt");
        File renamed = new File(dir, "budget.txt");
        assertTrue(renamed.isFile());
        BookmarkInfo info = only();
        assertEquals(Uri.fromFile(renamed), info.getUri());
        assertEquals("budget.txt", info.name);

        assertTrue(BookmarkManager.removeFavorite(Uri.fromFile(renamed).toString(), true));
        assertTrue(BookmarkManager.getBookmarks(false).isEmpty());
        assertTrue(renamed.isFile());
    }

    @Test
    public void aFolderSharedFlagComesWithTheDirectoryUpdate() throws Exception {
        File trips = new File(dir, "Trips");
        assertTrue(trips.mkdirs());
        add(new FileListEntry(trips));
        assertFalse(only().isShared);

        DirUpdateManager.sendDirChanged(Uri.fromFile(trips), true);
        ShadowLooper.idleMainLooper();
        assertTrue(only().isShared);
    }
}
