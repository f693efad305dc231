/*
 * Exercises the CloudCache singleton. Each test body runs on a worker thread through offMain. A
 * listing is stored for a folder uri with storeEntries, then read back with listChildren and, by
 * key, with getEntryById. The first test checks that a second store for the same folder replaces
 * the first. The second test checks the boolean array that listChildren fills to say whether its
 * answer is known.
 */
package app.offline;

import static org.junit.Assert.*;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.cloud.listing.CloudUris;

import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.dorleria.DorleRiaListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Cloud listing cache: listings stored in and read back from the Room table, missing rows dropped, folders known to be empty. */
@RunWith(RobolectricTestRunner.class)
public class CloudCacheTest {

    /**
     * Builds a file entry in account acc1 with a fixed size of 42. The key is what getEntryById
     * looks up, and dir makes it a folder whose own uri can later be listed.
     */
    private static DorleRiaListEntry entry(String key, String name, boolean dir) {
        FileInfo fi = new FileInfo();
        fi.setAccount("acc1");
        fi.setKey(key);
        fi.setName(name);
        fi.setDir(dir);
        fi.setSize(42);
        return new DorleRiaListEntry("acc1", fi);
    }

    /**
     * Compares listings as sets of names, so the tests do not depend on the order in which the
     * cache returns rows.
     */
    private static Set<String> names(List<FileEntry> l) {
        Set<String> s = new HashSet<>();
        for (FileEntry e : l) s.add(e.getName());
        return s;
    }

    /** The cache is used from loaders and tasks; Room refuses the main thread. */
    private static void offMain(Runnable r) throws Exception {
        // A new single-thread executor is made for each call. get() blocks the test thread until
        // the body ends, so a failure inside the body still fails the test.
        java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            ex.submit(r).get();
        } catch (java.util.concurrent.ExecutionException e) {
            // An AssertionError is an Error and is rethrown unchanged. Any other cause must be a
            // RuntimeException, because a Runnable cannot throw checked exceptions, so the cast to
            // Exception holds.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        } finally {
            // Runs whether the body passed or failed, so the worker thread is always released.
            ex.shutdown();
        }
    }

    @Test
    public void storedListingIsReadBackAndReplaced() throws Exception {
        offMain(() -> {
        CloudCache cache = CloudCache.getInstance();
        Uri folder = CloudUris.buildRootUri("acc1").buildUpon().appendPath("docs").build();
        // A folder that was never stored yields null, not an empty list.
        assertNull("unknown folder answered from cache", cache.listChildren(folder, null));

        List<FileEntry> two = new ArrayList<>(Arrays.asList(entry("k1", "a.txt", false), entry("k2", "Music", true)));
        cache.storeEntries(folder, two, true);
        List<FileEntry> back = cache.listChildren(folder, null);
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "Music")), names(back));
        assertEquals("a.txt", cache.getEntryById("k1").getName());
        // Same folder with a trailing slash is the same row set.
        assertEquals(2, cache.listChildren(Uri.parse(folder + "/"), null).size());

        // Storing a one-entry listing for the same folder drops k1. The folder's row set is
        // replaced, not merged, so getEntryById no longer finds k1.
        cache.storeEntries(folder, new ArrayList<>(Arrays.asList(entry("k2", "Music", true))), true);
        assertEquals(new HashSet<>(Arrays.asList("Music")), names(cache.listChildren(folder, null)));
        assertNull(cache.getEntryById("k1"));
        });
    }

    @Test
    public void emptyListingOfAKnownFolderIsReliablyEmpty() throws Exception {
        offMain(() -> {
        CloudCache cache = CloudCache.getInstance();
        Uri root = CloudUris.buildRootUri("acc1");
        DorleRiaListEntry docs = entry("kd", "Docs", true);
        // Only the root listing is stored. Docs is then known as an entry, but its own contents
        // are not.
        cache.storeEntries(root, new ArrayList<>(Arrays.asList((FileEntry) docs)), true);

        // A one-element array serves as an out-parameter. It starts as true, so the assertFalse
        // below proves that listChildren wrote to it.
        boolean[] reliable = {true};
        assertNull("a folder never listed counts as empty", cache.listChildren(docs.getUri(), reliable));
        assertFalse(reliable[0]);

        // After an empty listing is stored for Docs, a read returns an empty list with the flag
        // set. Before, it returned null with the flag cleared.
        cache.storeEntries(docs.getUri(), new ArrayList<>(), false);
        List<FileEntry> l = cache.listChildren(docs.getUri(), reliable);
        assertNotNull(l);
        assertTrue(l.isEmpty());
        assertTrue(reliable[0]);
        });
    }
}
