/*
 * Loads the visible files of one local folder as list entries. It first checks storage permission
 * and whether the folder's storage is still present, and any early exit yields an empty result.
 * Between onStartLoading and onStopLoading it is registered with StorageMonitor, and both mount
 * and change events force a reload whatever path they carry. Files that appear in the recent-files
 * list get the recent thumbnail bitmap in place of a thumbnail Uri.
 */
package com.fenlerel.libfilemng.fragment.local;

import android.net.Uri;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.StorageMonitor;
import com.fenlerel.libfilemng.bookmarks.BookmarkManager;
import com.fenlerel.libfilemng.cryptography.helpers.SecureFolderLister;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import com.fenlerel.office.recentFiles.RecentFilesClient;
import com.fenlerel.util.ErrorReporter;
import com.fenlerel.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalFileLoader extends ListEntryLoader implements
    StorageMonitor.StorageListener
{

    private final File folder;
    private LocalDirFragment fragment;

    public LocalFileLoader(File folder, LocalDirFragment fragment)
    {
        this.folder = folder;
        this.fragment = fragment;
    }

    /**
     * Limits the removed-storage dialog in the non-storage-root branch to one per loader instance;
     * the storage-root branch shows its dialog on every load.
     */
    private boolean sdCardWarningShown = false;

    @Override
    public final void onMounted(String path)
    {
        forceLoad();
    }

    @Override
    public final ListResult<IListEntry> loadData2() throws NeedsStoragePermission,
            IOException
    {
        // Thrown before any filesystem access, so a caller without permission never gets a partial
        // listing.
        if (!ErrorReporter.hasStoragePermission())
        {
            throw new NeedsStoragePermission();
        }

        File folder = this.folder;
        // A symbolic link is resolved to its canonical target for listing, but the storage-root
        // prefix and exists checks just below still use the unresolved path.
        if (FileUtils.isSymbolicLink(this.folder)) // a link
            folder = this.folder.getCanonicalFile();
        Uri uri = Uri.fromFile(folder);

        // Every early return hands back this empty result, never null.
        ListResult<IListEntry> result = new ListResult<IListEntry>(new ArrayList<IListEntry>(0));
        if (VersionCompatibilityUtils.isStorageRootAvailable() && this.folder.getPath().startsWith(VersionCompatibilityUtils.get().getStorageRootPath()))
        {
            if (!this.folder.exists())
            {
                SDCardUnmountedException e = new SDCardUnmountedException(getContext().getString(AppResources.StringIds.sd_card_removed_msg));
                ErrorDialogs.showError(fragment.getActivity(), e, null);
                return result;
            }
        }
        else
        {
            // Outside the storage root, a folder must be under a StorageMonitor root. If it is
            // missing, the dialog is shown; if it exists, it is listed only when its path contains
            // "legacy".
            if (!StorageMonitor.getInstance().isPathInRoots(folder.getPath()))
            {
                if (!folder.exists()) // sd card removed
                {
                    if (!sdCardWarningShown)
                    {
                        SDCardUnmountedException e = new SDCardUnmountedException(getContext().getString(AppResources.StringIds.sd_card_removed_msg));
                        ErrorDialogs.showError(fragment.getActivity(), e, null);
                        sdCardWarningShown = true;
                    }
                    return result;
                }
                else if (!folder.getPath().contains("legacy")) // not in the roots but folder exists
                {
                    return result;
                }
            }
        }

        File[] files = SecureFolderLister.listFiles(folder);
        // A null or empty listing returns the empty result and also skips the bookmark call below.
        if ((files != null) && (files.length > 0))
        {
            ArrayList<RecentFilesClient.RecentItem> recents = RecentFilesClient
                    .getRecents(false);
            Map<String, RecentFilesClient.RecentItem> recentsMap = new HashMap<String, RecentFilesClient.RecentItem>();
            if (recents != null)
            {
                // build a hashmap out of the list for faster random access
                for (RecentFilesClient.RecentItem r : recents)
                {
                    // Keyed by the recent item's uri string, so a later duplicate overwrites an
                    // earlier one. Lookups below match only if that string equals
                    // Uri.fromFile(file).toString().
                    recentsMap.put(r.uri, r);
                }
            }

            List<IListEntry> filtered = new ArrayList<IListEntry>(
                    files.length);
            for (File file : files)
            {
                // Files that EntryFilter.shouldShow rejects are left out of the result.
                if (!EntryFilter.shouldShow(file))
                    continue;

                RecentFilesClient.RecentItem re = recentsMap
                        .get(Uri.fromFile(file).toString());
                FileListEntry entry = new FileListEntry(file);
                if (re != null)
                {
                    entry._recentBitmap = RecentFilesClient
                            .getThumbnail(re.uri);
                    // remove thumbnail; we'll use the recent bitmap
                    entry._thumb_uri = null;
                }
                filtered.add(entry);
            }

            // Called with the folder Uri, and only after a non-empty listing.
            BookmarkManager.removeChildBookmarks(uri);

            result = new ListResult<IListEntry>(filtered);
        }
        return result;
    }

    @Override
    public final void onChanged(String path)
    {
        forceLoad();
    }

    @Override
    protected final void onStartLoading()
    {
        // Registered before the base class starts loading, so storage events arriving during the
        // load also trigger forceLoad.
        StorageMonitor.getInstance().addListener(this);
        super.onStartLoading();
    }

    @Override
    protected final void onStopLoading()
    {
        super.onStopLoading();
        // Unregistered after stopping, so a stopped loader no longer reloads on storage events.
        StorageMonitor.getInstance().removeListener(this);
    }

}
