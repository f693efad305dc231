/*
 * Shows deep search results for one location in the directory list. onCreate unwraps the
 * deep-search URI into uri and sets the account, library and vault flags from it, and later
 * methods depend on those values. createLoader builds an account loader or a local loader for uri,
 * and DeepSearchLoader casts elsewhere expect that type in dirLoader. The menu and option handlers
 * use the flags to hide items, hand vault copies to a CopyTo chooser, and pick cache clearing on
 * refresh. onResume opens the search box when it is hidden, and toggleSearch pops the fragment off
 * the back stack whenever the box ends up hidden.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.fc_common.library.LibraryFragment;
import com.fenlerel.fc_common.library.LibraryLoader2;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;
import com.fenlerel.provider.EntryUriProvider;
import com.fenlerel.library.FcLibraryFragment;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.DialogCallback;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.EntryAdapter;
import app.deepsearch.AccountDeepSearchLoader;
import app.deepsearch.DeepSearchLoader;
import app.deepsearch.DeepSearchResultListener;
import app.deepsearch.LocalDeepSearchLoader;
import app.backup.AccountUtils;
import app.accounts.files.FileEntry;
import app.files.offline.OfflineFileHelper;
import net.ixrino.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class DeepSearchFragment extends DirFragment {
    public Uri uri;
    public boolean isAccountSearch;
    public boolean isLibSearch;

    /**
     * Static, so one value is shared by every instance; DeepSearchHooks declares no methods.
     */
    public static DeepSearchFragment.DeepSearchHooks hooks;

    /**
     * Returns a one-element list: the search_in_prompt_v2 string, used as a format pattern with
     * the location name as its only argument, paired with locUri itself.
     */
    public static List<LocationInfo> getSearchLocations(Uri locUri) {
        List<LocationInfo> search = new ArrayList<>();

        String underlyingName = getSearchLocationName(locUri);

        String searchInName = BaseApplication.get().getString(R.string.search_in_prompt_v2);
        searchInName = String.format(searchInName, underlyingName);
        LocationInfo li = new LocationInfo(searchInName, locUri);
        search.add(li);
        return search;
    }

    /**
     * Unwraps the deep-search URI, then takes the name of the last entry in its location chain.
     * The result is an empty string when that chain is null or empty.
     */
    public static String getSearchLocationName(Uri unwrap) {
        final List<LocationInfo> locs = UriOps.getLocationInfo2(
                UriOps.unwrapDeepSearchUri(unwrap));

        String underlyingName = "";
        if (locs != null && locs.size() > 0) {
            underlyingName = locs.get(locs.size() - 1).name;
        }
        return underlyingName;
    }

    @Override
    public String resolveName(String name, String path) {
        return "Search";
    }

    @Override
    public Uri getDefaultUri() {
        if (isVaultMode && !PremiumFeatures.VAULT_MOVE_FOLDERS.isEnabled())
            return FileEntry.vaultUri;
        else
            return null;
    }

    /**
     * Opens the container's context menu under the name of the last entry in the current URI's
     * location chain. Nothing happens when no chain is returned.
     */
    public void showSearchPrompt() {
        final List<LocationInfo> locs = UriOps.getLocationInfo2(getUri2());

        if (locs == null) {
            return;
        }

        LocationInfo lastLoc = locs.get(locs.size() - 1);
        container.openContextMenu(lastLoc.name, null);
    }

    @Override
    public DirLoader getDirLoader() {
        // The cast relies on dirLoader being one of the DeepSearchLoader types that createLoader
        // builds.
        return (DeepSearchLoader) dirLoader;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // For account searches, entry actions are tried first with no entry, and a true result
        // ends handling before the base class sees the item.
        if (isAccountSearch && checkEntryAction(menuItem.getItemId(), null)) {
            return true;
        }
        return super.onMenuItemSelected(menuItem);
    }

    @Override
    public int getFilterMode() {
        return super.getFilterMode();
    }

    @Override
    public boolean isSearchEnabled() {
        // Search counts as enabled only while a search is running.
        return isSearching();
    }

    @Override
    public void toggleSearch() {
        super.toggleSearch();

        // If the search box is not visible after the base toggle, the fragment leaves by popping
        // the back stack.
        if (!container.isSearchVisible())
            getFragmentManager().popBackStack();
    }

    @Override
    public List<LocationInfo> getLocations() {
        // The location bar shows the single "search in" entry built for the current URI.
        return getSearchLocations(getUri2());
    }

    @Override
    public Uri getCurrentUri() {
        // In vault mode without the VAULT_MOVE_FOLDERS feature, the root URI is reported instead
        // of the searched location. getDefaultUri makes the same test but returns the vault URI,
        // or null otherwise.
        if (isVaultMode && !PremiumFeatures.VAULT_MOVE_FOLDERS.isEnabled()) {
            return FileEntry.rootUri;
        } else {
            return uri;
        }
    }

    @Override
    public boolean isNavigationUp() {
        // Vault mode always shows up navigation. Other modes defer to the base class.
        if (isVaultMode)
            return true;
        else
            return super.isNavigationUp();
    }

    @Override
    public void onQueryUpdated(String query) throws Exception {
    }

    @Override
    public boolean isRootLevel() {
        return false;
    }

    @Override
    public void showSearchInput() {
        // Shows the search box with the loader's current query, gives it focus and asks the input
        // method to show the soft keyboard implicitly.
        container.setSearchVisible(true);
        DeepSearchLoader dirModel = (DeepSearchLoader) dirLoader;

        String query = dirModel.getSearchText();
        container.getSearchEditText().setText(query);
        container.getSearchEditText().requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getLifecycleActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(container.getSearchEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean isSelectionMode() {
        // Whether items can be selected depends on the searched location, not on the wrapped
        // deep-search URI.
        return UriOps.isSelectionSupported(uri);
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);

        // New folder, paste and compress are hidden in every search. A library search then lets
        // LibraryFragment adjust the menu for the single selected entry.
        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.menu_paste, false);

        setMenuItemVisible(menu, R.id.compress, false);
        if (isLibSearch) {
            FileEntry dir = getSingleSelectedEntry();
            LibraryFragment.updateContextMenu(
                    menu,
                    dir,
                    null);
        }
        
        if (isVaultMode)
            LocalDirFragment.hideVaultMenuItems(menu);

        // Sorting is hidden for analyzer locations.
        if(isAnalyzerLocation()) {
            setMenuItemVisible(menu, R.id.menu_sort, false);
        }
    }

    @Override
    public void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> inputs, PasteArgs args) {
        // A successful paste in vault mode gets its own handling: a snackbar built from the first
        // input and the input count, then the selection is cleared, a reload is posted to the UI
        // thread and the UI is refreshed. inputs must hold at least one entry, because
        // iterator().next() throws on an empty list. Every other result goes to the base class.
        if (isVaultMode &&
                result == PrivoViaManager.OpResult.Success &&
                opType == PrivoViaManager.OpType.Paste) {

            showVaultSnackbar(inputs.iterator().next(), inputs.size(), args);

            selectionListener.clearSelection();
            NetworkUtils.runOnUiThread(reloadRunnable);
            refreshUi();
        } else {
            super.onOpCompleted(opType, result, inputs, args);
        }
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem menuItem, FileEntry entry) {

        // Handlers are tried in a fixed order: account entry actions, then the library handler,
        // then the vault copy redirect, then the base class. The first one that returns true wins.
        int choice = menuItem.getItemId();

        if (isAccountSearch && checkEntryAction(choice, entry)) {
            return true;
        }

        if (isLibSearch) {
            if (FcLibraryFragment.handleMenuItem(this, menuItem, entry)) {
                return true;
            };
        }
        
        if (isVaultMode && choice == R.id.copy) {
            // In vault mode, copy opens a chooser in CopyTo mode instead of running the base copy.
            startMoveOrCopy(entry, ChooserMode.CopyTo);
            return true;
        }
            
        final boolean res = super.onOptionsItemSelected2(menuItem, entry);
        if(res)
            return true;
        
        return false;
    }

    @Override
    public void reloadAt(@Nullable Uri oldUri, @NonNull Uri newUri) {
        // Exits without reloading when Debug.checkSilently returns true for the oldUri == null
        // condition.
        if (Debug.checkSilently(oldUri == null))
            return;

        DeepSearchLoader dirModel = (DeepSearchLoader) dirLoader;
        // The loader is reset and the adapter's active position is set to the first entry whose
        // URI equals newUri. For example, with entries [a, b, c] and newUri equal to b's URI,
        // activePos becomes 1. If nothing matches, activePos keeps its old value and the scroll is
        // still posted.
        dirModel.reset(false);

        EntryAdapter adapter = this.adapter;
        for (int i = 0; i < adapter.entries.size(); i++) {
            FileEntry e = adapter.entries.get(i);
            if (e.getUri().equals(newUri)) {
                adapter.activePos = i;
                break;
            }
        }

        NetworkUtils.runOnUiThread(scrollRunnable);
    }

    @Override
    public void refreshContent(boolean shouldClearCaches) {
        // Only a cache-clearing refresh drops the entry cache and the aborted-login mark for uri.
        // For library searches it also invalidates all library loaders and updates uri up to its
        // root.
        if (shouldClearCaches) {
            EntryUriProvider.entryCache.clear();
            UriOps.accountBridge.removeFromAbortedLogins(uri);

            if (isLibSearch) {
                // clear the library cache for this location
                LibraryLoader2.invalidateAll("DeepSearchFrag.reloadContent()");
                LibraryLoader2.updateDeeplyToRoot(uri);
            }
        }

        ((DeepSearchLoader) dirLoader).scheduleUpdate();

        // The loader update is scheduled before the base refresh runs, and the ad host flag is
        // then set from shouldClearCaches.
        super.refreshContent(shouldClearCaches);

        AdUtils.setHostFlag(getLifecycleActivity(), shouldClearCaches);
    }

    @Override
    public void onViewModeChanged(DirViewMode mode) {
        super.onViewModeChanged(mode);
        // View mode changes, configuration changes and view destruction all pass true to the ad
        // host flag, while refreshContent passes shouldClearCaches.
        AdUtils.setHostFlag(getLifecycleActivity(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (isLibSearch) {
            // Library searches call canSpawnNewMediaDatabase for uri before the base
            // onActivityCreated runs.
            LibraryFragment.canSpawnNewMediaDatabase(uri, "DeepSearchFrag.onActivityCreated()");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AdUtils.setHostFlag(getLifecycleActivity(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // uri has to be set first, because the scheme checks, updateVaultMode, hasContainer and
        // createLoader all read it. Scheme "account" marks an account search and "lib" marks a
        // library search.
        uri = UriOps.unwrapDeepSearchUri(getUri2());

        isAccountSearch = "account" .equals(uri.getScheme());

        isLibSearch = "lib" .equals(uri.getScheme());

        updateVaultMode(uri);

        // Registers a DeepSearchResultListener for this fragment, using the offline file events
        // filter.
        CommonUtils.registerReceiver(this, OfflineFileHelper.createFileEventsFilter(), new DeepSearchResultListener(this));
    }

    @Override
    public void onDestroyView() {
        AdUtils.setHostFlag(getLifecycleActivity(), true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isLibSearch) {
            // Without read-storage permission, a library search opens the root URI and returns
            // before the search box is toggled.
            if (!BaseApplication.hasReadStoragePermission()) {
                container.openLocation(FileEntry.rootUri, null, null);
                return;
            } else {
                LibraryFragment.canSpawnNewMediaDatabase(uri, "DeepSearchFrag.onResume()");
            }
        }

        // Opens the search box on resume if it is not already visible.
        if (!container.isSearchVisible()) {
            toggleSearch();
        }
    }

    @Override
    public void openEntryDefault(FileEntry entry) {
        VersionCompatibilityUtils.getInstance().isViewVisible(container.getSearchEditText());
        super.openEntryDefault(entry);
    }

    @Override
    public void openEntryInApp(FileEntry entry, Bundle bundleState) {
        VersionCompatibilityUtils.getInstance().isViewVisible(container.getSearchEditText());
        super.openEntryInApp(entry, bundleState);
    }

    @Override
    public DirLoader createLoader() {
        // Storage permission is requested each time a loader is created. A grant posts a reload to
        // the UI thread and a denial shows a long toast. The loader is built either way, for uri.
        FileManagerUtils.requestStoragePermission(getLifecycleActivity(), new DialogCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted)
                    NetworkUtils.runOnUiThread(reloadRunnable);
                else
                    Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_LONG).show();
            }
        });

        // accounts with recursive search get their own loader
        BaseAccount account = AccountUtils.getAccount(uri);
        return account != null && account.isRecursiveSearchSupported() ? new AccountDeepSearchLoader(uri, this, isLibSearch, account)
                : new LocalDeepSearchLoader(uri, this, isLibSearch);
    }

    @Override
    public void applySingleEntryMenu(FileEntry entry, Menu menu) {
        super.applySingleEntryMenu(entry, menu);

        // Open containing folder is shown only while the loader holds a non-empty search text.
        if (!TextUtils.isEmpty(((DeepSearchLoader) dirLoader).getSearchText())) {
            setMenuItemVisible(menu, R.id.open_containing_folder, true);
        } else {
            setMenuItemVisible(menu, R.id.open_containing_folder, false);
        }

        setMenuItemVisible(menu, R.id.compress, false);
        if (isLibSearch) {
            FileEntry dir = getSingleSelectedEntry();
            LibraryFragment.updateContextMenu(
                    menu,
                    dir,
                    null);
        }

        // In vault mode the vault-only items are hidden, and rename stays visible only for a root
        // entry.
        if (isVaultMode) {
            LocalDirFragment.hideVaultMenuItems(menu);
            setMenuItemVisible(menu, R.id.rename, entry.isRoot());
        }
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        // With several items selected, compress is hidden, and library searches also adjust the
        // category menu.
        super.applyMultiSelectMenu(menu);
        setMenuItemVisible(menu, R.id.compress, false);
        if (isLibSearch) {
            LibraryFragment.updateCategoryMenu(menu, null);
        }
    }

    @Override
    public boolean hasContainer() {
        // A container is reported only for "account" scheme searches opened while the container is
        // in chooser or picker mode.
        boolean realAccount =  "account" .equals(uri.getScheme());

        if (!realAccount)
            return false;

        return container.isChooserMode()
                || container.isPickerMode();
    }

    @Override
    public int getEmptyStringRes() {
        // An empty result list shows the no-matches message.
        return R.string.no_matches;
    }

    public interface DeepSearchHooks {
    }
}
