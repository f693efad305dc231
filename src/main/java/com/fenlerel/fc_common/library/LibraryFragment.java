/*
 * Base screen for a media library listing (music, images, video) shown either at the library root
 * or under one location. A location is a `local:` path or a `cloud:` account path carried as the
 * last URI segment. `onAttach` and `onCreate` read that URI to set the library type, the location
 * flags and the view mode, and then `initLibrary` lets subclasses finish the setup. Loading goes
 * through a `LibraryLoader2` whose shared cache is guarded by `cacheLock`. `openCache` reopens
 * that cache on create and resume, and `reloadAt` rewrites cached paths after a folder moves. The
 * static menu helpers decide which actions a library offers for the current selection.
 */
package com.fenlerel.fc_common.library;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.backup.FileOps;
import app.backup.MimeTypeInfo;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;
import app.cloud.CloudUriBase;
import app.tags.TagManager;
import app.about.OfflineFiles;
import app.accounts.files.AccountFileEntry;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFileHelper;
import app.login.PrefUtils;
import app.library.LibraryIntentListener;
import app.storage.volumes.StorageVolumeManager;
import app.tasks.VoidTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class LibraryFragment extends DirFragment {

    public @NonNull
    LibraryType libraryType;
    public @Nullable
    String location;
    /**
     * Set in `onAttach` and read by `getEmptyStringRes`, so it is null before attach.
     */
    public MimeTypeInfo libraryInfo;

    /**
     * `isLocal` is true only for a `local:` location. `onlyLocal` is read from the arguments only
     * at the root, and `gridLocal` is decided once in `onCreate`.
     */
    public boolean isLocal;
    public boolean onlyLocal;
    public boolean isSpecialLocal;
    public boolean gridLocal;
    /**
     * Guards the backup login prompt so it is shown at most once; it is kept across recreation
     * under "backupLoginOnce".
     */
    public boolean backupLoginDone;

    /**
     * Builds the breadcrumb. The first crumb is always the library label pointing at the library
     * URI with its path removed. A second crumb, named after the location's root, is added only
     * when the URI carries a location and more than one root can be listed.
     */
    public static List<LocationInfo> buildLocations(Uri current) {
        ArrayList<LocationInfo> res = new ArrayList<>(1);
        String locPrefixed = current.getLastPathSegment();

        LibraryLoader2.LocalRoot single = findSingleLoader();
        Uri libUri = current.buildUpon().path("").build();
        res.add(new LocationInfo(LibraryType.getTypeInfo(current).getLabel(), libUri));

        if ((locPrefixed != null) && (single == null)) {
            final Uri rootUri;
            if (locPrefixed.startsWith("local:")) {
                // Everything after the first slash becomes the file path. For example,
                // "local:/storage/emulated/0" gives the path "storage/emulated/0".
                String locPath = locPrefixed.substring(locPrefixed.indexOf('/') + 1);
                rootUri = new Uri.Builder()
                        .scheme("file").authority("").encodedPath(locPath)
                        .build();
            } else if (locPrefixed.startsWith("cloud:")) {
                String cloudUri = locPrefixed.substring(locPrefixed.indexOf("//") + 2);
                int sep2 = cloudUri.indexOf('/');
                String account = cloudUri.substring(0, sep2);
                String cloudPath = cloudUri.substring(sep2 + 1);
                rootUri = new Uri.Builder()
                        .scheme("account").authority(account).encodedPath(cloudPath)
                        .build();
            } else {
                Debug.assertFailed();
                rootUri = null;
            }

            List<LocationInfo> rootLocations = FileOps.getLocationInfo2(rootUri);
            // The name of the second crumb is the last element of the root's own breadcrumb.
            String rootName = rootLocations.get(rootLocations.size() - 1).name;
            res.add(new LocationInfo(rootName, current));
        }
        return res;
    }

    /**
     * Returns the one local root only when no listed account supports search and exactly one local
     * root exists; in every other case it returns null. A null result enables sorting and the
     * extra breadcrumb.
     */
    public static @Nullable LibraryLoader2.LocalRoot findSingleLoader() {
        ArrayList<AccountFileEntry> accounts = OfflineFiles.listAccounts(true);
        for (AccountFileEntry a : accounts)
            if (a.getAccount().isSearchSupported())
                return null;

        List<LibraryLoader2.LocalRoot> loaders = LibraryLoader2.getLocalRoots(true);
        if ((loaders.size() > 1) || loaders.isEmpty())
            return null;
        else
            return loaders.get(0);
    }

    public static void updateMenuItems(Menu menu, @Nullable FileEntry selectedFileEntry, LibraryType libraryType) {

        // With nothing selected, both flags are false, so Copy and Move stay visible and the
        // folder-specific actions are hidden.
        boolean isRootSelected = (selectedFileEntry != null) && selectedFileEntry.isRoot();
        boolean isNonRootSelected = (selectedFileEntry != null) && !selectedFileEntry.isRoot();

        setMenuItemVisible(menu, R.id.open_containing_folder, isNonRootSelected);
        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.menu_paste, false);
        setMenuItemVisible(menu, R.id.menu_filter, false);
        setMenuItemVisible(menu, R.id.compress, false);
        // Rename needs a `file:` entry whose `isSelected` is true, so library folders that are
        // storage roots cannot be renamed.
        setMenuItemVisible(menu, R.id.rename,
                (selectedFileEntry != null) && "file".equals(selectedFileEntry.getUri().getScheme()) && selectedFileEntry.isSelected());
        // The play, queue and play-next actions exist only in the music library.
        setMenuItemVisible(menu, R.id.music_play, libraryType == LibraryType.audio);
        setMenuItemVisible(menu, R.id.music_add_to_queue, libraryType == LibraryType.audio);
        setMenuItemVisible(menu, R.id.music_play_next, libraryType == LibraryType.audio);
        setMenuItemVisible(menu, R.id.show_all_files, isRootSelected);
        setMenuItemVisible(menu, R.id.copy, !isRootSelected);
        setMenuItemVisible(menu, R.id.create_shortcut, isNonRootSelected);
        setMenuItemVisible(menu, R.id.move, !isRootSelected);
        setMenuItemVisible(menu, R.id.menu_music_queue, libraryType == LibraryType.audio);
    }

    /** updateMenuItems under the name the deep search uses. */
    public static void updateContextMenu(Menu menu, @Nullable FileEntry selectedFileEntry, LibraryType libraryType) {
        updateMenuItems(menu, selectedFileEntry, libraryType);
    }

    /** openCache under the name the deep search uses: reopens a closed library cache. */
    public static void canSpawnNewMediaDatabase(Uri current, String src) {
        openCache(current, src);
    }

    public static void updateCategoryMenu(Menu menu, LibraryType libraryType) {
        setMenuItemVisible(menu, R.id.compress, false);
        setMenuItemVisible(menu, R.id.music_play, libraryType == LibraryType.audio);
        setMenuItemVisible(menu, R.id.music_add_to_queue, libraryType == LibraryType.audio);
        setMenuItemVisible(menu, R.id.music_play_next, libraryType == LibraryType.audio);
    }

    /**
     * Must be given a `lib:` URI. The write lock makes the closed-check and the generation bump
     * one step, so loaders notified here see the cache already open.
     */
    public static void openCache(Uri current, String src) {
        Debug.check(current.getScheme().equals("lib"));
        String loc = current.getLastPathSegment();
        {
            ReentrantReadWriteLock.WriteLock w = LibraryLoader2.cacheLock.writeLock();
            w.lock();
            try {
                if (LibraryLoader2.cacheClosed) {
                    Debug.check(LibraryLoader2.cacheByName.isEmpty());
                    Debug.check(LibraryLoader2.cacheByUri.isEmpty());
                    LibraryLoader2.cacheClosed = false;
                    // The generation only counts upward; when the increment overflows to a
                    // negative value it restarts at 0.
                    ++LibraryLoader2.cacheGeneration;
                    if (LibraryLoader2.cacheGeneration < 0)
                        LibraryLoader2.cacheGeneration = 0;
                    LibraryLoader2.notifyLoaders(null);
                    LibraryLoader2.log("openCache", src, "new-gen:" + LibraryLoader2.cacheGeneration);
                }
            } finally {
                w.unlock();
            }

            // At the library root, cached results that ended in an I/O error are dropped.
            if (loc == null) {
                for (Iterator<Map.Entry<Uri, LibraryLoader2.CacheResult<List<FileEntry>>>> it = LibraryLoader2.cacheByUri.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Uri, LibraryLoader2.CacheResult<List<FileEntry>>> e = it.next();
                    if (e.getValue().state == LibraryLoader2.CacheErr.IoError)
                        it.remove();
                }

            }
        }
    }

    @Override
    public Uri getDefaultUri() {
        Bundle xargs = getArgumentsOrEmpty();
        if (xargs.getBoolean("analyzer2") && !Debug.checkSilently(!isLocal)) {
            String uri = getUri2().getLastPathSegment().substring(6);
            return Uri.parse("file://" + uri.substring(0, uri.lastIndexOf('/')));
        }
        return null;
    }

    @Override
    public int getEmptyStringRes() {
        // Relies on `onAttach` having set `libraryInfo`.
        return libraryInfo.extra;
    }

    @Nullable
    @Override
    public FileEntry getPremiumCardEntry() {
        // The local grid layout shows no premium card.
        return (gridLocal) ? null : super.getPremiumCardEntry();
    }

    public boolean isLocalGrid() {
        return gridLocal;
    }

    @Override
    public int getFilterMode() {
        // At the library root the filter mode is fixed to 1.
        return (location == null) ? 1 : super.getFilterMode();
    }

    /**
     * Filters set from outside are ignored; the library's own filter comes from its type.
     */
    @Override
    public void setFilter(FileExtFilter filter) {
    }

    @Override
    public void resetState() {
        // Runs only at the library root and only once per argument bundle. When there is a single
        // local root, `folder_uri` is rewritten through that root's `resolveUri`.
        Uri libUri = (Uri) getArgumentsOrEmpty().getParcelable("folder_uri");
        if (Debug.checkSilently(libUri == null))
            return;
        String locPrefixed = libUri.getLastPathSegment();
        if (locPrefixed != null)
            return;
        if (getArgumentsOrEmpty().containsKey("uri-fixed"))
            return;
        // The flag is set before the root lookup, so the lookup is not retried even when it finds
        // no single root.
        getArgumentsOrEmpty().putBoolean("uri-fixed", true);
        LibraryLoader2.LocalRoot loader = findSingleLoader();
        if (loader == null)
            return;
        Uri updatedUri = loader.resolveUri(libUri);
        getArgumentsOrEmpty().putParcelable("folder_uri", updatedUri);
    }

    @Override
    public String getTitleSuffix() {
        LibraryType type = LibraryType.fromUri(getUri2());
        // The title suffix reads tracks for music and files for every other library.
        return type == LibraryType.audio ? BaseApplication.getStringRes(R.string.music_tab_tracks_title) : BaseApplication.getStringRes(R.string.grid_header_files);
    }

    @Override
    public List<LocationInfo> getLocations() {
        if (getArgumentsOrEmpty().getBoolean("analyzer2")) {
            LibraryType type = LibraryType.fromUri(getUri2());
            String libName = BaseApplication.get().getString(type.labelRid);
            return Collections.singletonList(new LocationInfo(libName, Uri.parse("analyzer2://")));
        } else {
            return buildLocations(getUri2());
        }
    }

    @Override
    public Uri getCurrentUri() {
        // Reports the fixed root URI whatever the library URI is.
        return FileEntry.rootUri;
    }

    public final void resetLoaderCache() {
        // For a location URI that wraps a cloud account, the account is taken off the
        // aborted-logins list before the loader cache for this URI is invalidated.
        if (location != null) {
            Uri acctUri = CloudUriBase.unwrapCloudUri(getUri2());
            if (acctUri != null)
                FileOps.accountBridge.removeFromAbortedLogins(acctUri);
        }
        LibraryLoader2.invalidate(getUri2());
    }

    @Override
    public boolean isIgnoreLocationPrefix() {
        // Fills `location` lazily, because this can be called before `onCreate` has set it.
        if (location == null)
            location = getUri2().getLastPathSegment();
        return (location != null) || getArgumentsOrEmpty().getBoolean("ignore_location_prefix", false);
    }

    @Override
    public boolean shouldShowContextMenu() {
        // The library root has no context menu.
        return (location == null) ? false : super.shouldShowContextMenu();
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);
        updateMenuItems(menu, getSingleSelectedEntry(), libraryType);
        // Sorting is hidden at the library root.
        if (location == null)
            setMenuItemVisible(menu, R.id.menu_sort, false);
    }

    @Override
    public boolean supportsSorting() {
        // Sorting is offered only when `findSingleLoader` finds no single local root.
        return findSingleLoader() == null;
    }

    @Override
    public boolean isFileOperationsAllowed() {
        // File operations are refused in analyzer mode, for non-local locations and for special
        // local paths. They are allowed for music, and for other libraries only when the "tabs"
        // flag is on.
        if (getArgumentsOrEmpty().getBoolean("analyzer2", false))
            return false;
        if (!isLocal)
            return false;
        if (isSpecialLocal)
            return false;
        LibraryType libraryType = LibraryType.fromUri(getUri2());
        if (libraryType == LibraryType.audio)
            return true;

        return TagManager.getBoolean("tabs", false);
    }

    @Override
    public void showContent(@Nullable LoadResult result) {
        super.showContent(result);
        // Shown only after a real result, while logged out, when the arguments ask for it and only
        // once.
        if ((result != null) && !BaseApplication.getLoginService().isLoggedIn()) {
            Bundle xargs = getArgumentsOrEmpty();
            if (xargs.getBoolean("open_ms_cloud_on_login_key_backup") && !backupLoginDone) {
                backupLoginDone = true;
                BaseApplication.getLoginService().showLogin(true, PrefUtils.isLoginMandatory(), "open_ms_cloud_on_login_key_backup", 11, null);
            }
        }
    }

    @Override
    public void reloadAt(@Nullable Uri parent, @NonNull Uri result) {
        // A fragment that is no longer attached skips the reload.
        if (!isAdded())
            return;

        new VoidTask() {

            @Override
            public void doInBackground() {
                // Only moves between `file:` URIs are applied to the cache.
                if (!Debug.check(("file".equals(parent.getScheme())) && "file".equals(result.getScheme())))
                    return;

                String parentPath = parent.getPath();
                String resultPath = result.getPath();

                List<LibraryLoader2.LocalRoot> roots = LibraryLoader2.getLocalRoots(true);
                LibraryLoader2.LocalRoot root = null;
                // The first local root whose path is a prefix of the old parent owns the cached
                // lists that must change.
                for (LibraryLoader2.LocalRoot lr : roots)
                    if (FileOps.isPathPrefix(lr.rootPath, parentPath)) {
                        root = lr;
                        break;
                    }
                if (Debug.checkSilently(root == null))
                    return;

                {
                    ReentrantReadWriteLock.WriteLock w = LibraryLoader2.cacheLock.writeLock();
                    w.lock();
                    try {
                        // A negative generation ends the task without touching the cache.
                        if (LibraryLoader2.currentGeneration() < 0)
                            return;
                        for (Map.Entry<Uri, LibraryLoader2.CacheResult<List<FileEntry>>> e : LibraryLoader2.cacheByUri.entrySet()) {
                            // only the cached lists of this local root are moved
                            String locPrefixed = e.getKey().getLastPathSegment();
                            if ((locPrefixed == null) || !locPrefixed.startsWith("local:") || !root.rootPath.equals(locPrefixed.substring(6)))
                                continue;
                            LibraryLoader2.CacheResult<List<FileEntry>> cr = e.getValue();
                            if (cr.data == null)
                                continue;

                            // Old-parent paths become new-parent paths both in the list and in the
                            // URI index, so that cached entries follow the move without a rescan.
                            LibraryLoader2.moveEntries(parentPath, resultPath, cr.data);
                            if (cr.entriesByUri != null)
                                LibraryLoader2.moveEntries(parentPath, resultPath, cr.entriesByUri.values());
                        }
                    } finally {
                        w.unlock();
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Back on the UI thread, the loader is pointed at the moved location and the
                // content is reloaded.
                dirLoader.setOpenTarget(result, false, true);
                dirLoader.refreshContent();
            }
        }.start();
    }

    @Override
    public void refreshContent(boolean userInitiated) {
        LibraryLoader2.log("LibFrag.reloadContent()");
        // A user-started refresh clears the delegate and the loader cache, so the base class
        // reloads from scratch instead of from cached lists.
        if (userInitiated) {
            delegate.reset();
            resetLoaderCache();
        }
        super.refreshContent(userInitiated);
    }

    @Override
    public void onPrepareMenu(Menu menu, @Nullable FileEntry e) {
        super.onPrepareMenu(menu, e);
        updateMenuItems(menu, e, libraryType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cache is reopened before `super.onActivityCreated`, so a load started by the base
        // class finds it open.
        openCache(getUri2(), "LibFrag.onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // A library lists its files (DirFragment starts a listing with folders first); the music
        // tabs' Folders tab lists their folders.
        getDirLoader().setShowFolders(false);
        // In television mode the empty view can take focus and opens the remote resources prompt
        // when clicked.
        if (DeviceUtils.isTelevisionMode()) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.openLocation(FileEntry.remoteResourcesPromptUri, null, null);
                }
            });
            emptyView.setFocusable(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before `onCreate`, because `getEmptyStringRes` depends on it.
        libraryInfo = LibraryType.getTypeInfo(getUri2());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: `isLocal` and `isSpecialLocal` are set before `isFileOperationsAllowed`
        // reads them, and `forcedViewMode` and the arguments are set before `super.onCreate` uses
        // them.
        location = getUri2().getLastPathSegment();
        if (location != null) {
            Debug.check(!location.startsWith("local:") || BaseApplication.hasReadStoragePermission());
            // The first six characters are removed, which for "local:" leaves the path; path type
            // 2 marks a special local location.
            if (StorageVolumeManager.getPathType(location.substring(6)) == 2) {
                isSpecialLocal = true;
            }
        }
        libraryType = LibraryType.fromUri(getUri2());
        // The local grid is used only for image or video `local:` locations that are not special,
        // when the container is in its empty state and a backup is available.
        gridLocal = (location != null)
                &&
                ((libraryType == LibraryType.image) || (libraryType == LibraryType.video))
                && ((container != null) && container.isEmptyState())
                && location.startsWith("local:")
                && !isSpecialLocal
                && OfflineFiles.isBackupAvailable();
        if (location == null) {
            onlyLocal = getArgumentsOrEmpty().getBoolean("ONLY_LOCAL");
            // The library root always lists entries.
            forcedViewMode = DirViewMode.List;
        } else {
            isLocal = location.startsWith("local:");
        }

        // A music library that allows file operations is locked to list view.
        if (isFileOperationsAllowed() && libraryType == LibraryType.audio) {
            getArgumentsOrEmpty().putBoolean("disable-view-change", true);
            forcedViewMode = DirViewMode.List;
        }
        super.onCreate(savedInstanceState);
        initLibrary();

        if (location != null) {
            // Only location views listen for file events, through `LibraryIntentListener`.
            CommonUtils.registerFileEventsListener(this, OfflineFileHelper.createFileEventsFilter(), new LibraryIntentListener(this));
        }

        if (savedInstanceState != null) {
            // Restores the login-once flag, so recreation does not show the prompt again.
            backupLoginDone = savedInstanceState.getBoolean("backupLoginOnce");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a local location is still loading, the cache is not reopened.
        if ((location != null)
                && location.startsWith("local:")
                && delegate.isLoading()) {
            return;
        }
        openCache(getUri2(), "LibFrag.onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("backupLoginOnce", backupLoginDone);
    }

    @Override
    public void openEntryDefault(FileEntry e) {
        Uri u = e.getUri();
        // Opening a `lib:` entry that wraps a cloud account clears that account from aborted
        // logins, the same as a refresh does.
        if (u.getScheme().equals("lib")) {
            Uri acctUri = CloudUriBase.unwrapCloudUri(e.getUri());
            if (acctUri != null)
                FileOps.accountBridge.removeFromAbortedLogins(acctUri);
        }
        if (e.isRoot()) {
            Bundle xargs = e.getExtras();
            // A music folder opened from the library gets a breadcrumb made of the current prefix
            // plus the last crumb of the folder's own location.
            if ((xargs != null) && xargs.getBoolean("MUSIC_DIR", false)) {
                ArrayList<LocationInfo> infoList = getLocationPrefix();
                List<LocationInfo> list = FileOps.getLocationInfo2(e.getUri());
                LocationInfo it = list.get(list.size() - 1);
                infoList.add(it);
                xargs.putParcelableArrayList("category_folder_breadcrumb", infoList);
                e.setExtras(xargs);
            }
            openEntry(e.getUri(), e, xargs);
        } else if ("account".equals(u.getScheme())) {
            // Drill-down.
            u = EntryUriProvider.buildEntryUri(u);
            openEntry(u, e, null);
        } else {
            super.openEntryDefault(e);
        }
    }

    @Override
    public void openEntryInApp(FileEntry e, @Nullable Bundle extras) {
        //open folder from library
        Bundle args = new Bundle();
        // The caller's extras are replaced by a bundle that holds only the library URI under
        // "UriParent".
        final String libUri = "UriParent";
        args.putParcelable(libUri, getUri2());
        super.openEntryInApp(e, args);
    }

    public abstract void initLibrary();

    @Override
    public DirLoader createLoader() {
        // `onlyLocal` is passed on to the loader, and the load listener is cleared.
        LibraryLoader2 loader = new LibraryLoader2(getUri2(), onlyLocal);
        loader.loadListener = null;
        return loader;
    }

    public boolean isSelected() {
        // False in analyzer mode.
        return !(getArgumentsOrEmpty().getBoolean("analyzer2"));
    }

    @Override
    public void applySingleEntryMenu(FileEntry e, Menu menu) {
        super.applySingleEntryMenu(e, menu);
        // Every single selection shows Open containing folder.
        setMenuItemVisible(menu, R.id.open_containing_folder, true);
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        super.applyMultiSelectMenu(menu);
        updateCategoryMenu(menu, libraryType);
    }

    public void createNewFolder(String name) throws Exception {
        // Trips a debug check; `updateMenuItems` hides the new-folder action in libraries.
        Debug.check(false);
    }

    @Override
    public boolean isRootLevel() {
        // The library root is the view without a location segment.
        return location == null;
    }

    @Override
    public String resolveName(@Nullable String parentName, String fName) {
        // Matched on the name's prefix: "audio" gives the music label, "video" gives the video
        // label, and a null or any other name gives the picture label.
        if (fName != null && fName.startsWith("audio"))
            return "Music category";
        else if (fName != null && fName.startsWith("video"))
            return "Video category";
        else
            return "Picture category";
    }
}
