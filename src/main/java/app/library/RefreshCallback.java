/*
 * URI callback that asks the fragment to open the folder holding the stored file once a folder URI
 * is resolved. The resolved folder is passed along even when it is null.
 */
package app.library;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.accounts.files.FileEntry;
import app.backup.UriOps;

public final class RefreshCallback implements UriOps.UriCallback {
    public final DirFragment fragment;
    public final FileEntry file;

    @Override
    public void onUriResolved(@Nullable Uri folder) {
        this.fragment.openContainingFolder(this.file, folder);
    }

    public RefreshCallback(DirFragment fragment, FileEntry file) {
        this.fragment = fragment;
        this.file = file;
    }
}
