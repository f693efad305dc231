/*
 * Shows the virtual library, addressed by lib-scheme URIs, as a directory fragment whose rows come
 * from LibraryLoader2. At the library root, where the URI has no last path segment, initArgs
 * redirects the fragment to the single root when there are no accounts and only one root exists.
 * The loader cache is opened in onActivityCreated and again in onResume, and it is flushed before
 * reloads caused by directory changes. Breadcrumbs are the library title plus the current folder.
 * Editing actions and folder creation are turned off, and the properties, bookmark and
 * containing-folder items go through a shared static handler.
 */
package com.fenlerel.libfilemng.library;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.AppResources;
import app.backup.FileBrowserActivity;
import com.fenlerel.libfilemng.ListItemInfo;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.bookmarks.BookmarkManager;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.office.AccountList;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.provider.EntryUriProvider;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends DirFragment
{
    /**
     * Boolean argument that is read only when the fragment opens at the library root; its value is
     * passed to the loader as onlyLocal.
     */
    public static String ARG_ONLY_LOCAL = "ONLY_LOCAL";

    /**
     * Returns the single library root when there are no accounts and listRoots(true) gives exactly
     * one root, and null otherwise. For example, no accounts with roots [A] gives A, while roots
     * [A, B], or any account at all, gives null. A non-null result means the root level can be
     * skipped.
     */
    private static LibraryLoader2.LibraryRoot onCancel()
    {
        final boolean noAccounts = AccountList.getAccounts(true).isEmpty();
        if (noAccounts)
        {
            List<LibraryLoader2.LibraryRoot> rootList = LibraryLoader2.listRoots(true);
            // Together, size() <= 1 and !isEmpty() mean exactly one root.
            if (rootList.size() <= 1 && !rootList.isEmpty())
                return rootList.get(0);
        }

        return null;
    }

    /**
     * Open a LibraryDir: initialize the input folder cache.
     *
     * @param libUri must have 'lib' scheme.
     */
    public static void openLibrary(Uri libUri, String who)
    {
        Debug.check(libUri.getScheme().equals("lib"));
        final String path = libUri.getLastPathSegment();
        LibraryLoader2.openCache(who);
        // Stored I/O errors are cleared only when the library root itself is opened, that is, when
        // the last path segment is null.
        if (path == null)
            LibraryLoader2.removeIoErrors();
    }

    public static boolean handleContextItem(final DirFragment dirFragment, MenuItem menuItem, final IListEntry menuTarget)
    {
        final DirFragment fragment = dirFragment;
        int id = menuItem.getItemId();

        if (id == AppResources.MenuIds.properties)
        {
            AnalyticsTracker.trackEvent("FB", "context", "properties");
            // The FakeSearchUri flag is added to the dialog's existing arguments before it is
            // shown, so the dialog sees it when it is created.
            TransactionDialogFragment df = newTransactionDialog(menuTarget, id);
            Bundle args = df.getArguments();
            args.putBoolean("FakeSearchUri", true);
            df.showInFragment(fragment);
        }
        else if (id == AppResources.MenuIds.add_bookmark)
        {
            // Bookmarking and opening the containing folder both resolve the entry URI
            // asynchronously first. The analytics event and the action run only in the callback,
            // with the resolved URI.
            UriOps.resolveAsync(menuTarget.getUri(), new UriOps.UriCallback()
            {
                @Override
                public final void onUriResolved(Uri resultUri)
                {
                    AnalyticsTracker.trackEvent("FB", "context", "addbookmark");
                    BookmarkManager.addBookmarkInBackground(fragment.getActivity(), menuTarget, resultUri, fragment);
                }
            });
        }
        else if (id == AppResources.MenuIds.open_containing_folder)
        {
            UriOps.resolveAsync(menuTarget.getUri(), new UriOps.UriCallback()
            {
                @Override
                public final void onUriResolved(Uri resultUri)
                {
                    AnalyticsTracker.trackEvent("FB", "context", "containing_folder");
                    fragment.openEntryUri(menuTarget, resultUri);
                }
            });
        }
        else
        {
            // Returning false tells the caller the item was not handled, so onMenuItemSelected
            // falls back to the base handler.
            return false;
        }

        return true;
    }

    /**
     * Get list of locations (breadcrumbs) for the library URI
     * @param currentUri library URI (scheme "lib")
     * @return the path from the virtual library root, until the currently open folder, inclusive
     */
    public static List<LocationInfo> buildLocations(Uri currentUri)
    {
        List<LocationInfo> items = new ArrayList<LocationInfo>(1);
        String libRelativePath = currentUri.getLastPathSegment();

        // When a single root exists and there are no accounts, only the title item is returned,
        // even inside a subfolder.
        LibraryLoader2.LibraryRoot lr = LibraryFragment.onCancel();

        Uri libRootUri = currentUri.buildUpon().path("").build();

        items.add(new LocationInfo(LibraryType.getLibraryInfo(currentUri).getTitle().toString(),
                libRootUri));

        if (libRelativePath != null && lr == null)
        {
            // Only the last breadcrumb of the folder's real path is kept, and it is relabeled to
            // point at the library URI. The result therefore has at most two items: the library
            // title, then the current folder name.
            List<LocationInfo> newItems = UriOps.getLocationInfoList(LibraryLoader2.pathToUri(libRelativePath));
            LocationInfo lastKey = newItems.get(newItems.size() - 1);
            items.add(new LocationInfo(lastKey.name, currentUri));
        }

        return items;
    }

    /**
     * Shows "open containing folder" and hides new folder, paste, filter, compress, rename, move
     * and delete-bookmark, which do not apply to library listings.
     */
    public static void setupMenu(Menu optionsMenu)
    {
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.open_containing_folder, true,  true);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.menu_new_folder,         false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.menu_paste,              false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.menu_filter,             false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.compress,                false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.rename,                  false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.move,                    false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.delete_bookmark,         false, false);
    }

    /**
     * In selection mode only compress and move are hidden.
     */
    public static void setupReducedMenu(Menu optionsMenu)
    {
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.compress,                false, false);
        BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.move,                    false, false);
    }

    private ListItemInfo libraryType;
    private String libraryName;
    private boolean onlyLocal;

    @Override
    protected final boolean isContextMenuEnabled()
    {
        return false;
    }

    @Override
    protected final void setupSelectionMenu(Menu optionsMenu)
    {
        super.setupSelectionMenu(optionsMenu);
        LibraryFragment.setupReducedMenu(optionsMenu);
    }

    @Override
    protected final void openEntry(IListEntry dirEntry, Bundle extraArgs)
    {
        // A null Bundle is replaced so the current library URI can always be attached under
        // uriParentKey for the opened entry.
        if (extraArgs == null)
            extraArgs = new Bundle();
        extraArgs.putParcelable(FileBrowserActivity.uriParentKey, getCurrentUri());
        super.openEntry(dirEntry, extraArgs);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem, IListEntry menuTarget)
    {
        // Library context items are tried first, and only unhandled ones reach DirFragment.
        if (LibraryFragment.handleContextItem(this, menuItem, menuTarget))
            return true;

        return super.onMenuItemSelected(menuItem, menuTarget);
    }

    @Override
    public final void onCreateMenu(Menu optionsMenu)
    {
        super.onCreateMenu(optionsMenu);
        LibraryFragment.setupMenu(optionsMenu);

        // Sorting is hidden at the library root, where libraryName is null.
        if (libraryName == null)
            BasicDirFragment.updateMenuItem(optionsMenu, AppResources.MenuIds.menu_sort, false, false);
    }

    @Override
    protected final void navigateToEntry(IListEntry entry)
    {
        // A non-directory entry with an account-scheme URI is opened through a remote URI built by
        // EntryUriProvider instead of the default navigation.
        if (!entry.isDirectory() && "account".equals(entry.getUri().getScheme()))
        {
            openUri(EntryUriProvider.buildRemoteUri(entry.getUri()), entry, null, false);
        }
        else
        {
            super.navigateToEntry(entry);
        }
    }

    @Override
    protected final void reloadContent(boolean onlyDirChanges)
    {
        LibraryLoader2.log("LibFrag.reloadContent()");
        // For directory changes, the cache for the current URI is flushed before reloading so that
        // stale listings are not reused. Other reloads keep the cache.
        if (onlyDirChanges)
            LibraryLoader2.flushCache(getCurrentUri());

        super.reloadContent(onlyDirChanges);
    }

    @Override
    public final boolean isNameAvailable(final String name)
    {
        // No name is available and createFolder only fails a debug check, because folders cannot
        // be created in the library.
        return false;
    }

    @Override
    protected final void createFolder(final String name)
    {
        Debug.check(false);
    }

    @Override
    public final List<LocationInfo> getPathItems()
    {
        return buildLocations(this.getCurrentUri());
    }

    @Override
    public final boolean isActionsEnabled()
    {
        return false;
    }

    @Override
    protected final void initArgs()
    {
        // At the root URI, the uri-fixed flag makes the redirect run at most once per argument
        // bundle, even when the arguments are restored. If a single root exists, folder_uri is
        // replaced with that root's URI, so later reads of folder_uri see the root.
        Uri uri = getArguments().getParcelable("folder_uri");
        if (uri.getLastPathSegment() == null && !getArguments().containsKey("uri-fixed"))
        {
            getArguments().putBoolean("uri-fixed", true);
            LibraryLoader2.LibraryRoot lr = LibraryFragment.onCancel();
            if (lr != null)
            {
                Uri libUri = lr.toRootUri(uri);
                getArguments().putParcelable("folder_uri", libUri);
            }
        }
    }

    @Override
    public final int getHeaderOffset()
    {
        // libraryType is assigned in onAttach, so this value is only valid after attach.
        return libraryType.order;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The library cache is opened before the base class continues its setup.
        LibraryFragment.openLibrary(getCurrentUri(), "LibFrag.onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The library type is derived from the current URI and later supplies the header offset.
        libraryType = LibraryType.getLibraryInfo(getCurrentUri());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Read permission is asserted on creation, and onResume handles losing it later.
        Debug.check(BaseApplication.hasReadExternalStoragePermission());

        // libraryName is null only at the library root, and only there is the only-local argument
        // read, so onlyLocal stays false in subfolders.
        libraryName = getCurrentUri().getLastPathSegment();
        if (libraryName == null)
        {
            onlyLocal = getArguments().getBoolean(LibraryFragment.ARG_ONLY_LOCAL);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // If permission is missing on resume, the container navigates to ROOT_URI instead of
        // reopening the library cache.
        if (!BaseApplication.hasReadExternalStoragePermission())
        {
            this.container.goTo(IListEntry.ROOT_URI, null, false, null, null, null);
        }
        else
        {
            openLibrary(getCurrentUri(), "LibFrag.onResume()");
        }
    }

    @Override
    protected final Loader<ListResult<IListEntry>> createLoader()
    {
        return new LibraryLoader2(getCurrentUri(), onlyLocal);
    }

    @Override
    protected final LongPressMode getLongPressMode()
    {
        // At the library root, long press does nothing; deep search, below, is used only there.
        return libraryName == null ? LongPressMode.Nothing : super.getLongPressMode();
    }

    @Override
    protected final boolean shouldUseDeepSearch()
    {
        return libraryName == null;
    }
}
