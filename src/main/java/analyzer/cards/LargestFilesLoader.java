/*
 * Builds the entry list for a largest-files view. With sourceFiles set, each root is walked
 * recursively and every visible file is returned in listing order. Without them, the media store
 * is queried for files under the folder, largest first, and up to MAX_FILES are kept. Either way
 * each File becomes a FileListEntry inside the LoadResult.
 */
package analyzer.cards;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;

import app.accounts.files.FileEntry;
import app.files.FileOps;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.main.filemng.fragment.local.LocalFileLoader;
import app.files.misc.FileFilters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargestFilesLoader extends LocalFileLoader {
    @Nullable
    public final List<File> sourceFiles;
    private static final int MAX_FILES = 20;

    public LargestFilesLoader(File folder, @Nullable List<File> sourceFiles, LocalDirFragment dirFragment) {
        super(folder, dirFragment);
        this.sourceFiles = sourceFiles;
    }

    /**
     * Names starting with a dot and files failing isVisibleFile are dropped, along with the whole
     * subtree of a dropped directory; an unreadable path or a plain file lists as null and adds
     * nothing.
     */
    public static void collectFiles(List<File> result, File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.getName().startsWith("."))
                continue;
            if (!FileFilters.isVisibleFile(f))
                continue;
            if (f.isDirectory()) {
                collectFiles(result, f);
            } else {
                result.add(f);
            }
        }
    }

    @Override
    public LoadResult loadFiles(DirState state, File folder) {
        List<File> files = new ArrayList<>();

        if (sourceFiles != null) {
            for (File f : sourceFiles) {
                collectFiles(files, f);
            }
        } else {
            // The trailing slash keeps the prefix match inside the folder: /a/b/ matches /a/b/x
            // but not /a/bc/x.
            String dirPath = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
            Cursor cursor = FileOps.queryMediaFiles(null, null, MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'",
                    MediaStore.MediaColumns.SIZE + " DESC", new String[]{escapeLike(dirPath) + "%"});
            try {
                final int DATA = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Rows skipped as hidden, invisible or directories don't count, so the loop ends
                // after 20 kept files or when the rows run out.
                while (cursor.moveToNext() && files.size() < MAX_FILES) {
                    String path = cursor.getString(DATA);
                    File file = new File(path);
                    if (file.getName().startsWith(".")) {
                        continue;
                    }
                    if (FileFilters.isVisibleFile(file) && !file.isDirectory()) {
                        files.add(file);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        List<FileEntry> entries = new ArrayList<>(files.size());
        for (File f : files) {
            entries.add(new FileListEntry(f));
        }
        return new LoadResult(entries);
    }

    /**
     * Escapes the LIKE wildcards with the backslash named in the ESCAPE clause, doing backslash
     * first so the added escapes are not doubled: a_b%c becomes a\_b\%c.
     */
    public static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
