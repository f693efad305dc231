/*
 * Predicate over file entries: implementations decide which entries are kept.
 */
package app.ribbon.viewoptions;

import app.accounts.files.FileEntry;

public interface ItemFilter {
    ItemFilterCompanion Companion = ItemFilterCompanion.INSTANCE;

    public static final class ItemFilterCompanion {
        public static final ItemFilterCompanion INSTANCE = new ItemFilterCompanion();
    }

    /**
     * Returns true to keep the entry.
     */
    boolean accepts(FileEntry fileEntry);
}
