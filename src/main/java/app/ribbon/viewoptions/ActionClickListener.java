/*
 * Handles a click for one file entry, in one of two modes fixed at construction. In open mode it
 * opens the folder that holds the entry. It passes a file Uri only when the entry's Uri has the
 * "storage" scheme and the file it resolves to can be read, and null otherwise. In the other mode
 * it starts the vault flow on the fragment's activity, with a SelectionAction bound to the same
 * fragment.
 */
package app.ribbon.viewoptions;

import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import app.core2.BaseApplication;
import app.vault.crypto.VaultUtils;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {

    public final DirFragment fragment;
    public final boolean openMode;
    public final FileEntry entry;

    public ActionClickListener(final DirFragment fragment, final boolean openMode, final FileEntry entry) {
        this.fragment = fragment;
        this.openMode = openMode;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        DirFragment dirFragment = fragment;
        boolean localMod = openMode;
        FileEntry localItem = entry;
        if (localMod) {
            if (!Debug.wtf(localItem == null)) {
                Uri localUri = null;
                String scheme = localItem.getUri().getScheme();
                String localPos = "storage";
                // Only entries with the "storage" scheme are turned into a file path; every other
                // scheme leaves localUri null.
                if (localPos.equals(scheme)) {
                    String dp;
                    dp = FileManagerUtils.toFilePath(localItem.getUri());
                    File file = new File(dp);
                    // An unreadable file also leaves localUri null, so openContainingFolder gets
                    // the entry with no file Uri.
                    if (file.canRead()) {
                        localUri = Uri.fromFile(file);
                    }
                }

                dirFragment.openContainingFolder(localItem, localUri);
            }
        } else {
            Debug.check(BaseApplication.isReady());

            // This branch ignores entry and acts on the fragment's current selection through
            // SelectionAction.
            VaultUtils.start(dirFragment.getLifecycleActivity(), new SelectionAction(dirFragment));
        }
    }
}
