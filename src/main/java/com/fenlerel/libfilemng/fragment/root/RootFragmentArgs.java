/*
 * Holds serializable settings for the root list, which RootDirFragment reads from the arguments
 * under "root-fragment-args" and passes to its loader. Two helpers test whether the excluded root
 * is a special uri, or whether an entry lies under it, and can add matching uris to a set the
 * caller supplies.
 */
package com.fenlerel.libfilemng.fragment.root;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.UriHolder;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.files.Locations;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RootFragmentArgs implements Serializable {

    /**
     * Defaults to an empty list, so it is never null unless reassigned.
     */
    public List<?> libs = Collections.emptyList();

    public boolean includeAddCloud;
    public boolean includeMyDocuments;
    public boolean useSdCards;
    public boolean checkSaveOutsideDrive;
    public boolean showLinkArrows;
    public boolean treatDriveAsLocal;
    public boolean onlyLocal;
    public boolean hasDirInMoveOp;
    /**
     * The holders themselves are final, but the uri inside each can be changed.
     */
    public final UriHolder myDocuments = new UriHolder();
    public final UriHolder childOfExcludedRoot = new UriHolder();


    public ChooserMode getChooserMode() {
        return chooserMode;
    }

    private ChooserMode chooserMode;

    /**
     * @param acc if not null, receives the current account's uri
     * @return true if the excluded root is a special uri
     */
    public boolean collectExcludedRootUri(@Nullable Set<Uri> acc) {
        // Returns false for a uri that is not special. Otherwise it returns true, whether or not a
        // set was given or a current offline account exists.
        if (!FileOps.isSpecialUri(childOfExcludedRoot.uri))
            return false;

        if (acc != null) {
            FileEntry curOAcc = OfflineFiles.getCurrentAccount();
            if (curOAcc != null)
                acc.add(curOAcc.getUri());
        }

        return true;
    }

    public boolean addIfChildOfExcludedRoot(FileEntry entry, @Nullable Set<Uri> acc) {

        // When no excluded root is set, nothing is excluded.
        if (childOfExcludedRoot.uri == null)
            return false;

        Uri uri = entry.getUri();
        // A same-or-child test, so the excluded root itself also matches.
        if (!Locations.isSameOrChildOf(uri, childOfExcludedRoot.uri))
            return false;

        //for example : childOfExcludedRoot = content://sdcard_ext.../root/one
        //uri = content://sdcard_ext.../root/one/more/level
        //this should pass the test

        if (acc != null)
            acc.add(entry.getUri());
        // The result does not depend on acc, which only collects the matching uri.
        return true;
    }

    public void setChooserMode(ChooserMode chooserMode) {
        this.chooserMode = chooserMode;
    }
}
