/*
 * Runnable that resolves the entry's URI asynchronously and then has the fragment open the entry's
 * containing folder with the resolved URI.
 */
package app.music.controls;

import app.accounts.files.FileEntry;
import app.backup.FileOps;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

public final class UriResolveRunnable implements Runnable {
    public final DirFragment fragment;
    public final FileEntry entry;

    public UriResolveRunnable(FileEntry entry, DirFragment fragment) {
        this.entry = entry;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FileOps.resolveAsync(this.entry.getUri(), uri -> fragment.openContainingFolder(entry, uri));
    }
}
