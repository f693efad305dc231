/*
 * Wraps one list entry with per-row data: a two-int dimensions array, a last position and a
 * thumbnail cache reference.
 */
package com.fenlerel.libfilemng.fragment;

import com.fenlerel.cache.Keyed;
import com.fenlerel.libfilemng.thumbcache.ThumbKey;
import com.fenlerel.office.filesList.IListEntry;

public final class EntryHolder {
    public int[] dimensions = new int[2];

    /**
     * Delegates to the entry's name, so entry must be non-null when printed.
     */
    @Override
    public final String toString() {
        return entry.getName();
    }

    public final IListEntry entry;
    int lastPosition;
    Keyed<ThumbKey> cache;

    public EntryHolder(IListEntry entry) {
        this.entry = entry;
    }
}
