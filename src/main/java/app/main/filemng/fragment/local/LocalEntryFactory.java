/*
 * Static delegates used by LocalFileLoader.FileEntryFactory.DEFAULT, which passes itself as the
 * factory argument. addEntries leaves the list unchanged and createEntry returns null.
 */
package app.main.filemng.fragment.local;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.accounts.files.FileEntry;

import java.io.File;
import java.util.List;

public final class LocalEntryFactory {
    public static void addEntries(LocalFileLoader.FileEntryFactory factory, List<FileEntry> list, File file) {
    }

    public static FileListEntry createEntry(LocalFileLoader.FileEntryFactory factory, DirFragment dirFragment, File file) {
        return null;
    }
}
