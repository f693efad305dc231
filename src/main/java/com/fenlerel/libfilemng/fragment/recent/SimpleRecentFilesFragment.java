/*
 * Shows recent files as a fixed, unsorted list backed by RecentFilesLoader, with most file
 * operations turned off in its menus. The set of recent URIs arrives through onDirChanged and
 * decides whether the clear action is offered. Clearing has two phases: the URIs move into
 * clearedUris and the list reloads, then a snackbar offers undo. Only the snackbar callback
 * removes entries from RecentFilesStore, and undo takes that callback out before it runs. The
 * fragment adds itself to the hosting FileBrowserActivity's refreshables in onCreate and removes
 * itself in onDestroy, so it must be hosted by that activity.
 */
package com.fenlerel.libfilemng.fragment.recent;

import android.net.Uri;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import android.support.design.widget.o;
import android.support.v4.content.d;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.AppResources.MenuIds;
import com.fenlerel.libfilemng.AppResources.Menus;
import com.fenlerel.libfilemng.AppResources.StringIds;
import app.backup.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.DirSort;
import com.fenlerel.libfilemng.fragment.DirState;
import com.fenlerel.libfilemng.fragment.DirViewMode;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleRecentFilesFragment extends DirFragment implements FileBrowserActivity.Refreshable {
    /**
     * URIs hidden by a pending clear. The clear action fills this set, and it is emptied both when
     * the snackbar callback runs and on undo.
     */
    protected Set<Uri> clearedUris = new HashSet();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Recent URIs from the last directory state. This is never null, because onDirChanged
     * substitutes an empty set, which keeps the isEmpty check in onCreateMenu from failing.
     */
    private Set<Uri> recentUris = Collections.emptySet();
    Snackbar snackbar;

    @Override
    public final int getMenuResId() {
        return Menus.edit_toolbar;
    }

    @Override
    protected final boolean shouldUseDeepSearch() {
        return false;
    }

    @Override
    protected final void setupSelectionMenu(Menu menu) {
        super.setupSelectionMenu(menu);
        updateMenuItem(menu, MenuIds.move, false, false);
        updateMenuItem(menu, MenuIds.menu_delete, false, false);
        updateMenuItem(menu, MenuIds.delete_from_list, true, true);
        updateMenuItem(menu, MenuIds.open_containing_folder, false, false);
    }

    @Override
    public final void onDirChanged(DirState state) {
        this.recentUris = null;
        if (state != null) {
            this.recentUris = state.selectedUris;
        }
        // Covers both a null state and a state whose selectedUris is null. For example,
        // onDirChanged(null) leaves an empty set, so the clear item stays hidden.
        if (this.recentUris == null) {
            this.recentUris = Collections.emptySet();
        }
        super.onDirChanged(state);
        this.container.showDefaultState();
    }

    @Override
    protected final void openEntry(IListEntry entry, Bundle state) {
        AnalyticsTracker.trackEvent("FB", "recent", "open_recent");
        super.openEntry(entry, state);
    }

    @Override
    protected final void updateEntryMenu(IListEntry entry, Menu menu) {
        super.updateEntryMenu(entry, menu);
        updateMenuItem(menu, MenuIds.open_containing_folder, true, true);
        updateMenuItem(menu, MenuIds.rename, false, false);
        updateMenuItem(menu, MenuIds.compress, false, false);
        updateMenuItem(menu, MenuIds.copy, false, false);
        updateMenuItem(menu, MenuIds.cut, false, false);
        updateMenuItem(menu, MenuIds.menu_delete, false, false);
        updateMenuItem(menu, MenuIds.move, false, false);
        updateMenuItem(menu, MenuIds.delete_from_list, true, true);
    }

    @Override
    public final void onCreateMenu(Menu menu) {
        super.onCreateMenu(menu);
        updateMenuItem(menu, MenuIds.menu_new_folder, false, false);
        updateMenuItem(menu, MenuIds.menu_copy, false, false);
        updateMenuItem(menu, MenuIds.menu_cut, false, false);
        updateMenuItem(menu, MenuIds.menu_paste, false, false);
        updateMenuItem(menu, MenuIds.compress, false, false);
        // The clear action is offered only when there is something to clear. After a clear,
        // recentUris is empty, so the item stays off until a new state arrives.
        if (!this.recentUris.isEmpty()) {
            updateMenuItem(menu, MenuIds.menu_clear_recent, true, true);
        }
        updateMenuItem(menu, MenuIds.menu_overflow, false, false);
        updateMenuItem(menu, MenuIds.menu_find, false, false);
        updateMenuItem(menu, MenuIds.menu_sort, false, false);
        updateMenuItem(menu, MenuIds.menu_switch_view_mode, false, false);
        updateMenuItem(menu, MenuIds.menu_filter, false, false);
    }

    @Override
    protected final d<ListResult<IListEntry>> createLoader() {
        return new RecentFilesLoader();
    }

    @Override
    protected final void deleteEntries(IListEntry[] entriesToDelete) {
        // Each failure is logged and the loop moves on, so one entry that cannot be deleted does
        // not stop the rest. Action mode ends only after every entry has been tried.
        for (IListEntry delete : entriesToDelete) {
            try {
                delete.delete();
            } catch (CanceledException e) {
                Debug.wtf(e);
            } catch (IOException e2) {
                Debug.wtf(e2);
            }
        }
        onDestroyActionMode();
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != MenuIds.menu_clear_recent) {
            return super.onMenuItemClick(item);
        }
        // The cleared entries are only removed for good once the snackbar is dismissed
        final android.support.design.widget.b.a undo = new android.support.design.widget.b.a() {
            @Override
            public final void a(Object param, int event) {
                super.a((Snackbar) param, event);
                // When a is invoked, the hidden URIs are forgotten and the store drops the entries
                // matching currentFilter.
                SimpleRecentFilesFragment.this.clearedUris.clear();
                RecentFilesStore.removeEntries(SimpleRecentFilesFragment.this.currentFilter);
            }
        };
        // The list is cleared on screen first: the current URIs move into clearedUris and
        // recentUris is emptied before the reload. The store itself is still untouched at this
        // point.
        this.clearedUris.addAll(this.recentUris);
        this.recentUris = Collections.emptySet();
        super.refresh2();
        this.snackbar = Snackbar.a(this.coordinatorLayout, StringIds.recent_files_cleared);
        Snackbar snackbar = this.snackbar;
        View.OnClickListener undoClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                android.support.design.widget.b bar = SimpleRecentFilesFragment.this.snackbar;
                // Undo takes the callback out of bar.f, then forgets the hidden URIs and reloads
                // the list. It never calls RecentFilesStore itself.
                if (undo != null && bar.f != null) {
                    bar.f.remove(undo);
                }
                SimpleRecentFilesFragment.this.clearedUris.clear();
                SimpleRecentFilesFragment.this.refresh2();
            }
        };
        snackbar.a(snackbar.c.getText(StringIds.undo_uppercase), undoClickListener).a(undo);
        this.snackbar.a();
        return true;
    }

    @Override
    public final void refresh2() {
        super.refresh2();
    }

    @Override
    public final boolean handleQuery(String query) {
        return false;
    }

    @Override
    protected final void createFolder(String name) {
    }

    @Override
    public final List<LocationInfo> getPathItems() {
        List<LocationInfo> res = new ArrayList(1);
        // The breadcrumb is always a single item: the recent tab title pointing at RECENT_URI.
        res.add(new LocationInfo(BaseApplication.get().getString(StringIds.recent_tab_title), IListEntry.RECENT_URI));
        return res;
    }

    @Override
    public final void refresh() {
        // Refreshes that come through the activity's refreshable list are ignored while the
        // fragment is detached or hidden, whereas refresh2 reloads unconditionally.
        if (isAdded() && isVisible()) {
            super.refresh2();
        }
    }

    @Override
    public final boolean isActionsEnabled() {
        return false;
    }

    @Override
    public final boolean isEntryEnabled(IListEntry entry) {
        return this.clearedUris.contains(entry.getUri());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces a list view with no sorting and no reverse, so entries keep the loader's order.
        // getArguments must be non-null here, or this throws.
        getArguments().putSerializable("viewMode", DirViewMode.List);
        getArguments().putSerializable("fileSort", DirSort.Nothing);
        getArguments().putBoolean("fileSortReverse", false);
        setHasOptionsMenu(false);
        ((FileBrowserActivity) getActivity()).addRefreshable((FileBrowserActivity.Refreshable) this);
    }

    @Override
    public final int getHeaderOffset() {
        return StringIds.recent_empty_msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the clear action has a layout to build its snackbar on.
        this.coordinatorLayout = (CoordinatorLayout) v.findViewById(MenuIds.coordinator);
        return v;
    }

    @Override
    public void onDestroy() {
        ((FileBrowserActivity) getActivity()).removeRefreshable(this);
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // When the menu is hidden while a snackbar is held and o.a().c(snackbar.g) is true,
        // snackbar.a(3) is called and the field is nulled, so later hides skip this block.
        if (!(menuVisible || this.snackbar == null)) {
            Snackbar snackbar = this.snackbar;
            if (o.a().c(snackbar.g)) {
                this.snackbar.a(3);
                this.snackbar = null;
            }
        }
        if (menuVisible) {
            // Posting with zero delay queues the work behind the current message instead of
            // running it inline.
            getView().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ListView lv = (ListView) SimpleRecentFilesFragment.this.getActivity().findViewById(MenuIds.files_list);
                    // A count of exactly two is the only case handled. Position 1 gets selected,
                    // and with any other count nothing changes.
                    if (lv != null && lv.getCount() == 2) {
                        // Select the single entry and move focus to it
                        lv.setSelection(1);
                        // Descendant focusability is changed only around the requestFocus call and
                        // set to another value right after it.
                        lv.setDescendantFocusability(393216);
                        lv.requestFocus();
                        lv.setDescendantFocusability(262144);
                    }
                }
            }, 0);
        }
        super.setMenuVisibility(menuVisible);
    }
}
