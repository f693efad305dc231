/*
 * Loads every trash entry into a list result for the trash screen, or wraps any failure as an
 * error result.
 */
package com.fenlerel.libfilemng.fragment.trash;

import com.fenlerel.libfilemng.trash.TrashManager;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.List;

final class TrashEntryLoader extends ListEntryLoader {

    @Override
    public final ListResult<IListEntry> loadData2() {
        ListResult<IListEntry> lr;
        try {
            final TrashManager trashManager = new TrashManager();
            final TrashFileEntry[] trashEntries = trashManager.listTrashEntries(null);
            // Pre-sized to the array length, since each trash entry is copied across unchanged.
            List<IListEntry> entries = new ArrayList<IListEntry>(trashEntries.length);
            for (TrashFileEntry e : trashEntries) {
                entries.add(e);
            }
            lr = new ListResult<IListEntry>(entries);
        } catch (Throwable e) {
            lr = new ListResult<IListEntry>(e);
        }

        return lr;
    }
}
