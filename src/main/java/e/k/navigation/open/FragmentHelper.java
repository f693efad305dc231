/*
 * Static defaults behind FileBrowserHost's default methods. Each takes the host as its first
 * argument and either returns a fixed neutral value or builds its answer from the host's current
 * fragment, search box, title view or type. Several defaults call back into host methods such as
 * getSearchBox, getTitleView, isMultiSelect and getCurrentFragment, so a host that overrides those
 * changes the answers here too. Example: a host whose getSearchBox returns a shown view makes
 * isToolbarVisible, isSearchAvailable and setToolbarHint act on that view, while getSearchView
 * itself still returns null.
 */
package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;

import app.accounts.files.FileEntry;

import java.util.List;

public final class FragmentHelper {
    @NonNull
    public static int getTitleRes(FileBrowserHost fileBrowserHost) {
        return 1;
    }

    public static void setTitleRes(FileBrowserHost fileBrowserHost, int id) {
    }

    public static boolean isSelectionMode(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static LocalSearchEditText getSearchBox(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static void setToolbarHint(FileBrowserHost fileBrowserHost, @Nullable String hint, String text) {
        // Nothing happens when the host has no search box.
        if (fileBrowserHost.getSearchBox() != null) {
            fileBrowserHost.getSearchBox().setHint(hint);
        }
    }

    /**
     * The search box counts as visible only while it and its parents are shown. A host with no
     * search box counts as not visible.
     */
    public static boolean isToolbarVisible(FileBrowserHost fileBrowserHost) {
        View searchBox = fileBrowserHost.getSearchBox();
        return searchBox != null && searchBox.isShown();
    }

    public static void onStartSearch(FileBrowserHost fileBrowserHost) {
    }

    public static void onMenuItemSelected(FileBrowserHost fileBrowserHost, int id) {
    }

    public static void onRestoreState(FileBrowserHost fileBrowserHost, Bundle bundle) {
    }

    public static boolean shouldShowTabs(FileBrowserHost fileBrowserHost) {
        return true;
    }

    /**
     * Same type test as isDrawerBrowser: true only for NorveTroBrowserWithDrawer hosts.
     */
    public static boolean isDrawerFragment(FileBrowserHost fileBrowserHost) {
        return fileBrowserHost instanceof NorveTroBrowserWithDrawer;
    }

    public static boolean hasSearchResults(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isInSearch(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isSearchActive(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static void setSearchMode(FileBrowserHost fileBrowserHost, boolean enabled) {
    }

    public static void onSearchClosed(FileBrowserHost fileBrowserHost) {
    }

    public static boolean canGoBack(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isEditable(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static void onFragmentsChanged(FileBrowserHost fileBrowserHost, List list, Fragment fragment) {
    }

    public static void setSubtitle(FileBrowserHost fileBrowserHost, CharSequence charSequence) {
    }

    public static void setDrawerEnabled(FileBrowserHost fileBrowserHost, boolean enabled) {
    }

    public static void onHomeNavigated(FileBrowserHost fileBrowserHost) {
    }

    public static boolean hasFilter(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isPickerMode(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isRootFolder(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isDrawerBrowser(FileBrowserHost fileBrowserHost) {
        return fileBrowserHost instanceof NorveTroBrowserWithDrawer;
    }

    public static boolean isLoading(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static void openUri(@Nullable FileBrowserHost fileBrowserHost, @NonNull Uri uri, @Nullable FileEntry fileEntry, @Nullable String name, Bundle bundle) {
        Debug.assrt(false);
    }

    public static boolean isEntrySelected(@NonNull FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        return false;
    }

    public static int getEntryCount(FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        return 1;
    }

    public static void showError(FileBrowserHost fileBrowserHost, Throwable error) {
    }

    public static View getEmptyView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static TextView getTitleView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static View getContentView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static int getMenuRes(FileBrowserHost fileBrowserHost) {
        return 0;
    }

    public static Button getPrimaryButton(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static Button getSecondaryButton(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static void onPrepareMenu(FileBrowserHost fileBrowserHost) {
    }

    public static AppBarLayout getAppBar(FileBrowserHost fileBrowserHost) {
        return null;
    }
    // ---- defaults of the FileBrowserHost members that the hosts call by these names ----

    public static boolean canSelectEntry(FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        // Selection needs multi-select, a non-null entry and an entry whose isRoot is false. With
        // the default isMultiSelect of false, every entry gives false; a multi-select host gets
        // true for a non-root entry and false for a root.
        return fileBrowserHost.isMultiSelect() && fileEntry != null && !fileEntry.isRoot();
    }

    public static void onOptionsSelected(FileBrowserHost fileBrowserHost, int mode) {
    }

    public static boolean hasPendingTask(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static LocalSearchEditText getSearchView(FileBrowserHost fileBrowserHost) {
        // Default behind FileBrowserHost.getSearchBox. Its null result leaves every search check
        // in this class false unless the host overrides getSearchBox.
        return null;
    }

    /**
     * A host with nothing better to show logs the error.
     */
    public static void onLoadError(FileBrowserHost fileBrowserHost, Throwable error) {
        Debug.logException(error);
    }

    public static int getCurrentMode(FileBrowserHost fileBrowserHost) {
        return 0;
    }

    /**
     * -1: the host keeps no list of its own.
     */
    public static int indexOfEntry(FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        return -1;
    }

    public static boolean isBackAllowed(FileBrowserHost fileBrowserHost) {
        return true;
    }

    public static Button getActionButton(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static boolean isDrawerEnabled(FileBrowserHost fileBrowserHost) {
        // Delegates to the type test, so only NorveTroBrowserWithDrawer hosts report an enabled
        // drawer by default.
        return isDrawerBrowser(fileBrowserHost);
    }

    public static boolean isEmptyState(FileBrowserHost fileBrowserHost) {
        return false;
    }

    /**
     * A host is available while its current fragment is attached.
     */
    public static boolean isHostAvailable(FileBrowserHost fileBrowserHost) {
        Fragment f = fileBrowserHost.getCurrentFragment();
        return f != null && f.isAdded();
    }

    public static boolean isMultiSelect(FileBrowserHost fileBrowserHost) {
        return false;
    }

    public static boolean isSearchAvailable(FileBrowserHost fileBrowserHost) {
        // Availability only needs a search box to exist; isToolbarVisible also needs it shown, so
        // search can be available yet closed.
        return fileBrowserHost.getSearchBox() != null;
    }

    public static boolean isVisibleToUser(FileBrowserHost fileBrowserHost) {
        Fragment f = fileBrowserHost.getCurrentFragment();
        // A null current fragment gives false. Otherwise the fragment must be both resumed and
        // visible, so an attached but paused fragment counts as hidden.
        return f != null && f.isResumed() && f.isVisible();
    }

    public static void setBackEnabled(FileBrowserHost fileBrowserHost, boolean enabled) {
    }

    public static void setLoading(FileBrowserHost fileBrowserHost, boolean loading) {
    }

    /**
     * Puts the text into the host's title view, when it has one.
     */
    public static void setTitleText(FileBrowserHost fileBrowserHost, CharSequence title) {
        TextView titleView = fileBrowserHost.getTitleView();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public static void updateViews(FileBrowserHost fileBrowserHost) {
    }

    public static void onMenuItemSelected(FileBrowserHost fileBrowserHost, MenuItem item) {
        // A null item is ignored; otherwise its id goes to the int overload, which does nothing by
        // default.
        if (item != null) {
            onMenuItemSelected(fileBrowserHost, item.getItemId());
        }
    }

    public static boolean isDrawerOpen2(FileBrowserHost fileBrowserHost) {
        return false;
    }

    /**
     * Reloads the host's current fragment when it can be refreshed.
     */
    public static void refresh2(FileBrowserHost fileBrowserHost) {
        Fragment f = fileBrowserHost.getCurrentFragment();
        // The two Refreshable types are tried in order, so a fragment implementing both is
        // refreshed once, through app.about.Refreshable. A null fragment, or one of neither type,
        // is left alone.
        if (f instanceof app.about.Refreshable) {
            ((app.about.Refreshable) f).refresh();
        } else if (f instanceof app.share.Refreshable) {
            ((app.share.Refreshable) f).refresh();
        }
    }
}
