/*
 * Fixed-path entry that points at the trash URI, with the given name, icon, description and item
 * count.
 */
package com.fenlerel.libfilemng.entry;

import app.accounts.files.FileEntry;

public class TrashBinEntry extends FixedPathEntry {
    public TrashBinEntry(String displayName, int iconResId, CharSequence description, int itemsCount) {
        super(FileEntry.trashUri, displayName, iconResId, description, itemsCount);
    }
}
