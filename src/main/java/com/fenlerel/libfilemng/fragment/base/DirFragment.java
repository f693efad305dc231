package com.fenlerel.libfilemng.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.MenuBottomSheetDialog;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.office.exceptions.ErrorDialogs;

import app.accounts.files.FileEntry;
import app.backup.FileInfoListener;
import app.backup.FileManagerUtils;
import app.backup.DirActionModeController;
import app.backup.UriOps;
import prefs.sync.PrefsHelper;
import app.backup.PendingOpActivity;
import app.core2.BaseApplication;
import app.favorites.BookmarkManager;
import app.favorites.FavoriteRemoveTask;
import com.fenlerel.registration2.types.PremiumFeatures;
import app.menu.overflow.MenuActionListener;
import app.paste.PasteOpListener;
import app.ribbon.viewoptions.DirContainer;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.EntryAdapter;
import app.ribbon.viewoptions.EntryViewHolder;
import app.ribbon.viewoptions.LoadResult;
import app.ribbon.viewoptions.ViewOptionsPopup;
import app.ribbon.viewoptions.ViewRefreshTask;
import app.ribbon.viewoptions.VaultMoveCallback;
import app.chat.FilePropertiesDialog;
import app.share.DropDownPopup;
import app.share.picker.MouseWheelRecyclerView;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import e.k.navigation.open.ContextMenuHandler;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.FileFilterHost;
import e.k.navigation.open.Marker;
import e.k.navigation.open.MenuHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the RecyclerView directory listings (local folders, archives, network shares, cloud,
 * recents, favorites, trash ...). A subclass gives the folder's breadcrumbs (getLocations) and its
 * loader (createLoader); this class shows what the loader delivers, keeps the selection, runs the
 * entry and toolbar menus, and starts the common actions (open, new folder, rename, copy/cut/paste,
 * delete, compress, properties, shortcut).
 *
 * The hooks a subclass overrides have one name each: createLoader, inflateMenu (toolbar menu),
 * applySingleEntryMenu / applyMultiSelectMenu (entry menu), onOptionsItemSelected2 (entry menu
 * click), onMenuItemSelected (toolbar click), createFolder, openEntryDefault / openEntryInApp.
 */
