/*
 * Most defaults here hand the host to a static method in FragmentHelper. So overriding a host
 * method that FragmentHelper calls back, such as getSearchBox, getTitleView, getCurrentFragment or
 * isMultiSelect, also changes the defaults built on it. The aliases at the end chain to the
 * primary members, so overriding a primary member changes its aliases too. Example: isSearchMode
 * calls isSearchOpen, then isToolbarVisible, then FragmentHelper.isToolbarVisible, which asks
 * getSearchBox; by default that returns null, so search counts as closed.
 */
package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;

import app.about.AccountFileService;
import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.files.misc.InterstitialCounter;

import java.util.List;

/**
 * Contract for a screen hosting the file browser. It adds browsing state, search, selection and
 * toolbar access to FragmentHost, plus account and after-delete listener callbacks. Members a host
 * may lack have defaults (in FragmentHelper); other names that fragments use for a member are
 * defaults that call it.
 */
public interface FileBrowserHost extends FragmentHost, AccountFileService.AccountListener, InterstitialCounter.AfterDeleteListener, ActivityStarter {
    void clearSelection();

    void closeSearch();

    /**
     * This and the other view getters (app bar, content area, empty view, buttons, search box,
     * title view) return null by default, and the defaults built on them, such as setTitleText and
     * setContentFullyVisible, skip their work on null.
     */
    default Button getActionButton() {
        return FragmentHelper.getActionButton(this);
    }

    default AppBarLayout getAppBar() {
        return FragmentHelper.getAppBar(this);
    }

    default View getContentArea() {
        return FragmentHelper.getContentView(this);
    }

    /**
     * The defaults are mode 0, menu resource 0 and title resource 1.
     */
    default int getCurrentMode() {
        return FragmentHelper.getCurrentMode(this);
    }

    default View getEmptyView() {
        return FragmentHelper.getEmptyView(this);
    }

    default int getMenuResource() {
        return FragmentHelper.getMenuRes(this);
    }

    default Button getPrimaryButton() {
        return FragmentHelper.getPrimaryButton(this);
    }

    default Button getSecondaryButton() {
        return FragmentHelper.getSecondaryButton(this);
    }

    /**
     * Delegates to FragmentHelper.getSearchView rather than FragmentHelper.getSearchBox;
     * FragmentHelper's search checks and setToolbarHint call back into this method.
     */
    default LocalSearchEditText getSearchBox() {
        return FragmentHelper.getSearchView(this);
    }

    PrivoViaManager getTaskManager();

    default TextView getTitleView() {
        return FragmentHelper.getTitleView(this);
    }

    default int getTitleRes() {
        return FragmentHelper.getTitleRes(this);
    }

    boolean hasPermission();

    default int indexOfEntry(FileEntry fileEntry) {
        return FragmentHelper.indexOfEntry(this, fileEntry);
    }

    boolean isAutoLoad();

    default boolean isBackAllowed() {
        return FragmentHelper.isBackAllowed(this);
    }

    /**
     * isDrawerOpen defers to this, so overriding isDrawerOpen2 changes both; the default is false.
     */
    default boolean isDrawerOpen2() {
        return FragmentHelper.isDrawerOpen2(this);
    }

    default boolean isDrawerOpen() {
        return isDrawerOpen2();
    }

    default boolean isDrawerEnabled() {
        return FragmentHelper.isDrawerEnabled(this);
    }

    default boolean isEditable() {
        return FragmentHelper.isEditable(this);
    }

    default boolean isEmptyState() {
        return FragmentHelper.isEmptyState(this);
    }

    default boolean isEntrySelected(@NonNull FileEntry fileEntry) {
        return FragmentHelper.isEntrySelected(this, fileEntry);
    }

    default boolean isHostAvailable() {
        return FragmentHelper.isHostAvailable(this);
    }

    /**
     * Resumed here means the current fragment is both resumed and visible, through
     * isVisibleToUser.
     */
    default boolean isHostResumed() {
        return isVisibleToUser();
    }

    default boolean isMultiSelect() {
        return FragmentHelper.isMultiSelect(this);
    }

    default boolean isPickerMode() {
        return FragmentHelper.isPickerMode(this);
    }

    boolean isReadOnly();

    boolean isRefreshing();

    boolean isSaving();

    /**
     * The search box is showing.
     */
    default boolean isSearchOpen() {
        return isToolbarVisible();
    }

    /**
     * True whenever a search box exists, even while it is not shown; isSearchOpen also needs it
     * shown.
     */
    default boolean isSearchAvailable() {
        return FragmentHelper.isSearchAvailable(this);
    }

    default boolean isSelectionMode() {
        return FragmentHelper.isSelectionMode(this);
    }

    boolean isTabsShown();

    default boolean isToolbarVisible() {
        return FragmentHelper.isToolbarVisible(this);
    }

    default boolean isVisibleToUser() {
        return FragmentHelper.isVisibleToUser(this);
    }

