/*
 * Enumerates a folder through UriOps.enumFolder, then filters the entries in one pass: names
 * starting with a dot unless includeHidden, the vault folder and marker by name, and anything that
 * is not an IListEntry. A canceled loader ends the pass early, and the entries kept so far are
 * returned.
 */
package com.fenlerel.libfilemng.cryptography.listing;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.fenlerel.libfilemng.cryptography.helpers.SecureFolderLister;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;

import app.accounts.files.FileEntry;
import app.backup.UriOps;

/** Lists a folder for the deep search, leaving out hidden entries unless asked and the vault's internals. */
public final class DirectoryLister {
    private DirectoryLister() {
    }

    public static IListEntry[] listEntries(Uri uri, boolean includeHidden, @Nullable AsyncTaskLoader<?> loader) throws Throwable {
        FileEntry[] all = UriOps.enumFolder(uri, true, null, loader);
        ArrayList<IListEntry> out = new ArrayList<>();
        // A null listing gives an empty array, never null.
        if (all != null) {
            for (FileEntry entry : all) {
                // Cancellation is checked between entries.
                if (loader != null && loader.isLoadInBackgroundCanceled())
                    break;
                String name = entry.getName();
                // Entries without a name skip the name checks and are kept if they are an
                // IListEntry.
                if (name != null) {
                    if (!includeHidden && name.startsWith("."))
                        continue;
                    if (SecureFolderLister.VAULT_DIR_NAME.equals(name)
                            || SecureFolderLister.PROTECTED_MARKER_NAME.equalsIgnoreCase(name))
                        continue;
                }
                if (entry instanceof IListEntry)
                    out.add((IListEntry) entry);
            }
        }
        return out.toArray(new IListEntry[0]);
    }
}
