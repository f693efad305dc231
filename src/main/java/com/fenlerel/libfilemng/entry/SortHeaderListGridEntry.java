/*
 * Subheader list entry with a display name and item count that adds no behavior of its own.
 */
package com.fenlerel.libfilemng.entry;

public class SortHeaderListGridEntry extends SubheaderListGridEntry {
    public SortHeaderListGridEntry(String displayName, int itemsCount) {
        super(displayName, itemsCount);
    }
}
