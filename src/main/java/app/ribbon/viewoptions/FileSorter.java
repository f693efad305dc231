package app.ribbon.viewoptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.DirSort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.accounts.files.FileEntry;

/**
 * Orders listings by a {@link DirSort}, ascending (names A to Z, sizes and times smallest and
 * oldest first); the loaders show the descending order as a reversed view. With showFolders the
 * folders come before the files. Equal keys fall back to the name, then the entry's sort order.
 */
public final class FileSorter {
    private FileSorter() {
    }

    /** Sorts the list in place; DirSort.Nothing keeps the order the entries came in. */
    public static void sort(@Nullable List<FileEntry> list, @Nullable DirSort sort, boolean showFolders) {
        if (list == null || list.size() < 2)
            return;
        if (sort == null || sort == DirSort.Nothing) {
            if (showFolders)
                Collections.sort(list, foldersFirst());
            return;
        }
        Collections.sort(list, getComparator(sort, showFolders));
    }

    @NonNull
    public static Comparator<FileEntry> getComparator(@Nullable DirSort sort, boolean showFolders) {
        Comparator<FileEntry> byKey = byKey(sort);
        if (!showFolders)
            return byKey;
        Comparator<FileEntry> folders = foldersFirst();
        return (a, b) -> {
            int c = folders.compare(a, b);
            return c != 0 ? c : byKey.compare(a, b);
        };
    }

    /** Folders before files; a stable sort keeps the rest of the order. */
    @NonNull
    public static Comparator<FileEntry> foldersFirst() {
        // isRoot() is the entries' folder flag (isDirectory() asks whether the file is the signed-in account's)
        return (a, b) -> Boolean.compare(!a.isRoot(), !b.isRoot());
    }

    @NonNull
    static Comparator<FileEntry> byKey(@Nullable DirSort sort) {
        if (sort == null)
            return FileSorter::compareNames;
        switch (sort) {
            case Size:
                return (a, b) -> then(Long.compare(a.getSize2(), b.getSize2()), a, b);
            case Type:
                return (a, b) -> then(compareText(a.getExtension(), b.getExtension()), a, b);
            case Modified:
            case Deleted:
            case Shared:
                return (a, b) -> then(Long.compare(a.getTimestamp(), b.getTimestamp()), a, b);
            case Created:
                return (a, b) -> then(Long.compare(a.getCreationTime(), b.getCreationTime()), a, b);
            case Recent:
                return (a, b) -> then(Long.compare(a.getLastUsedTime(), b.getLastUsedTime()), a, b);
            case Artist:
                return (a, b) -> then(compareText(a.getDetail(), b.getDetail()), a, b);
            case BackupDir:
                return (a, b) -> then(Integer.compare(a.getSortOrder(), b.getSortOrder()), a, b);
            case Name:
            case Nothing:
            default:
                return FileSorter::compareNames;
        }
    }

    static int then(int c, FileEntry a, FileEntry b) {
        return c != 0 ? c : compareNames(a, b);
    }

    static int compareNames(FileEntry a, FileEntry b) {
        int c = compareText(a.getName(), b.getName());
        return c != 0 ? c : Integer.compare(a.getSortOrder(), b.getSortOrder());
    }

    /** Case-insensitive; a missing text sorts first. */
    static int compareText(@Nullable String a, @Nullable String b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        int c = String.CASE_INSENSITIVE_ORDER.compare(a, b);
        return c != 0 ? c : a.compareTo(b);
    }
}