public abstract class DirFragment extends SwipeToRefreshBasicDirFragment implements DirLoader.Callbacks, DirContainer,
        PasteOpListener, NameDialogFragment.NameDialogCallback, ContextMenuHandler.ContextMenuListener,
        FileFilterHost.FileFilterListener, MenuHost.MenuActionListener, DirectoryChooserFragment.SaveTarget, Marker {

    /**
     * Optional per-fragment hooks, made by dirFactory for every listing (FCApp installs the music
     * handler through it). Each default leaves the fragment's own behaviour in place.
     */
    public interface DirDelegate {
        interface Factory {
            DirDelegate create(DirFragment fragment);
        }

        default String getTitleForUri(Uri uri) { return null; }
        default void setViewMode(MouseWheelRecyclerView recycler, DirViewMode mode) { }
        default boolean canGoUp() { return false; }
        default FileEntry findFile(String name, int type, DirViewMode mode) { return null; }
        default boolean isSearchable() { return true; }
        default boolean isReadOnly() { return false; }
        default int getColumnCount() { return 0; }
        default void restoreState(FileEntry entry, Bundle bundle) { }
        default RecyclerView.ItemDecoration getItemDecoration() { return null; }
        default void reload() { }
        default void prepareMenu(Menu menu) { }
        default int getSortMode() { return -1; }
        default void onItemsChanged(List list, int position) { }
        default boolean canOpenUri(Uri uri) { return true; }
        default boolean onSelectionChanged(DirSelection selection) { return false; }
        default boolean isLoading() { return false; }
        default String getItemName(int position) { return null; }
        default int getViewModeIndex() { return -1; }
        default void refresh() { }
        default void onTaskFinished(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List list, PasteArgs args) { }
        default boolean isPickerMode() { return false; }
        default void updateUi() { }
        default String getTitle() { return null; }
        default void showEntries(List list, DirViewMode mode, int position, boolean flag) { }
        default boolean canSelect(DirSelection selection) { return true; }
        default void onActivityResult(int requestCode, int resultCode, Intent data) { }
        default int getLayoutId() { return 0; }
        default View getHeaderView() { return null; }
        default void bindHeaderView(View view) { }

        default void onAttach(Activity activity) { }
        default void configureArgs(DirState dirState) { }
        default boolean handleUpPress() { return false; }
        default boolean handleBackPress() { return false; }
        default boolean interceptAction() { return false; }
        default boolean onMenuItemClicked(int itemId) { return false; }
        default void onConfigurationChanged(Configuration configuration) { }
        default void onListingLoaded(LoadResult loadResult) { }
        default void onResume() { }
        default void onVisibilityChanged(boolean visible) { }
        default void updateMenu(Menu menu) { }
        default boolean onEntryClicked(FileEntry fileEntry) { return false; }
        default boolean onEntryMenuItemClicked(int itemId, FileEntry fileEntry) { return false; }
        default void updateEntryMenu(FileEntry fileEntry, Menu menu) { }
        default boolean isMusicDir() { return false; }
        /** A value of zero or less means no override of the empty-folder text. */
        default int getEmptyTextRes() { return 0; }
        default boolean hasSortOverride() { return false; }
        default boolean isSortingSupported() { return true; }
        default void positionEmptyView(View emptyView) { }
        default void reset() { }
    }

    /** Repositions the empty view after each layout of the list. */
    public static class LayoutCallback implements View.OnLayoutChangeListener {
        public final DirFragment outer;

        public LayoutCallback(DirFragment outer) {
            this.outer = outer;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (outer.emptyView != null)
                BaseApplication.mainHandler.post(new ViewRefreshTask(this));
        }
    }

    public static DirDelegate.Factory dirFactory = fragment -> new DirDelegate() { };

    /** Entry menus as a bottom sheet instead of a drop-down. */
    public static boolean useMenuBottomSheet;

    public DirDelegate delegate;
    public DirLoader dirLoader;
    @NonNull
    public DirSelection selection = DirSelection.EMPTY;
    /** Told when the selection changes; the host by default, the chooser when embedded. */
    public FileBrowserHost selectionListener;
    /** The selection bar (the host's action mode), told the selection count. */
    @Nullable
    public MenuHost menuHost;
    public FileBrowserHost host;
    public ContextMenuHandler menuCallback;
    public FileFilterHost viewModeListener;
    public ViewOptionsPopup sortPopup;
    public Object fabSuppressor;

    public boolean isVaultMode;
    public DirSort sortOrder = DirSort.Name;
    public boolean sortReverse;
    public DirViewMode viewMode = DirViewMode.List;
    /** Set by listings that have one layout only (server lists); wins over the saved mode. */
    @Nullable
    public DirViewMode forcedViewMode;
    @Nullable
    public FileExtFilter visibilityFilter;
    @Nullable
    public String searchText;
    public boolean searching;
    /** Search filters the shown list in place instead of opening a deep (recursive) search. */
    public boolean fakeSearchResults;

    public View rootView;
    public View emptyView;
    public TextView emptyText;
    public View progressView;
    /** Shown below the list while more pages of it are pending (screens that page set it). */
    public View overflowContainer;
    /** Hint of the search box; 0 keeps the box's own. */
    public int searchPromptRes;
    public DirView recyclerView;
    public EntryAdapter adapter;
    @Nullable
    public LoadResult lastResult;

    /** The entry whose menu is open, or null for the selection. */
    @Nullable
    public FileEntry contextEntry;
    @Nullable
    public Uri toBeProcessedUri;
    public boolean moveHasDir;
    @Nullable
    public Uri scrollTarget;
    /** Asked by the opening (or a result come back): the scroll target's row is marked, and its menu opened, once listed. */
    public boolean highlightOnScroll, openContextMenuPending;
    public final Set<Uri> selectedUris = new HashSet<>();

    public DropDownPopup popupMenu;

    /** What the open folder chooser was started for, and the items it acts on. */
    @Nullable
    public ChooserMode pendingChooserMode;
    @Nullable
    public Uri[] pendingUris;
    public boolean saveEnabled = true;

    // ---------------------------------------------------------------------------------------------
    // Hooks

    public abstract DirLoader createLoader();

    public DirLoader getDirLoader() {
        return ensureDirLoader();
    }

    /** Creates the loader once; subclasses' getDirLoader() read the field, so it is made before the first use. */
    final DirLoader ensureDirLoader() {
        if (dirLoader == null) {
            dirLoader = createLoader();
            dirLoader.callbacks = this;
        }
        return dirLoader;
    }

    public int getEmptyStringRes() {
        int res = delegate != null ? delegate.getEmptyTextRes() : 0;
        return res > 0 ? res : R.string.empty_folder;
    }

    public int getContextMenuRes() {
        return R.menu.entry_context_menu;
    }

    @Override
    public int getMenuResId() {
        return R.menu.dir_toolbar_menu;
    }

    /** The menu of the selection bar (MenuHost names it title res). */
    @Override
    public int getTitleRes() {
        return getContextMenuRes();
    }

    public int getFilterMode() {
        return 0;
    }

    public boolean isRootLevel() {
        return false;
    }

    @Nullable
    public Uri getDefaultUri() {
        return null;
    }

    public boolean isReadOnly() {
        return delegate != null && delegate.isReadOnly();
    }

    public boolean isSearchEnabled() {
        return delegate == null || delegate.isSearchable();
    }

    public boolean isDragEnabled() {
        return !isReadOnly();
    }

    public boolean isSwipeEnabled() {
        return true;
    }

    /** The list the pull to refresh lets scroll first; its mouse wheel keeps the pull off while it scrolls. */
    @Override
    public DirView getRecyclerView() {
        return recyclerView;
    }

    public boolean shouldShowContextMenu() {
        return true;
    }

    public boolean supportsSelection() {
        return true;
    }

    public boolean isShowLinkArrows() {
        return false;
    }

    @Nullable
    public FileEntry getPremiumCardEntry() {
        return null;
    }

    /** A type label for the properties line; null keeps the entry's own. */
    @Nullable
    public String getTypeName(String fileType, String mimeType) {
        return null;
    }

    /** A crumb title for a folder path; null keeps the default. */
    @Nullable
    public String getFolderTitle(String path, String authority) {
        return null;
    }

    /** Creates a folder in the current folder. Listings that cannot hold folders refuse. */
    public void createFolder(String name) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot create folders");
    }

    /** Creates an empty file in the current folder; in the vault through VaultUtils.importFile; outside file: folders through the folder's writer, off the main thread. */
    public void createFile(String name) throws Exception {
        Uri folder = getUri2();
        if (!"file".equals(folder.getScheme())) {
            new Thread(() -> {
                try {
                    Uri made = UriOps.uploadFile2(folder, name, new java.io.ByteArrayInputStream(new byte[0]), null, null, null).getUri();
                    BaseApplication.mainHandler.post(() -> reloadAt(null, made));
                } catch (Throwable t) {
                    BaseApplication.mainHandler.post(() -> Toast.makeText(BaseApplication.get(), t.getMessage() != null ? t.getMessage() : t.toString(), Toast.LENGTH_LONG).show());
                }
            }, "new file").start();
            return;
        }
        java.io.File file = new java.io.File(folder.getPath(), name);
        if (VaultState.isVaultUri(folder)) // the vault keeps a file encrypted, under its encrypted name
            file = VaultUtils.importFile(folder, name, new java.io.ByteArrayInputStream(new byte[0]));
        else if (!file.createNewFile())
            throw new java.io.IOException(file.getPath() + " exists or cannot be created");
        reloadAt(null, Uri.fromFile(file));
    }

    /**
     * Looks for the name among the loaded entries (case-insensitive, as on FAT and most servers).
     * When found and isDir is given, isDir[0] tells whether it is a folder.
     */
    @Override
    public boolean isNameAvailable(@Nullable Uri parentUri, String name, @Nullable boolean[] isDir) {
        // Looked up in the shown folder; a rename's dialog hands the entry's own uri here.
        LoadResult res = lastResult;
        if (res == null || res.allEntries == null)
            return true;
        for (FileEntry e : res.allEntries) {
            if (name.equalsIgnoreCase(e.getName())) {
                if (isDir != null && isDir.length > 0)
                    isDir[0] = e.isRoot();
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = container;
        if (selectionListener == null)
            selectionListener = container;
        if (delegate == null)
            delegate = dirFactory.create(this);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArgumentsOrEmpty();
        if (args.containsKey("viewMode"))
            viewMode = (DirViewMode) args.getSerializable("viewMode");
        else
            viewMode = loadViewMode();
        if (args.containsKey("fileSort")) {
            sortOrder = (DirSort) args.getSerializable("fileSort");
            sortReverse = args.getBoolean("fileSortReverse", false);
        } else {
            loadSortPreference();
        }
        if (args.containsKey("fileVisibilityFilter"))
            visibilityFilter = (FileExtFilter) args.getSerializable("fileVisibilityFilter");
        if (savedInstanceState != null) {
            ArrayList<Uri> saved = savedInstanceState.getParcelableArrayList("dir_selection");
            if (saved != null)
                selectedUris.addAll(saved);
            searchText = savedInstanceState.getString("dir_search_text");
        } else {
            scrollTarget = args.getParcelable("scrollToUri");
            highlightOnScroll = args.getBoolean("highlightWhenScrolledTo");
            openContextMenuPending = args.getBoolean("open_context_menu");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        if (forcedViewMode != null)
            viewMode = forcedViewMode;
        int layoutId = delegate != null ? delegate.getLayoutId() : 0;
        rootView = inflater.inflate(layoutId != 0 ? layoutId : R.layout.dir_fragment_list, parent, false);
        recyclerView = rootView.findViewById(R.id.dir_list);
        emptyView = rootView.findViewById(R.id.dir_empty_view);
        emptyText = rootView.findViewById(R.id.dir_empty_text);
        progressView = rootView.findViewById(R.id.dir_loading_progress);
        View loading = createLoadingView();
        if (loading != null && progressView != null && progressView.getParent() instanceof ViewGroup) {
            ViewGroup holder = (ViewGroup) progressView.getParent();
            int at = holder.indexOfChild(progressView);
            holder.removeViewAt(at);
            holder.addView(loading, at, progressView.getLayoutParams());
            progressView = loading;
        }
        // the listing is the adapter's entry flags: a tap on a row's menu icon opens the entry menu
        adapter = new EntryAdapter(requireActivity(), this, this, null, recyclerView);
        adapter.checkable = supportsSelection();
        adapter.multiSelect = supportsSelection();
        adapter.allowFocus = shouldShowContextMenu();
        applyLayoutManager(viewMode);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(new LayoutCallback(this));
        RecyclerView.ItemDecoration decoration = delegate != null ? delegate.getItemDecoration() : null;
        if (decoration != null)
            recyclerView.addItemDecoration(decoration);
        if (delegate != null) {
            View header = delegate.getHeaderView();
            if (header != null)
                delegate.bindHeaderView(header);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyListPadding(viewMode, recyclerView);
        ensureDirLoader();
        DirLoader loader = getDirLoader();
        DirState state = loader.getStateCopy();
        state.sort = sortOrder;
        state.showHidden = sortReverse;
        state.showFolders = true;
        state.viewMode = viewMode;
        state.nameFilter = visibilityFilter;
        state.typeFilter = getArgumentsOrEmpty().getParcelable("fileEnableFilter"); // the chooser's: rows it does not match are off
        state.searchText = searchText;
        delegate.configureArgs(state);
        loader.setState(state);
        setProgressVisible(true);
        loader.initLoader(LoaderManager.getInstance(this), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupMoveButtons();
        delegate.onResume();
        // back to this screen, whose location's change hid the host's box: a search still on shows in it again
        if (searching && !container.isSearchVisible())
            showSearchInput();
    }

    /**
     * Sets up the host's primary button for this listing: shown while the host picks a target
     * folder (move, copy). Listings with an action of their own relabel it.
     */
    public void setupMoveButtons() {
        android.widget.Button button = container != null ? container.getPrimaryButton() : null;
        if (button != null)
            button.setVisibility(container.isPickerMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onVisibilityChanged(!hidden);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
        applyListPadding(viewMode, recyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("dir_selection", new ArrayList<>(selectedUris));
        outState.putString("dir_search_text", searchText);
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        super.onDestroyView();
    }

    // ---------------------------------------------------------------------------------------------
    // Loading and showing

    @Override
    public void updateViews() {
        refreshUi();
    }

    @Override
    public void reloadContent() {
        refreshContent(false);
    }

    /** Reloads the folder; a hard refresh drops what the loader holds and reads it again. */
    public void refreshContent(boolean hardRefresh) {
        DirLoader loader = dirLoader;
        if (loader == null)
            return;
        if (hardRefresh)
            loader.requestForceReload();
        delegate.reload();
        loader.onContentChanged();
    }

    /** The item was renamed or replaced: reload and keep the new item in view. */
    public void reloadAt(@Nullable Uri oldUri, @NonNull Uri newUri) {
        if (oldUri != null && selectedUris.remove(oldUri))
            selectedUris.add(newUri);
        scrollTarget = newUri;
        if (dirLoader != null)
            dirLoader.setOpenTarget(newUri, false, false);
        refreshContent(true);
    }

    @Nullable
    @Override
    public Set<Uri> getUris() {
        return new HashSet<>(selectedUris);
    }

    @Nullable
    @Override
    public Set<Uri> getUrisWithHash(int[] excludedUrisHash) {
        return null;
    }

    @Override
    public void onEntriesReady(List<FileEntry> fileEntries, DirState state) {
    }

    @Override
    public void onLoaded(@Nullable LoadResult result) {
        if (!isAdded() || result == null)
            return;
        setProgressVisible(false);
        swipeToRefresh.setRefreshing(false);
        lastResult = result;
        if (result.error != null)
            showError(result);
        else
            showContent(result);
        delegate.onListingLoaded(result);
    }

    public void showContent(@Nullable LoadResult result) {
        if (result == null || adapter == null)
            return;
        List<FileEntry> shown = result.filteredEntries != null ? result.filteredEntries : result.allEntries;
        if (shown == null)
            shown = Collections.emptyList();
        // A selection made while the listing loaded is not in the loader's snapshot: the fragment's own URIs win.
        selection = result.selection != null ? DirLoader.createSelection(shown, result.selection, selectedUris, null) : DirSelection.EMPTY;
        adapter.selection = selection;
        // A reload (the drawer's refresh right after the folder opened, a file arriving) keeps the row that was marked.
        Uri marked = adapter.activePos >= 0 && adapter.activePos < adapter.entries.size() ? adapter.entries.get(adapter.activePos).getUri() : null;
        adapter.setEntries(shown, viewMode, sortOrder);
        for (int i = 0; marked != null && i < shown.size(); i++)
            if (shown.get(i).getUri().equals(marked))
                adapter.activePos = i;
        delegate.showEntries(shown, viewMode, result.focusIndex, false);
        showEmptyView(shown.isEmpty(), null);
        if (scrollTarget != null) {
            scrollToUri(scrollTarget);
            scrollTarget = null;
        }
        highlightOnScroll = openContextMenuPending = false;
        notifySelectionChanged();
    }

    public void showError(@NonNull LoadResult result) {
        if (adapter != null)
            adapter.setEntries(Collections.emptyList(), viewMode, sortOrder);
        showEmptyView(true, result.error);
        if (container != null)
            container.showError(result.error);
    }

    public void showLoading(boolean show) {
        setProgressVisible(show);
    }

    public void showEmptyView(boolean empty, @Nullable Throwable error) {
        if (emptyView == null)
            return;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (emptyText != null) {
            if (error != null)
                emptyText.setText(ErrorDialogs.buildMessage(getActivity(), error, null, null));
            else
                emptyText.setText(getEmptyStringRes());
        }
        if (empty)
            delegate.positionEmptyView(emptyView);
    }

    public void setProgressVisible(boolean visible) {
        if (progressView != null)
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (container != null)
            container.setLoading(visible);
    }

    public void setContextBarVisible(boolean visible) {
        if (container != null)
            container.setBackEnabled(!visible);
    }

    public void setContextBarVisibleLoading(boolean loading) {
        setContextBarVisible(true);
        setProgressVisible(loading);
    }

    public void refreshUi() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        delegate.updateUi();
        FragmentActivity a = getActivity();
        if (a != null)
            a.invalidateOptionsMenu();
    }

    /** Posted by the music screens after playback or the queue changed: redraws the rows. */
    public final Runnable uiUpdate = this::refreshUi;

    /** Posted by the music queue after an item was swiped away: reloads the listing. */
    public final Runnable refreshRunnable = () -> refreshContent(false);

    /**
     * The music player points at an entry (e.g. a song that failed to play): the list scrolls to
     * it; with keepInView it stays the scroll target for the next load too.
     */
    public void highlightEntry(@NonNull FileEntry entry, boolean keepInView) {
        scrollToUri(entry.getUri());
        if (keepInView)
            setScrollTarget(entry.getUri());
    }

    /** Tracks chosen from the listing were queued and played: the selection that chose them ends. */
    public void onTracksAdded() {
        clearSelection();
    }

    /** The full-screen player opens over the listing: its selection ends. */
    public void prepareForFullscreen() {
        clearSelection();
    }

    /** A music tab switch reloads the listing: the selection of the old tab ends. */
    public void prepareForReload() {
        clearSelection();
    }

    /** Shows the properties of the entry directly (the music menu's name for it). */
    public void showAccountChangedDialog(@NonNull FileEntry entry) {
        onPropertiesClick(entry);
    }

    public void refreshAfterMove() {
        clearSelection();
        refreshContent(true);
    }

    public boolean isContentFullyVisible() {
        if (recyclerView == null || adapter == null)
            return true;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager))
            return true;
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        int n = adapter.getItemCount();
        return n == 0 || (llm.findFirstCompletelyVisibleItemPosition() <= 0
                && llm.findLastCompletelyVisibleItemPosition() >= n - 1);
    }

    public boolean isVisibleToUser() {
        return isAdded() && !isHidden() && isResumed();
    }

    public boolean isAnalyzerLocation() {
        return isAnalyzerEnabled();
    }

    // ---------------------------------------------------------------------------------------------
    // View mode, sort, filter, search

    public DirViewMode getCurrentViewMode() {
        return viewMode;
    }

    @Override
    public void setViewMode(DirViewMode mode) {
        if (mode == null || mode == viewMode || forcedViewMode != null)
            return;
        viewMode = mode;
        applyLayoutManager(mode);
        applyListPadding(mode, recyclerView);
        if (dirLoader != null)
            dirLoader.setViewMode(mode);
        onViewModeChanged(mode);
    }

    public void onViewModeChanged(DirViewMode mode) {
    }

    public final void applyLayoutManager(DirViewMode mode) {
        if (recyclerView == null)
            return;
        if (mode == DirViewMode.Grid) {
            int span = delegate != null ? delegate.getColumnCount() : 0;
            if (span <= 0) {
                int widthDp = getResources().getConfiguration().screenWidthDp;
                span = Math.max(2, widthDp / 120);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), span));
            if (adapter != null)
                adapter.spanCount = span;
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            if (adapter != null)
                adapter.spanCount = 1;
        }
        if (delegate != null)
            delegate.setViewMode(recyclerView, mode);
    }

    /** The key suffix that DirActionModeController reads: the folder's own once kept for it alone. */
    private String optionsKeySuffix() {
        Uri uri = UriOps.unwrapDeepSearchUri(getUri2());
        return DirActionModeController.isOptionsApplied(getUri2()) ? uri.toString() : DirActionModeController.getPrefKeySuffix(uri);
    }

    public void saveViewMode(DirViewMode mode) {
        DirViewMode.saveToPreference(DirActionModeController.getPrefsFor(getUri2()), "default_view_mode" + optionsKeySuffix(), mode);
    }

    public DirViewMode loadViewMode() {
        return DirViewMode.fromPreference(DirActionModeController.getPrefsFor(getUri2()), "default_view_mode" + optionsKeySuffix(), viewMode);
    }

    public void saveSortPreference() {
        DirSort.saveSort(DirActionModeController.getPrefsFor(getUri2()), optionsKeySuffix(), sortOrder, sortReverse);
    }

    public void loadSortPreference() {
        PrefsHelper p = DirActionModeController.getPrefsFor(getUri2());
        sortOrder = DirSort.loadSort(p, "default_sort" + optionsKeySuffix(), sortOrder);
        sortReverse = p.getBoolean2("default_sort_reverse" + optionsKeySuffix(), sortReverse);
    }

    public void applySort(DirSort sort, boolean reverse) {
        sortOrder = sort;
        sortReverse = reverse;
        if (dirLoader != null)
            dirLoader.setSort(sort, reverse);
    }

    @Override
    public void setSort(DirSort dirSort, boolean reverse) {
        // A "fileSort" argument (the analyzer's size lists) overrides the stored default.
        Bundle args = getArgumentsOrEmpty();
        if (args.containsKey("fileSort")) {
            dirSort = (DirSort) args.getSerializable("fileSort");
            reverse = args.getBoolean("fileSortReverse", reverse);
        }
        applySort(dirSort, reverse);
    }

    @Override
    public void setFilter(FileExtFilter filter) {
        setVisibilityFilter(filter);
    }

    public void setVisibilityFilter(@Nullable FileExtFilter filter) {
        visibilityFilter = filter;
        if (dirLoader != null)
            dirLoader.setFilter(filter);
    }

    @Nullable
    @Override
    public FileExtFilter getFilter() {
        return visibilityFilter;
    }

    @Override
    public void attach(FileFilterHost filterHost) {
        viewModeListener = filterHost;
    }

    @Override
    public void attach(ContextMenuHandler handler) {
        menuCallback = handler;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    /** Whether search opens a recursive search of this folder (deepsearch://folder): a file: folder, or one of an account that searches below a folder. */
    public boolean shouldUseDeepSearch() {
        com.fenlerel.office.onlineDocs.accounts.BaseAccount account = app.backup.AccountUtils.getAccount(getUri2());
        return !fakeSearchResults && !isVaultMode && ("file".equals(getUri2().getScheme()) || account != null && account.isRecursiveSearchSupported());
    }

    public void toggleSearch() {
        if (!searching && shouldUseDeepSearch()) {
            Uri deep = new Uri.Builder().scheme("deepsearch").appendPath(getUri2().toString()).build();
            container.openLocation(deep, null, null);
            return;
        }
        searching = !searching;
        if (searching) {
            showSearchInput();
        } else {
            if (container != null)
                container.closeSearch();
            setSearchText(null);
        }
        refreshUi();
    }

    /** Shows the host's search box with the current text and the keyboard. */
    public void showSearchInput() {
        android.widget.EditText box = container != null ? container.getSearchBox() : null;
        if (box == null)
            return;
        box.setVisibility(View.VISIBLE);
        container.setSearchVisible(true);
        if (searchPromptRes != 0)
            box.setHint(searchPromptRes);
        box.setText(searchText);
        box.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(box, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    public void setSearchText(@Nullable String text) {
        searchText = text;
        if (dirLoader != null)
            dirLoader.setSearchText(text);
        try {
            onQueryUpdated(text);
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /** The search text changed; the loader (which filters the listing by it) already has it. */
    public void onQueryUpdated(@Nullable String query) throws Exception {
        onFilterText(query);
    }

    /** The screen's own reaction to a new search text, after the listing got it. */
    public void onFilterText(String query) throws Exception {
    }

    /** The progress view shown while loading; null keeps the layout's. */
    @Nullable
    public View createLoadingView() {
        return null;
    }

    /** A file of this screen was handed to the host (the browser opens it, the chooser picks it). */
    public void onEntryOpened(FileEntry entry) {
    }

    // ---------------------------------------------------------------------------------------------
    // Selection

    public FileEntry[] getSelectedEntries() {
        return selection.selectedEntries.values().toArray(new FileEntry[0]);
    }

    @Nullable
    public FileEntry getSingleSelectedEntry() {
        if (selection.selectedEntries.size() != 1)
            return null;
        return selection.selectedEntries.values().iterator().next();
    }

    /** The selection when the entry is part of it, otherwise the entry alone. */
    public FileEntry[] getTargetEntries(@Nullable FileEntry entry) {
        if (entry == null || selection.isSelected(entry))
            return getSelectedEntries();
        return new FileEntry[]{entry};
    }

    public boolean isEntrySelected(FileEntry entry) {
        return selection.isSelected(entry);
    }

    public boolean isSelectionActive() {
        return !selection.isEmpty();
    }

    public boolean isInSelectionMode() {
        return isSelectionActive();
    }

    @Override
    public boolean isSelectionMode() {
        return isSelectionActive();
    }

    public void clearSelection() {
        selection.clear();
        selectedUris.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    @Override
    public void setSelectAllEnabled(boolean selectAll) {
        selectedUris.clear();
        editableSelection();
        if (selectAll && lastResult != null && lastResult.filteredEntries != null) {
            for (FileEntry e : lastResult.filteredEntries)
                if (!selection.isSelected(e))
                    selection.toggle(e);
        } else {
            selection.clear();
        }
        for (FileEntry e : selection.selectedEntries.values())
            selectedUris.add(e.getUri());
        if (adapter != null) {
            adapter.clearActive(); // as a long press does: the marked row is not kept through the selection
            adapter.notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    /** The shared EMPTY selection cannot change; a listing that selects gets its own. */
    public final DirSelection editableSelection() {
        if (selection == DirSelection.EMPTY)
            selection = new DirSelection(new java.util.HashMap<>(), 0, 0, new java.util.HashMap<>(), 0, 0);
        return selection;
    }

    public void toggleSelection(FileEntry entry) {
        if (!supportsSelection() || !entry.isSelectable())
            return;
        if (delegate != null && !delegate.canSelect(selection))
            return;
        editableSelection().toggle(entry);
        if (selection.isSelected(entry))
            selectedUris.add(entry.getUri());
        else
            selectedUris.remove(entry.getUri());
        if (adapter != null)
            adapter.selection = selection;
        refreshUi();
        notifySelectionChanged();
    }

    public void notifySelectionChanged() {
        if (delegate != null)
            delegate.onSelectionChanged(selection);
        if (menuHost != null)
            menuHost.showMessage(selection.size(), null);
        FragmentActivity a = getActivity();
        if (a != null)
            a.invalidateOptionsMenu();
    }

    public void cancel() {
        toBeProcessedUri = null;
        clearSelection();
    }

    // ---------------------------------------------------------------------------------------------
    // Clicks (DirContainer)

    @Override
    public boolean onEntryClick(@NonNull FileEntry entry, @NonNull View view) {
        return onItemClick(entry, view);
    }

    public boolean onItemClick(@NonNull FileEntry entry, @NonNull View view) {
        if (isSelectionActive()) {
            toggleSelection(entry);
            return true;
        }
        if (delegate.onEntryClicked(entry))
            return true;
        openEntryDefault(entry);
        return true;
    }

    @Override
    public boolean onEntryLongClick(@NonNull FileEntry entry, @NonNull View view) {
        if (!supportsSelection())
            return false;
        toggleSelection(entry);
        return true;
    }

    @Override
    public boolean onMenuClick(@NonNull FileEntry entry, @NonNull View anchor) {
        if (!shouldShowContextMenu())
            return false;
        showContextMenu(entry, anchor);
        return true;
    }

    @Override
    public void onPropertiesClick(@NonNull FileEntry entry) {
        contextEntry = entry;
        // a vendor-drive file shows its drive properties, as from the entry menu
        if (entry.getFileId() != null)
            new FilePropertiesDialog(requireActivity(), entry, entry.getFileId()).show();
        else
            createTransactionDialog(entry, R.id.properties).showInFragment(this);
    }

    @Override
    public void onActiveCleared() {
        contextEntry = null;
    }

    /** Redraws the row of the entry (or all rows for null). */
    @Override
    public void onEntryChanged(@Nullable FileEntry entry) {
        if (adapter == null)
            return;
        if (entry == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        List<FileEntry> entries = adapter.entries;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getUri().equals(entry.getUri())) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /** The host went back to the start of this listing: drop the selection and show the top. */
    @Override
    public void onNavigationReset() {
        clearSelection();
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    public boolean showContextMenu(final FileEntry entry, final View anchorView) {
        contextEntry = entry;
        FragmentActivity a = getActivity();
        if (a == null)
            return false;
        popupMenu = createPopupMenu(a, getContextMenuRes(), null, anchorView, new MenuActionListener() {
            @Override
            public void populateMenu(Menu menu, int position) {
                onPrepareMenu(menu, entry);
                if (menuCallback != null)
                    menuCallback.onCreateMenu(menu, entry);
            }

            @Override
            public void onMenuItemAction(MenuItem item, View view) {
                if (popupMenu != null)
                    popupMenu.dismiss();
                // the host's handler (its premium gate) hands the item on to this listing: once
                if (menuCallback != null)
                    menuCallback.onMenuItemSelected(item, entry);
                else
                    onOptionsItemSelected2(item, entry);
            }
        });
        popupMenu.showRelativeTo(getPopupGravity(anchorView), 0, -anchorView.getMeasuredHeight(), false);
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Opening

    public void openEntryDefault(FileEntry entry) {
        if (BaseEntry.canBrowse(entry, container))
            openEntry(entry.getUri(), entry, null);
        else
            openEntryInApp(entry, null);
    }

    public void openEntryInApp(FileEntry entry, @Nullable Bundle extras) {
        openEntry(entry.getUri(), entry, extras);
    }

    public void openEntry(@NonNull Uri uri, @Nullable FileEntry entry, @Nullable Bundle extras) {
        if (delegate != null && !delegate.canOpenUri(uri))
            return;
        // Folders and archives are entered; a file goes to the host's 4-argument openUri (opened,
        // or picked in the chooser).
        if (entry != null && !BaseEntry.canBrowse(entry, container)) {
            onEntryOpened(entry);
            container.openUri(uri, entry, null, extras);
        } else
            container.openLocation(uri, null, extras);
    }

    /** A file arrived in the folder shown (a conversion's result): the reload that follows scrolls to its row and marks it. */
    public void navigateToUri(Uri uri) {
        scrollTarget = uri;
        highlightOnScroll = true;
    }

    /** Opens the folder that holds the file (at its resolved uri when given) and scrolls to it. */
    public void openContainingFolder(FileEntry file, @Nullable Uri uri) {
        Uri target = uri != null ? uri : file.getUri();
        container.openLocation(UriOps.getParentUri(target), target, null);
    }

    /** Records a file opened from here (a song played, a file of an archive) in the activity's recent files. */
    public void openEntryInfo(String fileUri, String fileName, String extension, long size, boolean isShared, String mimeType) {
        if (getLifecycleActivity() instanceof FileInfoListener)
            ((FileInfoListener) getLifecycleActivity()).addRecentFile(fileUri, fileName, extension, size, isShared, mimeType);
    }

    public void scrollToUri(Uri uri) {
        if (recyclerView == null || adapter == null)
            return;
        List<FileEntry> entries = adapter.entries;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getUri().equals(uri)) {
                // to the top: scrolled to the bottom edge, the row stayed partly under the screen's edge below an expanded app bar
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                if (highlightOnScroll)
                    adapter.activePos = i;
                final int at = i;
                if (openContextMenuPending) // once the row is laid out, as its menu button opens it
                    recyclerView.post(() -> {
                        EntryViewHolder row = (EntryViewHolder) recyclerView.findViewHolderForAdapterPosition(at);
                        if (row != null)
                            onMenuClick(row.entry, row.getMenuIcon());
                    });
                return;
            }
        }
        scrollTarget = uri;
    }

    public void setScrollTarget(@Nullable Uri uri) {
        scrollTarget = uri;
    }

    @Nullable
    public Uri getFirstVisibleUri() {
        if (recyclerView == null || adapter == null)
            return null;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager))
            return null;
        int pos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        if (pos < 0 || pos >= adapter.entries.size())
            return null;
        return adapter.entries.get(pos).getUri();
    }

    /** The uri of the loaded item with this name (and extension when given), or null. */
    @Nullable
    public Uri findUriByName(String name, @Nullable String ext) {
        String full = ext == null || ext.isEmpty() ? name : name + "." + ext;
        LoadResult res = lastResult;
        if (res == null || res.allEntries == null)
            return null;
        for (FileEntry e : res.allEntries)
            if (full.equals(e.getName()))
                return e.getUri();
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Menus

    @Override
    public void inflateMenu(Menu menu) {
        boolean hasSelection = isSelectionActive();
        setMenuItemVisible(menu, R.id.menu_paste, !hasSelection && !isReadOnly());
        setMenuItemVisible(menu, R.id.menu_new_folder, !hasSelection && !isReadOnly());
        setMenuItemVisible(menu, R.id.menu_copy, hasSelection);
        setMenuItemVisible(menu, R.id.menu_cut, hasSelection && !isReadOnly());
        setMenuItemVisible(menu, R.id.menu_delete, hasSelection && !isReadOnly());
        setMenuItemVisible(menu, R.id.menu_find, isSearchEnabled() && !searching);
        setMenuItemVisible(menu, R.id.menu_sort, supportsSorting());
        // one entry selected: the bar offers that entry's menu (open with, edit, restore...), as its popup does,
        // with the screen's own rule for it (the chat list's Mute or Unmute, Delete or Leave)
        FileEntry single = getSingleSelectedEntry();
        if (single != null) {
            applySingleEntryMenu(single, menu);
            delegate.updateEntryMenu(single, menu);
            onPrepareMenu(menu, single);
        } else if (hasSelection)
            applyMultiSelectMenu(menu);
        delegate.prepareMenu(menu);
        delegate.updateMenu(menu);
    }

    @Override
    public boolean isVisible2() {
        return isVisible();
    }

    /** The selection bar was closed (its close button, or back): the selection ends with it. */
    @Override
    public void onMenuClosed() {
        contextEntry = null;
        clearSelection();
    }

    @Override
    public void attachTo(MenuHost menuHost) {
        this.menuHost = menuHost;
    }

    /** The entry menu: one entry when given, otherwise the selection. */
    @Override
    public void onPrepareMenu(Menu menu, @Nullable FileEntry entry) {
        if (entry != null && (!selection.isSelected(entry) || selection.size() == 1)) {
            applySingleEntryMenu(entry, menu);
            delegate.updateEntryMenu(entry, menu);
        } else {
            applyMultiSelectMenu(menu);
        }
    }

    public void applySingleEntryMenu(@NonNull FileEntry entry, Menu menu) {
        boolean writable = !isReadOnly();
        setMenuItemVisible(menu, R.id.rename, writable);
        setMenuItemVisible(menu, R.id.menu_cut, writable);
        setMenuItemVisible(menu, R.id.menu_delete, writable);
        setMenuItemVisible(menu, R.id.compress, writable);
        setMenuItemVisible(menu, R.id.create_shortcut, true);
        setMenuItemVisible(menu, R.id.properties, true);
        setMenuItemVisible(menu, R.id.share, !entry.isDirectory());
        boolean bookmarked = BookmarkManager.isBookmarked(entry.getUri());
        setMenuItemVisible(menu, R.id.add_bookmark, !bookmarked);
        setMenuItemVisible(menu, R.id.delete_bookmark, bookmarked);
    }

    public void applyMultiSelectMenu(Menu menu) {
        int count = selection.size();
        setMenuItemVisible(menu, R.id.rename, count == 1 && !isReadOnly());
        setMenuItemVisible(menu, R.id.create_shortcut, count == 1);
        setMenuItemVisible(menu, R.id.properties, count >= 1);
        // as the row menu decides: Remove from favorites when every selected entry is one, Add to favorites otherwise
        boolean bookmarked = count > 0;
        for (FileEntry e : getSelectedEntries())
            bookmarked &= BookmarkManager.isBookmarked(e.getUri());
        setMenuItemVisible(menu, R.id.add_bookmark, !bookmarked);
        setMenuItemVisible(menu, R.id.delete_bookmark, bookmarked);
    }

    /** Items of the toolbar / selection bar. */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (super.onMenuItemSelected(item))
            return true;
        int id = item.getItemId();
        if (delegate.onMenuItemClicked(id))
            return true;
        if (id == R.id.menu_new_folder) {
            createNewFolder();
        } else if (id == R.id.menu_create_new_file) {
            createNewFile();
        } else if (id == R.id.menu_paste) {
            pasteHere(new PasteArgs());
        } else if (id == R.id.menu_refresh) {
            refreshContent(true);
        } else if (id == R.id.menu_find) {
            toggleSearch();
        } else if (id == R.id.menu_select_all) {
            setSelectAllEnabled(true);
        } else if (id == R.id.menu_switch_view_mode) {
            setViewMode(viewMode == DirViewMode.Grid ? DirViewMode.List : DirViewMode.Grid);
            saveViewMode(viewMode);
        } else if (id == R.id.menu_sort) {
            View anchor = requireActivity().findViewById(R.id.menu_sort);
            new ViewOptionsPopup(this, anchor != null ? anchor : requireView()).show();
        } else if (isSelectionActive()) {
            // the first selected entry (its handler widens it to the selection, getTargetEntries) through the
            // host's entry-menu handler, as the old DirFragment's bar did: its premium gate (favorites) holds here too
            FileEntry entry = getSelectedEntries()[0];
            boolean handled = menuCallback != null ? menuCallback.onMenuItemSelected(item, entry) : onOptionsItemSelected2(item, entry);
            // Compress and Rename keep it: onNameEntered still needs their entries after the name dialog closes
            if (id != R.id.compress && id != R.id.rename)
                clearSelection();
            return handled;
        } else {
            return false;
        }
        return true;
    }

    /** The delegate's own action for an entry menu item; a null entry means the single selected entry. */
    public boolean checkEntryAction(int itemId, @Nullable FileEntry entry) {
        FileEntry target = entry != null ? entry : getSingleSelectedEntry();
        return target != null && delegate.onEntryMenuItemClicked(itemId, target);
    }

    /** Items of the entry menu; a null entry means the selection. */
    @Override
    public boolean onOptionsItemSelected2(MenuItem item, @Nullable FileEntry entry) {
        int id = item.getItemId();
        if (entry != null && delegate.onEntryMenuItemClicked(id, entry))
            return true;
        FileEntry[] targets = getTargetEntries(entry);
        contextEntry = entry != null ? entry : getSingleSelectedEntry();
        if (id == R.id.menu_copy) {
            copyEntries(targets);
        } else if (id == R.id.menu_cut) {
            cutSelection(entry);
        } else if (id == R.id.menu_delete) {
            deleteEntries(targets);
        } else if (id == R.id.rename) {
            if (contextEntry == null)
                return false;
            createTransactionDialog(contextEntry, R.id.rename).showInFragment(this);
        } else if (id == R.id.compress) {
            if (contextEntry == null)
                return false;
            createTransactionDialog(contextEntry, R.id.compress).showInFragment(this);
        } else if (id == R.id.properties) {
            if (contextEntry == null)
                return false;
            // a vendor-drive file (one with a FileId) shows its drive properties: dates, who has access, link
            if (contextEntry.getFileId() != null)
                new FilePropertiesDialog(requireActivity(), contextEntry, contextEntry.getFileId()).show();
            else {
                TransactionDialogFragment props = createPropertiesDialog(contextEntry, id, contextEntry.getUri(), null, selectedUriList());
                // a listing that is no folder (a library, Recent files) flags its row, so the dialog finds the folder the file is in
                if (UriOps.isSpecialUri(getUri2()))
                    props.getArguments().putBoolean("FakeSearchUri", true);
                props.showInFragment(this);
            }
        } else if (id == R.id.create_shortcut) {
            if (contextEntry == null)
                return false;
            createShortcutAsync(contextEntry);
        } else if (id == R.id.menu_move_to) {
            startMoveOrCopy(entry, ChooserMode.Move);
        } else if (id == R.id.move_to_vault) {
            moveToVault(entry, null, false);
        } else if (id == R.id.menu_copy_to) {
            startMoveOrCopy(entry, ChooserMode.CopyTo);
        } else if (id == R.id.unzip) {
            startMoveOrCopy(entry, ChooserMode.Unzip);
        } else if (id == R.id.open_with2 && contextEntry != null) {
            // The app list of OpenWithActivity; a picked type comes back to FileBrowserActivity (request 8).
            Intent openWith = new Intent(getContext(), com.fenlerel.libfilemng.OpenWithActivity.class);
            openWith.putExtra("EXTRA_URI", contextEntry.getUri()).putExtra("EXTRA_MIME", contextEntry.getMimeType());
            openWith.putExtra("EXTRA_PARENT", getUri2()).putExtra("EXTRA_NAME", contextEntry.getName());
            requireActivity().startActivityForResult(openWith, 8);
        } else if ((id == R.id.add_bookmark || id == R.id.delete_bookmark) && !PremiumFeatures.isAllowed(getActivity(), PremiumFeatures.BOOKMARKS)) {
            return true;
        } else if (id == R.id.add_bookmark) {
            BookmarkManager.addFavorites(null, null, Toast.makeText(BaseApplication.get(), "", Toast.LENGTH_SHORT), targets);
        } else if (id == R.id.delete_bookmark) {
            new FavoriteRemoveTask(targets, Toast.makeText(BaseApplication.get(), "", Toast.LENGTH_SHORT), null).start();
        } else if (id == R.id.open_containing_folder && contextEntry != null) {
            openContainingFolder(contextEntry, null);
        } else {
            return false;
        }
        return true;
    }

    public void updateNewFileMenu(Menu menu, boolean enabled) {
        setMenuItemVisible(menu, R.id.menu_create_new_file, enabled && !isSelectionActive());
    }

    /** Connects an outside menu (the chooser's) to this listing. */
    public void attachMenu(Menu menu) {
        inflateMenu(menu);
    }

    /** Counts a toolbar or selection-bar action for this listing. */
    public void logMenuAction(int itemId, boolean fromToolbar, boolean fromBottomSheet) {
        String name;
        try {
            name = getResources().getResourceEntryName(itemId);
        } catch (Exception e) {
            name = Integer.toString(itemId);
        }
        Debug.log("menu action " + name + (fromToolbar ? " toolbar" : "") + (fromBottomSheet ? " sheet" : "") + " in " + getClass().getSimpleName());
    }

    public void onMenuItemClicked(int itemId, boolean fromToolbar, boolean fromBottomSheet) {
        logMenuAction(itemId, fromToolbar, fromBottomSheet);
    }

    // ---------------------------------------------------------------------------------------------
    // Actions

    public void createNewFolder() {
        FileManagerUtils.newTransactionDialog(R.id.menu_new_folder, null, getLocations(), null, null).showInFragment(this);
    }

    public void createNewFile() {
        FileManagerUtils.newTransactionDialog(R.id.menu_create_new_file, null, getLocations(), null, null).showInFragment(this);
    }

    @Override
    public void onNameEntered(Bundle args, NameDialogFragment.NameDlgType type, String name) {
        if (name == null)
            return;
        try {
            if (type == NameDialogFragment.NameDlgType.NewFolder) {
                createFolder(name);   // each createFolder reloads once its folder is made
            } else if (type == NameDialogFragment.NameDlgType.NewFile) {
                createFile(name);
            } else if (type == NameDialogFragment.NameDlgType.Rename) {
                FileEntry target = contextEntry;
                if (target == null)
                    return;
                new RenameOp(this, target, name).start2((PendingOpActivity) requireActivity());
            } else if (type == NameDialogFragment.NameDlgType.NewZip) {
                FileEntry[] targets = getTargetEntries(contextEntry);
                new PrivoViaManager.CompressOp(targets, getUri2(), name).start2((PendingOpActivity) requireActivity());
                clearSelection();
            }
        } catch (Throwable t) {
            Toast.makeText(BaseApplication.get(), t.getMessage() != null ? t.getMessage() : t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void copyEntries(FileEntry[] entries) {
        Uri[] uris = toUris(entries);
        container.getTaskManager().saveClipboard(false, R.plurals.number_copy_items, uris, getUri2(), false, hasDir(entries));
        clearSelection();
    }

    /** Puts the entry (or with null, the selection) on the clipboard for a move. */
    public void cutSelection(@Nullable FileEntry entry) {
        FileEntry[] entries = getTargetEntries(entry);
        container.getTaskManager().cutToClipboard(toUris(entries), getUri2(), hasDir(entries));
        clearSelection();
    }

    public void pasteHere(PasteArgs args) {
        if (args.targetFolder.uri == null)
            args.targetFolder.uri = getUri2();
        container.getTaskManager().pasteFromClipboard(args, this);
    }

    public void deleteEntries(FileEntry[] entries) {
        container.getTaskManager().deleteEntries(entries, getUri2(), true, this);
        clearSelection();
    }

    public void deleteSelectedEntries() {
        deleteEntries(getSelectedEntries());
    }

    /** Opens the folder chooser to move or copy the entry (or with null, the selection). */
    public void startMoveOrCopy(@Nullable FileEntry entry, ChooserMode mode) {
        FileEntry[] entries = getTargetEntries(entry);
        toBeProcessedUri = entry != null ? entry.getUri() : null;
        moveHasDir = hasDir(entries);
        pendingChooserMode = mode;
        pendingUris = toUris(entries);
        ChooserArgs args = new ChooserArgs();
        args.setChooserMode(mode);
        args.initialDir.uri = getUri2();
        args.isVault = isVaultMode;
        DirectoryChooserFragment.newInstance(args).showFromFragment(this);
    }

    /**
     * Moves the entry (or with null, the selection) into the vault: the vault login (storage
     * setup, unlock) runs first, then VaultMoveCallback checks the premium limits and pastes.
     */
    public void moveToVault(@Nullable FileEntry entry, @Nullable String analyticsSource, boolean cut) {
        FileEntry[] entries = getTargetEntries(entry);
        toBeProcessedUri = null; // a Move to may have left its entry here: the callback takes the one entry, else the selection
        VaultUtils.showLoginDialog(getLifecycleActivity(), new VaultMoveCallback(this, entries.length, hasDir(entries),
                entries.length == 1 ? entries[0] : null, analyticsSource, cut));
    }

    /**
     * After a vault paste into another folder: tells how many items were moved or copied there,
     * with an action that opens that folder at the first of them.
     */
    public void showVaultSnackbar(FileEntry entry, int count, PasteArgs args) {
        View root = getView();
        if (root == null)
            return;
        int message = args.isCut ? R.plurals.fc_vault_items_moved_to : R.plurals.fc_vault_items_copied_to;
        Snackbar bar = Snackbar.make(root, getResources().getQuantityString(message, count, count), Snackbar.LENGTH_LONG);
        final Uri folder = args.targetFolder.uri;
        if (folder != null)
            bar.setAction(R.string.open, v -> container.openLocation(folder, entry.getUri(), null));
        bar.show();
    }

    /** A listing shows vault behaviour when its folder (or the given uri) lies in the vault. */
    public void updateVaultMode(@Nullable Uri uri) {
        isVaultMode = VaultState.isVaultUri(uri != null ? uri : getUri2());
    }

    // ---------------------------------------------------------------------------------------------
    // Folder chooser results (SaveTarget)

    @Override
    public void setSaveEnabled(boolean set) {
        saveEnabled = set;
    }

    /** The folder chooser returned a folder: move, copy or extract the pending items there. */
    @Override
    public boolean onFolderSelected(Uri folder) {
        ChooserMode mode = pendingChooserMode;
        Uri[] uris = pendingUris;
        pendingChooserMode = null;
        pendingUris = null;
        if (mode == null || uris == null || uris.length == 0)
            return false;
        // Into the vault only within a free user's limit, as VaultMoveCallback checks; a refusal shows the premium screen.
        if (VaultState.isVaultUri(folder) && VaultUtils.canMoveFilesToVault(getLifecycleActivity(), uris.length, moveHasDir, folder)) {
            cancel();
            return true;
        }
        PrivoViaManager manager = container.getTaskManager();
        if (mode == ChooserMode.Move) {
            if (!folder.equals(getUri2()))
                manager.cutToFolder(uris, getUri2(), folder, this, moveHasDir);
        } else if (mode == ChooserMode.CopyTo || mode == ChooserMode.Unzip) {
            // Extract copies the picked entries of the archive out of it, like the old extractMultiple.
            manager.saveClipboard(false, R.plurals.number_copy_items, uris, getUri2(), true, moveHasDir);
            PasteArgs args = new PasteArgs();
            args.targetFolder.uri = folder;
            manager.pasteFromClipboard(args, this);
        } else {
            return false;
        }
        clearSelection();
        return true;
    }

    @Override
    public void cancelPick() {
        pendingChooserMode = null;
        pendingUris = null;
        toBeProcessedUri = null;
    }

    /** Save-as into this listing; only listings that take files (the vault) accept it. */
    @Override
    public boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName) {
        Debug.check(false);
        return false;
    }

    @Override
    public boolean saveEntries(FileEntry[] entries) {
        Debug.check(false);
        return false;
    }

    @Override
    public void onOpCompleted(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List<FileEntry> entries, @Nullable PasteArgs args) {
        delegate.onTaskFinished(type, result, entries, args);
        if (result == PrivoViaManager.OpResult.Success)
            clearSelection();
        refreshContent(true);
    }

    public List<Uri> selectedUriList() {
        List<Uri> list = new ArrayList<>();
        for (FileEntry e : selection.selectedEntries.values())
            list.add(e.getUri());
        return list;
    }

    public static Uri[] toUris(FileEntry[] entries) {
        Uri[] uris = new Uri[entries.length];
        for (int i = 0; i < entries.length; i++)
            uris[i] = entries[i].getUri();
        return uris;
    }

    public static boolean hasDir(FileEntry[] entries) {
        for (FileEntry e : entries)
            if (e.isRoot())
                return true;
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Keys, back and up

    @Override
    public boolean onBackPressed() {
        if (delegate.handleBackPress())
            return true;
        if (isSelectionActive()) {
            clearSelection();
            return true;
        }
        if (searching) {
            toggleSearch();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && isSelectionActive() && !isReadOnly()) {
            deleteSelectedEntries();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_A && event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_UP) {
            setSelectAllEnabled(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean canGoUp() {
        return delegate.canGoUp() || !isRootLevel();
    }

    // ---------------------------------------------------------------------------------------------
    // Shared builders

    /** The popup opens below its anchor when the anchor sits in the upper half of the screen. */
    public static int getPopupGravity(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        return (loc[1] < screenHeight / 2 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.END;
    }

    /**
     * A drop-down with the menu's visible items. With a null menu the menuRes is inflated and the
     * listener fills or trims it first (populateMenu); a menu given is shown as it is (the selection
     * bar's overflow, already kept to what the bar hides). The listener gets the chosen item.
     */
    public static DropDownPopup createPopupMenu(Activity activity, int menuRes, @Nullable Menu menu, View anchor, final MenuActionListener listener) {
        if (menu == null) {
            menu = new MenuBuilder(activity);
            if (menuRes != 0)
                new MenuInflater(activity).inflate(menuRes, menu);
            if (listener != null)
                listener.populateMenu(menu, 0);
        }
        final DropDownPopup popup = new DropDownPopup(anchor, anchor.getRootView(), false);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.dir_popup_menu_item, list, false);
            row.setText(item.getTitle());
            row.setChecked(item.isChecked());
            if (!item.isCheckable())
                row.setCheckMarkDrawable(null);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null)
                    listener.onMenuItemAction(item, v);
            });
            list.addView(row);
        }
        popup.setContentView(list);
        return popup;
    }

    public static MenuBottomSheetDialog createMenuBottomSheet(Activity activity, int menuRes, @Nullable Menu menu, @Nullable ContextMenuHandler handler,
                                                             @Nullable FileEntry entry, MenuHost.MenuActionListener listener, int selectedCount) {
        if (menu == null) {
            menu = new MenuBuilder(activity);
            if (menuRes != 0)
                new MenuInflater(activity).inflate(menuRes, menu);
        }
        MenuBottomSheetDialog sheet = new MenuBottomSheetDialog(handler, listener, entry, selectedCount);
        sheet.menu = menu;
        return sheet;
    }

    public static TransactionDialogFragment createTransactionDialog(FileEntry entry, int menuId) {
        return FileManagerUtils.newTransactionDialog(menuId, entry, null, null, null);
    }

    public static TransactionDialogFragment createPropertiesDialog(FileEntry entry, int menuId, @Nullable Uri location,
                                                                   @Nullable String initialName, @Nullable List<Uri> uris) {
        List<LocationInfo> locations = location != null ? UriOps.getLocationInfo2(location) : null;
        return FileManagerUtils.newTransactionDialog(menuId, entry, locations, initialName, uris);
    }

    /** Renames one entry on a pool thread and reloads the listing at its new uri. */
    public static class RenameOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 3745841142875140927L;
        public final transient DirFragment fragment;
        public final transient FileEntry target;
        public final String newName;

        public RenameOp(DirFragment fragment, FileEntry target, String newName) {
            this.fragment = fragment;
            this.target = target;
            this.newName = newName;
            this.folder.uri = fragment.getUri2();
            this.entries = new FileEntry[]{target};
        }

        @Override
        public void execute(PendingOpActivity activity) {
            final Uri oldUri = target.getUri();
            new Thread(() -> {
                Throwable error = null;
                try {
                    target.rename(newName);
                } catch (Throwable t) {
                    error = t;
                }
                final Throwable result = error;
                BaseApplication.mainHandler.post(() -> {
                    if (result != null) {
                        Toast.makeText(BaseApplication.get(), result.getMessage() != null ? result.getMessage() : result.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    fragment.reloadAt(oldUri, target.getUri());
                });
            }, "rename").start();
        }
    }
}
