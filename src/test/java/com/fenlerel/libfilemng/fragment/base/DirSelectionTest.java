/*
 * Checks DirSelection's bookkeeping over proxy entries: a toggle picks or unpicks an entry, the
 * file and folder counts follow each toggle, clear resets them, and two entries with one uri count
 * as one pick. Each test builds its own selection with selectionOver, so tests share no state.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import app.accounts.files.FileEntry;

/** The selection a listing keeps: which entries are picked and how many files and folders. */
@RunWith(RobolectricTestRunner.class)
public class DirSelectionTest {

    /** A listed item known by its uri; folders answer isRoot and isDirectory. */
    private static FileEntry entry(String uri, boolean folder) {
        final Uri u = Uri.parse(uri);
        return (FileEntry) Proxy.newProxyInstance(FileEntry.class.getClassLoader(), new Class<?>[]{FileEntry.class},
                (proxy, method, args) -> {
                    // Only the methods named below are answered; any other FileEntry call from
                    // DirSelection throws UnsupportedOperationException and fails the test.
                    switch (method.getName()) {
                        case "getUri": return u;
                        case "isRoot":
                        case "isDirectory": return folder;
                        case "hashCode": return u.hashCode();
                        // equals is identity, so two proxies for one uri are never equal; only a
                        // lookup by uri can treat them as the same entry, which
                        // sameUriIsOneSelection relies on.
                        case "equals": return proxy == args[0];
                        case "toString": return uri;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static DirSelection selectionOver(FileEntry... entries) {
        HashMap<Uri, FileEntry> all = new HashMap<>();
        for (FileEntry e : entries)
            all.put(e.getUri(), e);
        // The listing map is keyed by uri, so entries sharing a uri leave only the last one in it;
        // the remaining arguments are zeros and an empty map.
        return new DirSelection(all, 0, 0, new HashMap<Uri, FileEntry>(), 0, 0);
    }

    @Test
    public void toggleSelectsThenUnselectsAFile() {
        FileEntry file = entry("file:///sdcard/a.txt", false);
        DirSelection sel = selectionOver(file, entry("file:///sdcard/b.txt", false));

        // toggle returns true when it selects and false when it unselects; one file of two picked
        // gives size 1, fileCount 1, dirCount 0.
        assertTrue(sel.toggle(file));
        assertTrue(sel.isSelected(file));
        assertEquals(1, sel.size());
        assertEquals(1, sel.fileCount);
        assertEquals(0, sel.dirCount);

        assertFalse(sel.toggle(file));
        assertFalse(sel.isSelected(file));
        assertTrue(sel.isEmpty());
        assertEquals(0, sel.fileCount);
    }

    @Test
    public void foldersCountAsDirectoriesNotFiles() {
        FileEntry folder = entry("file:///sdcard/Music", true);
        FileEntry file = entry("file:///sdcard/a.txt", false);
        DirSelection sel = selectionOver(folder, file);

        sel.toggle(folder);
        assertEquals(1, sel.dirCount);
        assertEquals(0, sel.fileCount);
        assertTrue(sel.containsDirectory());
        // A selection holding only a folder counts as having no files.
        assertTrue(sel.hasNoFiles());

        sel.toggle(file);
        assertFalse(sel.hasNoFiles());
        // Both listed entries are now picked, two of two, so isAllSelected holds.
        assertTrue(sel.isAllSelected());

        Map<Uri, FileEntry> picked = sel.selectedEntries;
        assertEquals(2, picked.size());
        assertEquals(2, sel.getSelectedUris().length);
    }

    @Test
    public void clearDropsSelectionAndCounts() {
        FileEntry folder = entry("file:///sdcard/Music", true);
        FileEntry file = entry("file:///sdcard/a.txt", false);
        DirSelection sel = selectionOver(folder, file);
        sel.toggle(folder);
        sel.toggle(file);

        sel.clear();

        assertTrue(sel.isEmpty());
        assertEquals(0, sel.fileCount);
        assertEquals(0, sel.dirCount);
        assertFalse(sel.containsDirectory());
        // After clear, isAllSelected is false again, although the listing still holds both
        // entries.
        assertFalse(sel.isAllSelected());
    }

    @Test
    public void sameUriIsOneSelection() {
        FileEntry first = entry("file:///sdcard/a.txt", false);
        FileEntry again = entry("file:///sdcard/a.txt", false);
        DirSelection sel = selectionOver(first);

        sel.toggle(first);
        // again is a different proxy with the same uri; the test expects it to read as selected
        // and its toggle to unselect first.
        assertTrue(sel.isSelected(again));
        assertFalse(sel.toggle(again));
        assertTrue(sel.isEmpty());
    }
}
