/*
 * Runs LocalFileLoader synchronously. The first listing is put straight into pendingResult, and
 * load then calls loadInBackground and deliverResult on the test thread. One folder holds files of
 * 1, 30 and 10 bytes and one subfolder. It is listed again after each setSort or setSearchText
 * change, and the order of filteredEntries is compared.
 */
package app.ribbon.viewoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlerel.libfilemng.fragment.base.DirSort;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.accounts.files.FileEntry;
import app.main.filemng.fragment.local.LocalFileLoader;

/**
 * The listing engine under a real loader (LocalFileLoader): the listing is sorted off-thread with
 * folders first, the descending order keeps folders first, and search narrows the shown entries.
 */
@RunWith(RobolectricTestRunner.class)
public class DirLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes size zero bytes, so the file's length is exactly size.
     */
    void file(File dir, String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    static List<String> names(List<FileEntry> list) {
        List<String> out = new ArrayList<>();
        for (FileEntry e : list)
            out.add(e.getName());
        return out;
    }

    /**
     * Asserts loaded before delivering the result, so later checks read a finished listing.
     */
    LoadResult load(DirLoader loader) {
        LoadResult r = loader.loadInBackground();
        assertTrue(r.loaded);
        loader.deliverResult(r);
        return r;
    }

    @Test
    public void sortsFoldersFirstReversesAroundThemAndSearches() throws Throwable {
        File dir = tmp.newFolder("list");
        file(dir, "b.txt", 1);
        file(dir, "A.txt", 30);
        file(dir, "c.log", 10);
        new File(dir, "zdir").mkdir();

        LocalFileLoader loader = new LocalFileLoader(dir, null);
        loader.setShowFolders(true);
        loader.setSort(DirSort.Name, false);
        // Seeds the listing with loadFiles on a copy of the loader's state, so loadInBackground
        // has entries to sort.
        loader.pendingResult.set(loader.loadFiles(loader.getStateCopy(), dir));
        // zdir comes first even though z sorts after every file name, because folders lead.
        assertEquals(List.of("zdir", "A.txt", "b.txt", "c.log"), names(load(loader).filteredEntries));

        loader.setSort(DirSort.Name, true);
        // Descending order reverses only the files; zdir stays first.
        assertEquals(List.of("zdir", "c.log", "b.txt", "A.txt"), names(load(loader).filteredEntries));

        loader.setSort(DirSort.Size, false);
        // Ascending by size: b.txt at 1 byte, c.log at 10, A.txt at 30.
        assertEquals(List.of("zdir", "b.txt", "c.log", "A.txt"), names(load(loader).filteredEntries));

        // The upper-case search text still finds only b.txt, while allEntries keeps all four
        // entries.
        loader.setSearchText("B.T");
        LoadResult found = load(loader);
        assertEquals(List.of("b.txt"), names(found.filteredEntries));
        assertEquals(4, found.allEntries.size());

        // An empty search text shows all four entries again.
        loader.setSearchText("");
        assertEquals(4, load(loader).filteredEntries.size());
    }
}
