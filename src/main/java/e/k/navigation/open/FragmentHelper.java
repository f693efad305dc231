package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;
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

/**
 * Static fallbacks for FileBrowserHost queries. Most methods ignore the host and return a fixed
 * value or do nothing.
 */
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

    /**
     * Only the hint is applied and the text argument is ignored. A host without a search box is
     * left unchanged.
     */
    public static void setToolbarHint(FileBrowserHost fileBrowserHost, @Nullable String hint, String text) {
        if (fileBrowserHost.getSearchBox() != null) {
            fileBrowserHost.getSearchBox().setHint(hint);
        }
    }

    /**
     * 0 is View.VISIBLE. A host with no search box counts as not visible.
     */
    public static boolean isToolbarVisible(FileBrowserHost fileBrowserHost) {
        View searchBox = fileBrowserHost.getSearchBox();
        return searchBox != null && searchBox.getVisibility() == 0;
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

    /**
     * Asserts on every call and opens nothing.
     */
    public static void openUri(@Nullable FileBrowserHost fileBrowserHost, @NonNull Uri uri, @Nullable FileEntry fileEntry, @Nullable String name, Bundle bundle) {
        Debug.assrt(false);
    }

    public static boolean isEntrySelected(@NonNull FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        return false;
    }

    /**
     * Reports 1 for every entry, whatever the host.
     */
    public static int getEntryCount(FileBrowserHost fileBrowserHost, FileEntry fileEntry) {
        return 1;
    }

    public static void showError(FileBrowserHost fileBrowserHost, Throwable error) {
    }

    /**
     * Returns null, as all the view and button getters below do, so callers must handle a missing
     * view.
     */
    public static View getEmptyView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static TextView getTitleView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    public static View getContentView(FileBrowserHost fileBrowserHost) {
        return null;
    }

    /**
     * 0 means no menu resource.
     */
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
}
