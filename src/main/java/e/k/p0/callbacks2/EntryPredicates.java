/*
 * Three predicates over an entry's actions and an optional target file; each returns false for
 * every input.
 */
package e.k.p0.callbacks2;

import app.accounts.files.FileEntry;
import com.fenlerel.libfilemng.entry.BaseEntry;

public final class EntryPredicates {
    public static boolean isHidden(BaseEntry.EntryActions receiver) {
        return false;
    }

    public static boolean isSelectable(BaseEntry.EntryActions receiver, FileEntry target) {
        return false;
    }

    public static boolean canOpen(BaseEntry.EntryActions receiver, FileEntry target) {
        return false;
    }
}
