/*
 * Prepares a folder operation for the Storage Access Framework and then runs it. start2 first
 * normalizes the folder uri, either by unwrapping a deepsearch uri or by passing it through the
 * shared uriResolver. It then asks SafFiles for a status and does one of four things: fails,
 * requests storage setup, launches SafRequestHint for a result, or runs at once. convertAndRun,
 * reached directly or later through runOp, rewrites the folder and the non-internal entries into
 * SAF uris when start2 set needsConversionToSaf, then calls the subclass's execute. fail hands
 * control to onPrepared, which is where subclasses see a failure.
 */
package com.fenlerel.libfilemng.safpermrequest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;

import app.backup.FileOps;
import app.backup.PendingOpActivity;
import app.files.saf.FolderSafCallback;
import app.files.saf.SafFiles;
import app.files.saf.SafUriUtils;
import app.accounts.files.FileEntry;
import app.files.PermissionUtils;
import app.storage.volumes.StorageVolumeManager;

public abstract class FolderAndEntriesSafOp extends SafRequestOp {
    /**
     * Written only by start2 and read by convertAndRun; while it stays false, the uris are used
     * unconverted.
     */
    private boolean needsConversionToSaf;

    /**
     * Transient, so Java serialization of the op drops the entries; after a restore they are null
     * and getEntryCount reports 0.
     */
    public transient FileEntry[] entries;
    public final UriHolder folder = new UriHolder();

    /**
     * Set whenever start2 replaces folder.uri, whether by unwrapping or by the resolver.
     */
    public boolean folderUriModified = false;

    @NonNull
    public static FolderUriResolver uriResolver = FolderUriResolver.DEFAULT;

    /**
     * The read-only status lands here; the default treats it as an ordinary failure, and
     * subclasses may override it.
     */
    public void failReadOnly(PendingOpActivity pendingOpActivity) {
        fail(pendingOpActivity);
    }

    public interface FolderUriResolver {
        FolderUriResolver DEFAULT = new FolderUriResolver() {
            @Override
            public Uri convertUri(Uri folderUri) {
                // A null result means the resolver made no change, and start2 then keeps the
                // original uri.
                return SafUriUtils.resolveUri(this, folderUri);
            }
        };

        @Nullable
        Uri convertUri(Uri folderUri);
    }

    public void start2(PendingOpActivity activity) {
        if (Debug.checkSilently(null == folder.uri) || Debug.checkSilently(null == activity)) {
            fail(activity);
            return;
        }
        Uri uri;
        // Deepsearch uris are only unwrapped, so the resolver is consulted only for other schemes.
        if (folder.uri.getScheme().equals("deepsearch")) {
            folder.uri = FileOps.unwrapDeepSearchUri(folder.uri);
            folderUriModified = true;

            // For an unwrapped lib uri, the folder becomes the first entry that is off internal
            // storage and on a removable path; if none qualifies, the lib uri stays.
            if (folder.uri.getScheme().equals("lib")) {
                if (null != entries)
                    for (FileEntry entry : entries)
                        if (!StorageVolumeManager.isInternalStorage(entry.getUri().getPath())) {
                            uri = entry.getUri();
                            if (StorageVolumeManager.isPathRemovable(uri.getPath())) {
                                folder.uri = uri;
                                break;
                            }
                        }
            }
        } else
            if (null != (uri = uriResolver.convertUri(folder.uri))) {
                folder.uri = uri;
                folderUriModified = true;
            }
        // The status is taken after the rewrites, so it describes the final folder uri.
        SafStatus status = getSafStatus(activity);
        if (status == SafStatus.READ_ONLY) {
            failReadOnly(activity);
            return;
        }

        // statuses with ordinals 1 and 2 need the uris converted to SAF ones, 3 and 4 don't
        switch (status.ordinal()) {
            case 1:
            case 2:
                needsConversionToSaf = true;
                break;
            case 3:
            case 4:
                needsConversionToSaf = false;
                break;
            default:
                Debug.assrt(false);
        }

        if (status == SafStatus.REQUEST_STORAGE_PERMISSION) {
            PermissionUtils.requestStorageSetup(activity, new FolderSafCallback(this, activity)).show(true);
        } else if (status == SafStatus.REQUEST_NEEDED){
            Intent i = SafRequestHint.createIntent(folder.uri);
            // The activity keeps the op while the hint screen runs under request code 3.
            activity.pendingOp = this;
            activity.startActivityForResult(i, 3);
        } else {
            convertAndRun(activity);
        }
    }

    public SafStatus getSafStatus(Activity activity) {
        return SafFiles.resolveStatus(folder.uri, activity);
    }

    @Override
    public final void convertAndRun(PendingOpActivity pendingOpActivity) {
        try {
            if (needsConversionToSaf) {
                // A folder with no DocumentFile fails the op before any entry is touched.
                folder.uri = toSafUri(folder.uri);
                if (null == folder.uri) {
                    fail(pendingOpActivity);
                    return;
                }

                if (null != entries) {
                    // Walks from the last entry to the first and replaces each non-internal entry
                    // in place; a failed lookup stops the walk with higher-index entries already
                    // converted, while null and internal entries stay as they are.
                    for (int i = entries.length; i > 0; ) {
                        --i;
                        if (null != entries[i] && !StorageVolumeManager.isInternalStorage(entries[i].getUri().getPath())) {
                            FileEntry e = FileOps.getEntry(toSafUri(entries[i].getUri()), null);
                            if (null == (entries[i] = e)) {
                                fail(pendingOpActivity);
                                return;
                            }
                        }
                    }
                }
            }

            execute(pendingOpActivity);
        } catch (Throwable e) {
            // Throwables from conversion or execute are only logged; fail is not called for them.
            Debug.logException(e);
        }
    }

    public abstract void execute(PendingOpActivity pendingOpActivity);

    public boolean getNeedsConversionToSaf() {
        return needsConversionToSaf;
    }

    @Override
    public int getEntryCount() {
        if (null == entries)
            return 0;
        return entries.length;
    }

    @Override
    public boolean releaseEntries() {
        // The method returns true in every case, so canSave is true for these ops.
        if (null != entries)
            for (FileEntry e : entries)
                e.reloadLegacy();
        return true;
    }

    @Override
    public final void fail(PendingOpActivity pendingOpActivity) {
        try {
            onPrepared(pendingOpActivity);
        } catch (Throwable e) {
            Debug.logException(e);
        }
    }

    /**
     * The default does nothing, so a failure is silent unless a subclass overrides this.
     */
    public void onPrepared(PendingOpActivity pendingOpActivity) {}
}
