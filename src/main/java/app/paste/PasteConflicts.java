/*
 * hasConflict ignores both of its arguments and returns false for every input.
 */
package app.paste;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;

import app.accounts.files.FileEntry;

public final class PasteConflicts {
    public static boolean hasConflict(PrivoViaManager.EntryPredicate p, FileEntry[] entries) {
        return false;
    }
}
