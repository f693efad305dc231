package com.fenlerel.libfilemng;

import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.StorageReceiver;

/**
 * The root entries of the storage volumes (internal storage, SD cards, USB drives), as the storage
 * receiver builds them.
 */
public final class StorageEntries {
    private StorageEntries() {
    }

    public static IListEntry[] getRootEntries() {
        List<FileEntry> roots = new ArrayList<>();
        StorageReceiver.getInstance().addRootEntries(roots);
        List<IListEntry> out = new ArrayList<>(roots.size());
        for (FileEntry e : roots) {
            if (e instanceof IListEntry) {
                out.add((IListEntry) e);
            }
        }
        return out.toArray(new IListEntry[0]);
    }
}