    default boolean hasFilter() {
        return FragmentHelper.hasFilter(this);
    }

    default boolean hasSearchResults() {
        return FragmentHelper.hasSearchResults(this);
    }

    default void onMenuItemSelected(MenuItem item) {
        FragmentHelper.onMenuItemSelected(this, item);
    }

    default void onPrepareMenu() {
        FragmentHelper.onPrepareMenu(this);
    }

    default void onStartSearch() {
        FragmentHelper.onStartSearch(this);
    }

    default void openUri(@Nullable Uri uri, @NonNull FileEntry fileEntry, @Nullable String name, @Nullable Bundle bundle) {
        FragmentHelper.openUri(this, uri, fileEntry, name, bundle);
    }

    /**
     * refresh, notifyChanged and invalidate all end in refresh2. That method refreshes the current
     * fragment only if it implements one of the two Refreshable interfaces.
     */
    default void refresh() {
        refresh2();
    }

    default void refresh2() {
        FragmentHelper.refresh2(this);
    }

    void saveState(Bundle bundle);

    default void setBackEnabled(boolean enabled) {
        FragmentHelper.setBackEnabled(this, enabled);
    }

    void setBreadcrumbs(List<LocationInfo> list, Fragment fragment);

    void setCurrentFolder(String title, @Nullable String subtitle);

    default void setLoading(boolean loading) {
        FragmentHelper.setLoading(this, loading);
    }

    void setMode(int mode);

    default void setTitleRes(int id) {
        FragmentHelper.setTitleRes(this, id);
    }

    default void setTitleText(CharSequence charSequence) {
        FragmentHelper.setTitleText(this, charSequence);
    }

    /**
     * Goes to FragmentHelper.onLoadError, which logs the error through Debug.logException, not to
     * FragmentHelper.showError.
     */
    default void showError(Throwable error) {
        FragmentHelper.onLoadError(this, error);
    }

    default void updateViews() {
        FragmentHelper.updateViews(this);
    }

    // ---- other names the fragments use ----

    default LocalSearchEditText getSearchEditText() {
        return getSearchBox();
    }

    default boolean isSearchMode() {
        return isSearchOpen();
    }

    default boolean isSearchVisible() {
        return isSearchOpen();
    }

    /**
     * true starts search through onStartSearch, which does nothing by default; false calls the
     * host's own closeSearch.
     */
    default void setSearchVisible(boolean visible) {
        if (visible) {
            onStartSearch();
        } else {
            closeSearch();
        }
    }

    default boolean isChooserMode() {
        return isPickerMode();
    }

    /**
     * openLocation and navigateTo both call FragmentHost's three-argument openUri, which each host
     * implements itself. The four-argument default above instead goes to FragmentHelper.openUri.
     */
    default void openLocation(@NonNull Uri uri, @Nullable Uri scrollTo, @Nullable Bundle extras) {
        openUri(uri, scrollTo, extras);
    }

    default void navigateTo(@NonNull Uri uri, @Nullable Uri scrollTo, @Nullable Bundle extras) {
        openUri(uri, scrollTo, extras);
    }

    default void notifyChanged() {
        refresh();
    }

    default void invalidate() {
        refresh();
    }

    default void refreshMenu() {
        onPrepareMenu();
    }

    /**
     * A selection change only re-prepares the menu, and that does nothing unless onPrepareMenu is
     * overridden.
     */
    default void onSelectionChanged() {
        onPrepareMenu();
    }

    /**
     * Shows the title (and subtitle) of the location the fragment shows.
     */
    default void openContextMenu(String title, @Nullable String subtitle) {
        setCurrentFolder(title, subtitle);
    }

    default void setLocationInfo(List<LocationInfo> list, Fragment fragment) {
        setBreadcrumbs(list, fragment);
    }

    default void updateLocation(List<LocationInfo> list, Fragment fragment) {
        setBreadcrumbs(list, fragment);
    }

    /**
     * Titles come from UriOps.getNavigationTitle and do not depend on the host's state.
     */
    default String getTitleForUri(Uri uri) {
        return UriOps.getNavigationTitle(uri);
    }

    /**
     * With the default isPickerMode of false, view modes are supported; a picker host turns them
     * off.
     */
    default boolean supportsViewModes() {
        return !isPickerMode();
    }

    /**
     * Whether the host shows a fixed screen rather than a folder; hosts that know their location
     * answer for it.
     */
    default boolean isSpecialFolder() {
        return false;
    }

    /**
     * Content that fits the screen keeps the app bar expanded.
     */
    default void setContentFullyVisible(boolean fullyVisible) {
        // false never collapses the bar. true expands it without animation. Nothing happens while
        // getAppBar returns null, as it does by default.
        AppBarLayout bar = getAppBar();
        if (bar != null && fullyVisible) {
            bar.setExpanded(true, false);
        }
    }
}
