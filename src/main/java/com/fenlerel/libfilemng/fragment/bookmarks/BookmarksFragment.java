/*
 * A directory fragment that lists favorites, loaded through a BookmarksLoader. Its menus hide
 * actions that change files, such as delete, cut, move, rename, compress, paste and new folder,
 * and show delete_bookmark instead. Both the delete_bookmark action and deleteEntries hand entries
 * to BookmarkManager.addFavoritesAsync together with a task bound to this fragment. onCreate
 * registers a BookmarksRefreshTask receiver for the offline file-event filter. There is no sorting
 * or name checking, and the generated name is fixed.
 */
package com.fenlerel.libfilemng.fragment.bookmarks;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.favorites.BookmarkManager;
import app.ribbon.viewoptions.DirLoader;
import app.bookmarks.tasks.BookmarksStoreTask;
import app.core2.BaseApplication;
import app.login.PrefUtils;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFileHelper;
import app.bookmarks.tasks.BookmarksUpdateTask;
import app.bookmarks.tasks.BookmarksRefreshTask;
import app.bookmarks.tasks.BookmarksLoader;
import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class BookmarksFragment extends DirFragment
{
    /**
     * Holds the int index of List, that is 0, not the enum constant.
     */
    public static final int DEFAULT_MODE = DirViewMode.List.arrIndex;

    public BookmarksFragment()
    {
        fakeSearchResults = true;
    }

    public static List<LocationInfo> getFavoriteLocations()
    {
        // getLocations returns this list as well, so the location path always has exactly one
        // element: the favorites title pointing at FileEntry.bookmarksUri.
        return Collections.singletonList(new LocationInfo(
                BaseApplication.get().getString(R.string.favorites), FileEntry.bookmarksUri));
    }

    @Override
    public List<LocationInfo> getLocations()
    {
        return getFavoriteLocations();
    }

    @Override
    public void inflateMenu(Menu menu)
    {
        super.inflateMenu(menu);
        // Runs after super.inflateMenu, so these settings override whatever the base menu made
        // visible.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_from_list, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_bookmark, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_overflow, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_find, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_filter, false);
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry targetEntry)
    {
        if (item.getItemId() == R.id.delete_bookmark)
        {
            // Removing a bookmark goes through addFavoritesAsync with a BookmarksStoreTask.
            // getTargetEntries decides which entries are affected for the targeted entry.
            // Returning true stops the base class from handling the item as well.
            BookmarkManager.addFavoritesAsync(new BookmarksStoreTask(this),
                    getTargetEntries(targetEntry));
            return true;
        }
        return super.onOptionsItemSelected2(item, targetEntry);
    }

    @Override
    public boolean supportsSorting()
    {
        return false;
    }

    @Override
    public boolean isRootLevel()
    {
        return false;
    }

    @Override
    public void refreshContent(boolean fullRefresh)
    {
        // The login state is updated only on a full refresh, with a signed-in user and strict
        // network available. The base refresh runs in every case afterwards.
        if (fullRefresh && BaseApplication.getLoginService().isSignedIn())
        {
            final Executor executor = DialogUtils.ThreadPool;
            if (NetworkUtils.isStrictNetworkAvailable())
            {
                PrefUtils.updateLoginState(true);
            }
        }
        super.refreshContent(fullRefresh);
    }

    @Override
    public void openEntry(@NonNull Uri loc, @Nullable FileEntry lastLink, @Nullable Bundle bundleLocals)
    {
        // Drops bundleLocals, so the base class always receives null for it.
        super.openEntry(loc, lastLink, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate with the fragment, so file events from the offline helper's
        // filter reach a BookmarksRefreshTask bound to it.
        CommonUtils.registerReceiver(this, OfflineFileHelper.createFileEventsFilter(), new BookmarksRefreshTask(this));
    }

    @Override
    public DirLoader createLoader()
    {
        return new BookmarksLoader();
    }

    @Override
    public String resolveName(String baseName, String extension)
    {
        // Ignores both arguments and always returns "Favorites".
        return "Favorites";
    }

    @Override
    public boolean isNameAvailable(@Nullable Uri parentUri, String name,
                                   @Nullable boolean[] isRoot)
    {
        // Always reports the name as free and never writes to isRoot.
        return true;
    }

    @Override
    public void applySingleEntryMenu(FileEntry fileEntry, Menu menu)
    {
        super.applySingleEntryMenu(fileEntry, menu);
        // "Open containing folder" is shown only for non-container entries. Container entries keep
        // whatever the base menu set.
        if (!fileEntry.isContainer())
            BasicDirFragment.setMenuItemVisible(menu, R.id.open_containing_folder, true);
        // These run after super.applySingleEntryMenu so they win over its settings. Everything
        // that would change the file itself is hidden.
        BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.cut, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_from_list, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_bookmark, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.add_bookmark, false);

        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
    }

    @Override
    public void applyMultiSelectMenu(Menu menu)
    {
        super.applyMultiSelectMenu(menu);
        // On top of the base multi-select menu, compress, move and cut are hidden, while delete
        // stays as the base left it.
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
    }

    public void onUnsupportedAction(String actionName)
    {
        Debug.assertFailed();
    }

    /**
     * Run by BookmarksUpdateTask after favorites were removed, before it posts reloadRunnable: the
     * next load reads the favorites again instead of reusing the last result.
     */
    public void updateContent()
    {
        // dirLoader may still be null if no loader exists yet, and then this does nothing.
        if (dirLoader != null)
            dirLoader.requestForceReload();
    }

    @Override
    public void deleteEntries(FileEntry[] selectedEntries)
    {
        // Nothing is deleted from storage. The selected entries go to addFavoritesAsync with a
        // BookmarksUpdateTask, which then calls updateContent.
        BookmarkManager.addFavoritesAsync(new BookmarksUpdateTask(this), selectedEntries);
    }

    @Override
    public int getEmptyStringRes()
    {
        return R.string.favorites_empty_msg;
    }

    @Override
    public int getContextMenuRes()
    {
        return R.menu.fc_recent_files_context_menu;
    }

    @Override
    public int getTitleRes()
    {
        return R.menu.fc_recent_files_selection_toolbar;
    }
}
