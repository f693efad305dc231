package app.deepsearch;

import static org.junit.Assert.*;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Deep search on a local tree: the search task walks every level, the loader shows matches by name (or, without a query, the folder's own children). */
@RunWith(RobolectricTestRunner.class)
public class LocalDeepSearchLoaderTest {

    private static Set<String> names(LoadResult r) {
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Set<String> s = new HashSet<>();
        for (FileEntry e : r.filteredEntries) s.add(e.getName());
        return s;
    }

    @Test
    public void findsMatchesAtEveryDepth() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = new File(Environment.getExternalStorageDirectory(), "deep-" + System.nanoTime());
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
