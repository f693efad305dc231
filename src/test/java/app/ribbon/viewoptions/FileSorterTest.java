/*
 * Tests the static file sorter on entries made from real files in a JUnit temporary folder. Each
 * test fills a list, sorts it in place with a sort mode and a flag, then compares the entry names
 * in order. The cases covered are a folder mixed with files under the name sort (flag on and flag
 * off), size ties broken by name, and the mode that leaves the list alone.
 */
package app.ribbon.viewoptions;

import static org.junit.Assert.assertEquals;

import com.fenlerel.libfilemng.entry.FileListEntry;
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

@RunWith(RobolectricTestRunner.class)
public class FileSorterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes size zero bytes so the file's length equals size, then wraps the file as a list
     * entry.
     */
    private FileEntry file(String name, int size) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return new FileListEntry(f);
    }

    /**
     * Keeps list order, so the assertions check the order the sorter left.
     */
    private static List<String> names(List<FileEntry> list) {
        List<String> out = new ArrayList<>();
        for (FileEntry e : list)
            out.add(e.getName());
        return out;
    }

    @Test
    public void foldersFirstThenNamesIgnoringCase() throws Exception {
        List<FileEntry> list = new ArrayList<>();
        list.add(file("b.txt", 1));
        list.add(new FileListEntry(tmp.newFolder("zdir")));
        list.add(file("A.txt", 1));
        // With the flag true the folder goes ahead of both files; with false it falls among them
        // by name, after "b.txt".
        FileSorter.sort(list, DirSort.Name, true);
        assertEquals(List.of("zdir", "A.txt", "b.txt"), names(list));
        FileSorter.sort(list, DirSort.Name, false);
        assertEquals(List.of("A.txt", "b.txt", "zdir"), names(list));
    }

    @Test
    public void sizeSortFallsBackToTheName() throws Exception {
        List<FileEntry> list = new ArrayList<>();
        list.add(file("c.bin", 30));
        list.add(file("b.bin", 10));
        list.add(file("a.bin", 30));
        // Ascending by size: b.bin (10 bytes) first, then the two 30-byte files, tied on size and
        // ordered by name, a.bin before c.bin.
        FileSorter.sort(list, DirSort.Size, false);
        assertEquals(List.of("b.bin", "a.bin", "c.bin"), names(list));
        // the reversed order keeps the folders side apart: the loaders reverse with a pivot
        assertEquals(List.of("c.bin", "a.bin", "b.bin"),
                names(com.fenlerel.tworowsmenutoolbar.CommonUtils.reversed(list, 0)));
    }

    @Test
    public void nothingKeepsTheOrderTheEntriesCameIn() throws Exception {
        List<FileEntry> list = new ArrayList<>();
        list.add(file("z", 1));
        list.add(file("a", 1));
        // The Nothing mode leaves "z" before "a", the order they were added in.
        FileSorter.sort(list, DirSort.Nothing, false);
        assertEquals(List.of("z", "a"), names(list));
    }
}
