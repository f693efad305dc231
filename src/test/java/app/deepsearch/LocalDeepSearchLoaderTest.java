package app.deepsearch;

import static org.junit.Assert.*;

import android.net.Uri;

import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Deep search on a local tree: the search task walks every level, the loader shows matches by name (or, without a query, the folder's own children). */
@RunWith(RobolectricTestRunner.class)
public class LocalDeepSearchLoaderTest {

    private static Set<String> names(LoadResult r) {
        return StorageTestSupport.names(r, r.filteredEntries, new HashSet<>());
    }

    @Test
    public void findsMatchesAtEveryDepth() throws Exception {
        StorageTestSupport.grantStorage();
        File root = StorageTestSupport.freshFile("deep-");
        assertTrue(new File(root, "sub/deeper").mkdirs());
        assertTrue(new File(root, "notes.txt").createNewFile());
        assertTrue(new File(root, "sub/Budget.xls").createNewFile());
        assertTrue(new File(root, "sub/deeper/budget-2.txt").createNewFile());

        LocalDeepSearchLoader loader = new LocalDeepSearchLoader(Uri.fromFile(root), new DeepSearchFragment(), false);
        loader.createTask(null).doInBackground();

        Set<String> top = names(loader.loadInBackground());
        assertEquals(new HashSet<>(java.util.Arrays.asList("notes.txt", "sub")), top);

        loader.setSearchText("budget");
        Set<String> found = names(loader.loadInBackground());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Budget.xls", "budget-2.txt")), found);
    }
}
