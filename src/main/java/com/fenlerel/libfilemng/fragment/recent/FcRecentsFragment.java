/*
 * Shows the recent-files list from RecentsLoader and reloads it when the host FileBrowserActivity
 * reports a content change or RecentsRefresher receives file events. showContent records the uris
 * of the loaded entries in recentUris, which decides the menu. Clearing moves those uris into
 * clearedUris, empties recentUris and reloads, with a snackbar whose undo and dismiss both go to
 * one ClearRecentsCallback. getUrisWithHash hands out a copy of clearedUris, while removing single
 * items goes straight to RecentFilesStore.
 */
package com.fenlerel.libfilemng.fragment.recent;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.backup.FileBrowserActivity;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;
import app.recents.ClearRecentsCallback;
import app.recents.RecentFilesStore;
import app.recents.RecentsLoader;
import app.recents.RecentsRefresher;
import app.recents.UndoClickListener;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.files.offline.OfflineFileHelper;
import com.fenlerel.office.util.DialogUtils;
import app.login.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class FcRecentsFragment extends DirFragment implements FileBrowserActivity.ContentChangeListener
{
    public static final int emptyValue;
    static {
        emptyValue = 0;
    }
    /**
     * Set in onCreateView; the clear snackbar is made on it, so clearing needs the view to exist.
     */
    public CoordinatorLayout coordinatorLayout;
    /**
     * The clear snackbar, kept so setMenuVisibility can dismiss it.
     */
    public Snackbar snackbar2;
    /**
     * Accumulates the uris of each clear in a set, so a uri is held once; getUrisWithHash returns
     * a copy.
     */
    public HashSet<Uri> clearedUris = new HashSet<>();
    /**
     * Starts as an immutable empty set and is never left null by showContent.
     */
    public Set<Uri> recentUris = Collections.emptySet();
    
    public FcRecentsFragment()
    {
        fakeSearchResults = true;
    }
    
    /**
     * One breadcrumb with the localized recent files label, pointing at FileEntry.srfUri.
     */
    public static List<LocationInfo> recentLocations()
    {
        ArrayList<LocationInfo> result = new ArrayList<>(1);
        result.add(new LocationInfo(BaseApplication.get().getString(R.string.recent_files), FileEntry.srfUri));
        return result;
    }
    
    @Override
    public List<LocationInfo> getLocations()
    {
        return recentLocations();
    }
    
    @Override
    public Uri getCurrentUri()
    {
        // Reports rootUri, not srfUri, as the current location.
        return FileEntry.rootUri;
    }
    
    @Override
    public boolean isRootLevel()
    {
        return false;
    }
    
    //region Onclick and system callbacks
    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_clear_recent) {
            // The uris are copied into clearedUris before recentUris is replaced; the emptied set
            // then hides the clear item on the next menu build.
            clearedUris.addAll(recentUris);
            recentUris = Collections.emptySet();
            NetworkUtils.runOnUiThread(reloadRunnable);
            
            ClearRecentsCallback callback = new ClearRecentsCallback(this);
            Snackbar bar = Snackbar.make(coordinatorLayout, R.string.recent_files_cleared,
                Snackbar.LENGTH_LONG);
            snackbar2 = bar;
            bar.setAction(bar.getContext().getText(R.string.undo_uppercase), new UndoClickListener(this, callback));
            // The same callback is used for the undo action and for the bar's dismiss events.
            bar.addCallback(callback);
            snackbar2.show();
        }
        else if (id == R.id.menu_copy) {
            // The menu item has no single entry, so null is passed to startMoveOrCopy.
            startMoveOrCopy(null, ChooserMode.CopyTo);
        }
        else
            return super.onMenuItemSelected(item);
        return true;
    }
    
    @Nullable
    @Override
    public Set<Uri> getUrisWithHash(int[] colors)
    {
        // Returns an immutable empty set when nothing was cleared, otherwise a shallow copy, so
        // later clears do not change a set already returned. The colors argument is not read.
        if (clearedUris.isEmpty())
            return Collections.emptySet();
        return (Set<Uri>) clearedUris.clone();
    }
    
    public void showMoveDialog(boolean erase)
    {
        // Opens the vault move dialog under the "move_dialog" tag; erase is not passed on.
        moveToVault(null, "move_dialog", true);
    }
    
    @Override
    public void inflateMenu(Menu menu)
    {
        super.inflateMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        // The view-mode switch is forced visible only when there are recents. Otherwise the base
        // class decides. Clear is offered only when there is something to clear.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_clear_recent, !this.recentUris.isEmpty());
        if (!this.recentUris.isEmpty()) {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_switch_view_mode, true);
        }
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_overflow, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_find, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_sort, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_filter, false);
    }

    @Override
    public boolean supportsSorting()
    {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry entry)
    {
        int id = item.getItemId();
        if (id == R.id.copy)
        {
            startMoveOrCopy(entry, ChooserMode.CopyTo);
            return true;
        }
        else if (id == R.id.delete_from_list) {
            // Removes the target entries only from RecentFilesStore, then reloads so the list
            // reflects it.
            FileEntry[] entries = getTargetEntries(entry);
            for (FileEntry entry1 : entries) {
                RecentFilesStore.removeUri(entry1.getUri());
            }
            reloadContent();
            return true;
        }
        return super.onOptionsItemSelected2(item, entry);
    }

    @Override
    public void createFolder(String name)
        throws Exception
    {
    }
    
    /**
     * Filtering does nothing here, and the filter menu item is hidden.
     */
    @Override
    public void setFilter(FileExtFilter newFilter)
    {
    }
    
    @Override public void showContent(@Nullable LoadResult result)
    {
        // recentUris is nulled first, so a null result or one with an error ends as an empty set,
        // which hides the clear item. On success it becomes the key set of
        // result.selection.allEntries.
        recentUris = null;
        if (result != null && result.error == null) {
            recentUris = result.selection.allEntries.keySet();
        }
        if (recentUris == null) {
            recentUris = Collections.emptySet();
        }
        super.showContent(result);
        // The menu is refreshed after recentUris changes, because inflateMenu depends on it.
        container.refreshMenu();
    }
    
    @Override public void refreshContent(boolean fullRefresh)
    {
        // Only on a full refresh with a logged-in user, and only when NetworkUtils reports a
        // strict network, the login state is set to true before the base refresh.
        if (fullRefresh && BaseApplication.getLoginService().isLoggedIn()) {
            Executor threadPool = DialogUtils.ThreadPool;
            if (NetworkUtils.isStrictNetworkAvailable()) {
                PrefUtils.updateLoginState(true);
            }
        }
        super.refreshContent(fullRefresh);
    }
    
    @Override
    public void openEntry(@NonNull Uri uri, @Nullable FileEntry entry, @Nullable Bundle opts)
    {
        // Options come from the entry alone: archives and root files get xargs-shortcut, root
        // containers get xargs-is-shared from isSynced, and a root archive container gets both.
        // For a null entry or any other entry the base receives null.
        Bundle fcArgs = null;
        if (entry != null && BaseEntry.isArchiveEntry(entry)) {
            fcArgs = new Bundle();
            fcArgs.putBoolean("xargs-shortcut", true);
        }
        if (entry != null && entry.isRoot()) {
            if (fcArgs == null) {
                fcArgs = new Bundle();
            }
            if (entry.isContainer()) {
                fcArgs.putBoolean("xargs-is-shared", entry.isSynced());
            }
            else {
                fcArgs.putBoolean("xargs-shortcut", true);
            }
        }
        super.openEntry(uri, entry, fcArgs);
    }
    //endregion
    
    @Override public void onContentChanged()
    {
        // Changes are ignored while the fragment is detached or hidden.
        if (isAdded() && isVisible()) {
            NetworkUtils.runOnUiThread(reloadRunnable);
        }
    }
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        // The sort by modification with the reverse flag is written after super.onCreate. The host
        // must be a FileBrowserActivity, and the listener added here is removed in onDestroy.
        super.onCreate(savedInstanceState);
        getArgumentsOrEmpty().putSerializable("fileSort", DirSort.Modified);
        getArgumentsOrEmpty().putBoolean("fileSortReverse", true);
        ((FileBrowserActivity) getLifecycleActivity()).contentListeners.add(this);
        // The receiver is tied to this fragment's lifecycle by CommonUtils and runs
        // RecentsRefresher on events matching OfflineFileHelper's filter.
        CommonUtils.registerLifecycleReceiver(this, OfflineFileHelper.createFileEventsFilter(), new RecentsRefresher(this));
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup fragmentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The base view must contain R.id.coordinator for the clear snackbar.
        coordinatorLayout = fragmentView.findViewById(R.id.coordinator);
        return fragmentView;
    }
    
    @Override public void onDestroy()
    {
        ((FileBrowserActivity) getLifecycleActivity()).contentListeners.remove(this);
        // The content listener is removed before the base teardown, pairing the add in onCreate.
        super.onDestroy();
    }
    
    // Method overrides
    
    @Override
    public DirLoader createLoader()
    {
        return new RecentsLoader();
    }
    
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        // Hiding the menu dismisses a visible snackbar (a manual dismiss), and the field is
        // cleared afterwards.
        if (!menuVisible && snackbar2 != null) {
            // A bar that is no longer shown keeps its reference until the next clear replaces it.
            if (snackbar2.isShown()) {
                snackbar2.dismiss();
                snackbar2 = null;
            }
        }
        super.setMenuVisibility(menuVisible);
    }
    
    @Override
    public void applySingleEntryMenu(FileEntry entry, Menu menu)
    {
        super.applySingleEntryMenu(entry, menu);
        if (!entry.isContainer()) {
            BasicDirFragment.setMenuItemVisible(menu, R.id.open_containing_folder, true);
        }
        BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.cut, false);
        // Delete follows entry.isDeletable(), while delete_from_list, handled in
        // onOptionsItemSelected2, is always offered.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, entry.isDeletable());
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_from_list, true);
    }
    
    @Override
    public void applyMultiSelectMenu(Menu menu)
    {
        super.applyMultiSelectMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
        // With several entries selected, delete depends on selection.canDelete().
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, selection.canDelete());
        BasicDirFragment.setMenuItemVisible(menu, R.id.delete_from_list, true);
    }
    
    @Override
    public int getContextMenuRes()
    {
        return R.menu.fc_recent_files_context_menu;
    }
    
    @Override
    public int getEmptyStringRes()
    {
        return R.string.recent_empty_msg;
    }
    
    @Override
    public String resolveName(String name, String ext)
    {
        // The name and extension are ignored.
        return "Recent files";
    }
    
    @Override
    public int getTitleRes()
    {
        return R.menu.fc_recent_files_selection_toolbar;
    }
}
