/*
 * Builds and shows a view-options ribbon popup for a directory fragment, with sections for view
 * mode, sort field and direction, a show-only file filter, and whether choices apply to this
 * folder only. The constructor decides which sections appear from the fragment's uri scheme,
 * arguments and container. show snapshots the starting state and opens a RecyclerView with one row
 * per section, each row holding a nested SectionAdapter. Item clicks change the fragment at once,
 * and onDismiss persists them globally or per folder, logs an analytics event when anything
 * changed, and releases the fragment's sortPopup reference.
 */
package app.ribbon.viewoptions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.login.AccountChangedDialogListener;

import app.core2.BaseApplication;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import net.ixrino.NetworkUtils;
import app.backup.DirActionModeController;
import app.backup.FileOps;
import app.backup.ThemeHelper;
import app.vault.crypto.VaultState;
import app.files.Locations;
import prefs.sync.PrefsHelper;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own dismiss listener, so all persistence and logging run in onDismiss whichever way
 * the popup closes.
 */
public class ViewOptionsPopup implements PopupWindow.OnDismissListener {

    /**
     * Order matters: loadFilter reads a saved index into this list, and refreshSelection maps
     * the show-only filters to positions 0 to 4 in the same order as the show-only section's
     * items.
     */
    public static final List<FileExtFilter> filters =
            Collections.unmodifiableList(Arrays.asList(new FileExtFilter[]{AllFilesFilter.INSTANCE,
                new DocumentsFilter(), new VideoFilesFilter(),
                new AudioFilesFilter(), new ImageFilesFilter()}));

    /**
     * Must be set before any dismiss that logs an event, because getShowOnlyParam calls
     * Objects.requireNonNull on it and throws NullPointerException when it is null.
     */
    public static Marker marker;

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Opaque ARGB colour for the selected item's label, icon and arrow: 0xFF2196F3 when nightMode
     * is true, 0xFFFFCA28 otherwise.
     */
    public final int accentColor;
    public final View anchorView;
    public final int rippleRes;
    /**
     * Fixed in the constructor; RibbonAdapter shows one row per entry in this order and looks
     * sections up by row position.
     */
    public final List<MenuSection> sections;
    public final DirFragment fragment;
    public final boolean nightMode;

    public PopupWindow popupWindow;
    public RibbonAdapter ribbonAdapter;
    /**
     * Snapshot taken in show; onDismiss compares the fragment's state against it to decide whether
     * to log.
     */
    public ViewState initialState;
    /**
     * Checkbox of the folder-only row, set by initViews; stays null when that section is not
     * built, which makes onDismiss skip saving and report global as false.
     */
    public AppCompatCheckBox thisFolderCheckBox;

    /**
     * Lets the account listener close this popup through the DialogInterface API; cancel and
     * dismiss both dismiss the window once show has created it.
     */
    @NonNull
    public final DialogInterface dialogInterface = new DialogInterface() {
        @Override
        public void cancel() {
            dismiss();
        }

        @Override
        public void dismiss() {
            if (popupWindow != null)
                popupWindow.dismiss();
        }
    };

    // view mode
    // sort mode and order
    // show only filter
    // force to location / untoched

    public ViewOptionsPopup(DirFragment fragment, View anchorView) {
        context = fragment.getContext();
        nightMode = ThemeHelper.isLightTheme(context);
        accentColor = nightMode ? 0xFF2196F3 : 0xFFFFCA28;
        inflater = LayoutInflater.from(context);
        this.anchorView = anchorView;
        this.fragment = fragment;

        // Before Lollipop no ripple is looked up, and -1 keeps initViews from setting any ripple
        // background, since it checks for a value above zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rippleRes = NetworkUtils.getThemeResourceId(context.getTheme(),
                    android.R.attr.selectableItemBackgroundBorderless);
        } else {
            rippleRes = -1;
        }

        // Sections are added in display order: view mode, sort, show only, folder only; only sort
        // is unconditional.
        ArrayList<MenuSection> sections = new ArrayList<>();

        // The view-mode section needs a container that supports view modes and no
        // disable-view-change argument set to true.
        if (fragment.container.supportsViewModes() &&
            !fragment.getArguments().getBoolean("disable-view-change", false)) {
            sections.add(
                new MenuSection(
                        RibbonAdapter.VIEW_MODE_SIG,
                        R.string.view_mode,
                        new MenuItem2(
                                R.drawable.ic_list_view_grey,
                                R.string.list_menu,
                                false,
                                DirViewMode.List),
                        new MenuItem2(
                                R.drawable.ic_grid_view_grey,
                                R.string.grid,
                                false,
                                DirViewMode.Grid)));
        }

        // Sort items are checkable; each starts with checked taken from isReversed on its DirSort,
        // and checked is the direction passed to applySort.
        sections.add(
            new MenuSection(
                    RibbonAdapter.SORT_MODE_AND_ORDER_SIG,
                    R.string.sortBy_menu,
                    new MenuItem2(
                            R.drawable.ic_sort_name,
                            R.string.sortBy_name,
                            true,
                            DirSort.Name),
                    new MenuItem2(
                            R.drawable.ic_filter_size,
                            R.string.sortBy_size,
                            true,
                            DirSort.Size),
                    new MenuItem2(
                            R.drawable.ic_sort_file_type,
                            R.string.sortBy_type,
                            true,
                            DirSort.Type),
                    new MenuItem2(
                            R.drawable.ic_calendar,
                            R.string.pdf_menu_insert_date,
                            true,
                            DirSort.Modified)));

        // The scheme is read from the uri returned by FileOps.unwrapDeepSearchUri, and both scheme
        // checks below use it.
        Uri wrapped = FileOps.unwrapDeepSearchUri(fragment.getUri2());
        String scheme = wrapped.getScheme();

        // Show-only is left out for lib uris, when fileEnableFilter, backup_config_dir_peek_mode
        // or category_folders_tab_dir_open is present, or when viewOptionsDisableFltRibbon is
        // true.
        if (!scheme.equals("lib") &&
                !fragment.getArguments().containsKey("fileEnableFilter") &&
                !fragment.getArguments().getBoolean("viewOptionsDisableFltRibbon", false) &&
                !fragment.getArguments().containsKey("backup_config_dir_peek_mode") &&
                !fragment.getArguments().containsKey("category_folders_tab_dir_open")) {
            sections.add(
                new MenuSection(
                        RibbonAdapter.SHOW_ONLY_SIG,
                        R.string.show_only,
                        new MenuItem2(
                                R.drawable.ic_document,
                                R.string.all_types,
                                false,
                                AllFilesFilter.INSTANCE),
                        new MenuItem2(
                                R.drawable.ic_filter_document,
                                R.string.analyzer_catname_documents,
                                false,
                                new DocumentsFilter()),
                        new MenuItem2(
                                R.drawable.ic_video_colored,
                                R.string.analyzer_catname_videos,
                                false,
                                new VideoFilesFilter()),
                        new MenuItem2(
                                R.drawable.ic_music_colored,
                                R.string.analyzer_catname_music,
                                false,
                                new AudioFilesFilter()),
                        new MenuItem2(
                                R.drawable.ic_photo_colored,
                                R.string.analyzer_catname_pictures,
                                false,
                                new ImageFilesFilter())));
        }

        // The folder-only row is offered only outside the srf, bookmarks, trash and lib schemes,
        // outside category folder and analyzer2 views, and when the container is not a special
        // folder; without it no per-folder choice can be made.
        if (!"srf".equals(scheme) &&
            !"bookmarks".equals(scheme) &&
            !"trash".equals(scheme) &&
            !"lib".equals(scheme) &&
            !fragment.getArgumentsOrEmpty()
                    .getBoolean("category_folders_tab_dir_open", false) &&
            !fragment.getArgumentsOrEmpty()
                    .getBoolean("analyzer2", false) &&
            !fragment.container.isSpecialFolder()) {
            sections.add(
                new MenuSection(
                        RibbonAdapter.FOLDER_ONLY_SIG,
                        R.string.apply_to_ribbon_v2,
                        new ThisFolderOnlyItem(R.string.this_folder_only_checkbox)));
        }

        // Wrapped unmodifiable so the adapters can index sections by position without the list
        // changing.
        this.sections = Collections.unmodifiableList(sections);

        // Built with the fragment and a callback that dismisses a given DialogInterface; onDismiss
        // later hands it dialogInterface, whose dismiss closes this popup.
        accountListener = new AccountChangedDialogListener(fragment, DialogInterface::dismiss);
    }

    /**
     * Opens the ribbon under the anchor view. The state it opens with is kept for onDismiss, and
     * the fragment holds the popup as sortPopup until it is dismissed.
     */
    public void show() {
        // The last value records whether this folder's uri was already in optionsAppliedUris, that
        // is, had folder-only options when the popup opened.
        initialState = new ViewState(fragment.getCurrentViewMode(), fragment.sortOrder, fragment.visibilityFilter,
                DirActionModeController.optionsAppliedUris.contains(fragment.getUri2()));

        // A vertical RecyclerView holds one row per section; each row's nested list is set up by
        // RibbonAdapter.bindItem.
        RecyclerView ribbon = new RecyclerView(context);
        ribbon.setLayoutManager(new LinearLayoutManager(context));
        ribbonAdapter = new RibbonAdapter();
        ribbon.setAdapter(ribbonAdapter);

        // The last argument makes the window focusable, so it takes input while shown.
        popupWindow = new PopupWindow(ribbon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // nightMode is true for the light theme
        popupWindow.setBackgroundDrawable(new ColorDrawable(nightMode ? Color.WHITE : 0xFF212121));
        popupWindow.setOutsideTouchable(true);
        // Every way the window closes then runs onDismiss, which persists choices and clears the
        // sortPopup reference set on the next line.
        popupWindow.setOnDismissListener(this);
        fragment.sortPopup = this;
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * True for the odd ordinals 1, 3, 5 and 7; MenuItem2 and setSelected use it as a sort item's
     * default checked state, so a constant with ordinal 2 starts unchecked and one with ordinal 3
     * starts checked.
     */
    public static boolean isReversed(DirSort sort) {
        int ordinal = sort.ordinal();
        return ordinal == 1 || ordinal == 3 || ordinal == 5 || ordinal == 7;
    }

    // the prefs hold an index into filters, -1 when nothing is saved
    public static FileExtFilter loadFilter(PrefsHelper prefs, String key, @Nullable FileExtFilter defaultFilter) {
        // Example: a saved 2 returns VideoFilesFilter, a missing key returns defaultFilter, and an
        // out-of-range 7 fails Debug.check and also falls back to defaultFilter.
        int index = prefs.getInt2(key, -1);
        if (index == -1) {
            return defaultFilter;
        }
        if (Debug.check(index >= 0 && index < filters.size())) {
            return filters.get(index);
        }
        return defaultFilter;
    }

    @Override
    public void onDismiss() {
        // Choices are only written when the folder-only row exists and its checkbox is enabled;
        // setSelected enables it whenever the selection changes.
        if (thisFolderCheckBox != null &&
            thisFolderCheckBox.isEnabled()) {
            boolean thisFolderOnly = thisFolderCheckBox.isChecked();
            Uri uri2 = fragment.getUri2();

            // Unchecked means the options become global: every folder-only uri is forgotten, the
            // folder's preferences are cleared, and an applied-once flag is stored.
            if (!thisFolderOnly) {
                DirActionModeController.optionsAppliedUris.clear();

                PrefsHelper prefs = DirActionModeController.getPrefsFor(uri2);
                String prefsName = prefs.prefix;
                // With a prefs name the whole named store is cleared at once through PrefsUtil.
                if (prefsName != null) {
                    PrefsUtil.clearPrefs(prefsName);
                } else if (prefsName == null) {
                    // shared prefs: drop every key that is not a per-folder one
                    SharedPreferences preferences = PrefsHelper.globalPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (String key : preferences.getAll().keySet()) {
                        if (!key.contains("___")) {
                            editor.remove(key);
                        }
                    }
                    editor.apply();
                } else {
                    String prefix = prefs.prefix + "___";
                    SharedPreferences preferences = PrefsHelper.globalPrefs();
                    SharedPreferences.Editor editor = preferences.edit();
                    for (String key : preferences.getAll().keySet()) {
                        if (key.startsWith(prefix)) {
                            editor.remove(key);
                        }
                    }
                    editor.apply();
                }

                PrefsHelper globalPrefs = DirActionModeController.globalPrefs;
                // Vault uris keep their own applied-once key, so applying globally inside a vault
                // sets a different flag from ordinary folders.
                String appliedOnceKey = VaultState.isVaultUri(uri2) ?
                        "global_vault_view_options_applied_once" :
                        "global_view_options_applied_once";
                // Without a prefs name, the flag goes into the shared preferences under the key
                // built by prefixedKey.
                String globalPrefsName = globalPrefs.prefix;
                if (globalPrefsName != null) {
                    PrefsUtil.putBoolean2(globalPrefsName, appliedOnceKey, true);
                } else {
                    String fullKey = globalPrefs.prefixedKey(appliedOnceKey);
                    PrefsUtil.putBoolean3(PrefsHelper.globalPrefs(), fullKey, true);
                }
            } else {
                // Checked keeps this folder's options separate by remembering its uri.
                DirActionModeController.optionsAppliedUris.add(fragment.getUri2());
            }

            // Both branches then save view mode and sort, and pass the visibility filter on when a
            // listener is set; that listener must be a DirActionModeController or the cast throws
            // ClassCastException.
            fragment.saveViewMode(fragment.viewMode);
            fragment.saveSortPreference();

            if (fragment.viewModeListener != null) {
                ((DirActionModeController) fragment.viewModeListener).setFilter(fragment.visibilityFilter);
            }
        }

        // Guards against a dismiss without a prior show, which would leave initialState null.
        if (Debug.check(initialState != null)) {
            DirViewMode currentMode = fragment.getCurrentViewMode();
            DirSort sortOrder = fragment.sortOrder;
            FileExtFilter visibilityFilter = fragment.visibilityFilter;
            // Global is reported only when a folder-only checkbox exists and is unchecked; with no
            // such row it is false.
            boolean isGlobal = thisFolderCheckBox != null && !thisFolderCheckBox.isChecked();

            // An event is sent only when at least one of view mode, sort or filter differs from
            // the snapshot; filters are compared with equalFilters rather than by reference, since
            // the show-only items hold their own filter instances.
            if (initialState.viewMode != currentMode ||
                initialState.sort != sortOrder ||
                !FileExtFilter.equalFilters(initialState.filter, visibilityFilter)) {
                // Each of vm, s and filter is null when its part is unchanged, so a *_changed
                // param is true only for what changed; for example moving sort from Name to Size
                // sends sort Size, sort_changed true and view_mode_changed false.
                DirViewMode vm = initialState.viewMode != currentMode ? currentMode : null;
                DirSort s = initialState.sort != sortOrder ? sortOrder : null;
                FileExtFilter filter = !FileExtFilter.equalFilters(initialState.filter, visibilityFilter) ?
                        visibilityFilter : null;

                FirebaseEvent event = Analytics.newEvent("view_options");

                event.putParam("view_mode", currentMode.name());
                event.putParam("view_mode_changed", vm != null);
                event.putParam("sort", sortOrder.name());
                event.putParam("sort_changed", s != null);
                event.putParam("show_only", getShowOnlyParam(visibilityFilter));
                event.putParam("show_only_changed", filter != null);
                event.putParam("global", isGlobal);

                // Location is picked in priority order from the unwrapped uri: special folder
                // name, then the public DCIM, Movies or Pictures directory, then Downloads and its
                // subfolders; any other folder sends no location param.
                Uri uri = FileOps.unwrapDeepSearchUri(fragment.getUri2());
                String specialFolder = DirActionModeController.getSpecialFolderName(uri);
                String path = null;

                // Matching needs exact equality with the file uri of the public directory, so a
                // subfolder of DCIM gets no path here.
                if (uri.equals(Uri.fromFile(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)))) {
                    path = "Dcim";
                } else if (uri.equals(Uri.fromFile(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)))) {
                    path = "Movies";
                } else if (uri.equals(Uri.fromFile(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)))) {
                    path = "Pictures";
                }

                if (specialFolder != null) {
                    event.putParam("location", specialFolder);
                } else if (path != null) {
                    event.putParam("location", path);
                } else {
                    Uri downloads = Locations.getDownloadsUri();

                    // Downloads itself logs Downloads; when isSameOrChildOf(downloads, uri) holds
                    // instead, a uri whose nav parent equals downloads logs DownloadsDir and a
                    // deeper one DownloadsDeepDir.
                    if (Locations.isSameUri(uri, downloads)) {
                        event.putParam("location", "Downloads");
                    } else if (Locations.isSameOrChildOf(downloads, uri)) {
                        if (FileOps.getNavParent(uri).equals(downloads)) {
                            event.putParam("location", "DownloadsDir");
                        } else {
                            event.putParam("location", "DownloadsDeepDir");
                        }
                    }
                }

                event.sendAsExperiment();
            }
        }

        // The fragment's reference is dropped only while it still points at this popup, so one
        // registered by a later show is kept.
        if (Debug.check(fragment.sortPopup == this)) {
            fragment.sortPopup = null;
        }

        // The account listener is told last, with dialogInterface standing for this popup.
        accountListener.onDismiss(dialogInterface);
    }

    /**
     * Maps the filter to a LibraryType name by its class, testing audio, video, image and
     * documents in turn; AllFilesFilter, null or any other filter gives all. Example: a
     * VideoFilesFilter logs video.
     */
    private static String getShowOnlyParam(FileExtFilter filter) {
        Objects.requireNonNull(marker);

        LibraryType type;

        if (filter instanceof AudioFilesFilter)
            type = LibraryType.audio;
        else if (filter instanceof VideoFilesFilter)
            type = LibraryType.video;
        else if (filter instanceof ImageFilesFilter)
            type = LibraryType.image;
        else if (filter instanceof DocumentsFilter)
            type = LibraryType.document;
        else
            type = null;

        if (type != null) {
            return type.name();
        }

        return "all";
    }

    /**
     * Immutable snapshot of the fragment's options taken by show.
     */
    public static class ViewState {
        public final DirViewMode viewMode;
        public final DirSort sort;
        public final FileExtFilter filter;
        /**
         * Whether the folder's uri was in optionsAppliedUris when the popup opened.
         */
        public final boolean flag;

        public ViewState(DirViewMode viewMode, DirSort sort,
                         FileExtFilter filter, boolean flag) {
            this.viewMode = viewMode;
            this.sort = sort;
            this.filter = filter;
            this.flag = flag;
        }
    }

    /**
     * Type of the static marker field that getShowOnlyParam requires to be non-null.
     */
    public interface Marker {
    }

    /**
     * id is one of the RibbonAdapter section constants and drives the switches in onItemClick and
     * refreshSelection; the item list is fixed at construction.
     */
    public static class MenuSection {
        public final int id;
        public final int titleRes;
        public final List<MenuItem2> items;

        public MenuSection(int id, int titleRes, MenuItem2... menuItems) {
            this.id = id;
            this.titleRes = titleRes;
            items = Collections.unmodifiableList(Arrays.asList(menuItems));
        }
    }

    /**
     * value holds the DirViewMode, DirSort or FileExtFilter the item applies, or null for the
     * folder-only item; checkable items show a direction arrow, and checked is their mutable
     * reversed state.
     */
    public static class MenuItem2 {
        public final int iconRes;
        public final int labelRes;
        public final boolean checkable;
        public final Object value;
        public boolean checked;

        public MenuItem2(int iconRes, int labelRes, boolean checkable, Object value) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.checkable = checkable;
            this.value = value;

            // Sort items start with the default direction from isReversed, and setSelected
            // restores that default when the item loses selection.
            if (value instanceof DirSort) {
                checked = isReversed((DirSort) value);
            }
        }
    }

    /**
     * Has no icon, is not checkable and carries no value; its section has no case in onItemClick's
     * switch, and SectionAdapter gives it a separate checkbox layout.
     */
    public static class ThisFolderOnlyItem extends MenuItem2 {
        public ThisFolderOnlyItem(int labelRes) {
            super(0, labelRes, false, null);
        }
    }

    /**
     * Fixed-count adapter whose view type is the layout resource itself, so onCreateViewHolder
     * inflates viewType directly; subclasses find views in initViews and fill them in bindItem.
     * Subclasses that take clicks must override onItemClick, since the base one fails a Debug
     * assertion.
     */
    public abstract class SectionBaseAdapter extends RecyclerView.Adapter {
        public final int layoutRes;
        public final int itemCount;

        public SectionBaseAdapter(int layoutRes, int itemCount) {
            this.layoutRes = layoutRes;
            this.itemCount = itemCount;
        }

        public void onItemClick(int position) {
            Debug.assertFailed();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return layoutRes;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
            bindItem((ViewOptionsPopup.ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(viewType, parent, false);
            // The holder keeps this adapter so its click is routed back to onItemClick.
            ItemViewHolder holder = new ItemViewHolder(view, this);
            initViews(holder);
            return holder;
        }

        public abstract void bindItem(ViewOptionsPopup.ItemViewHolder holder, int position);

        public abstract void initViews(ViewOptionsPopup.ItemViewHolder holder);
    }

    /**
     * Holds whichever views initViews found; fields whose views are absent from the inflated
     * layout stay null. SectionAdapter.bindItem attaches it as the row's click listener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final ViewOptionsPopup.SectionBaseAdapter adapter;
        public TextView label;
        public ImageViewThemed icon;
        public ImageViewThemed arrow;
        public androidx.appcompat.widget.AppCompatCheckBox checkBox;
        public RecyclerView recycler;

        public ItemViewHolder(View itemView, ViewOptionsPopup.SectionBaseAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // A click on a holder that is no longer bound gets NO_POSITION (-1) and is ignored.
            int position = getAdapterPosition();

            if (Debug.checkSilently(position < 0))
                return;

            // The adapter handles the click before the checkbox toggles, so onItemClick sees the
            // checkbox state from before this click.
            adapter.onItemClick(position);

            if (checkBox != null && checkBox.isEnabled())
                checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Shows one section's items in a flexbox list, keeps the single selected position in
     * selectedIndex (-1 for none) and applies clicks to the fragment.
     */
    public class SectionAdapter extends SectionBaseAdapter {
        public final ViewOptionsPopup.MenuSection section;
        public int selectedIndex = -1;
        /**
         * Default label colours taken from the first inflated label, used to restore unselected
         * items after the accent colour.
         */
        public ColorStateList textColors;

        public SectionAdapter(MenuSection menuSection) {
            super(R.layout.ribbon_item, menuSection.items.size());
            this.section = menuSection;
            // The selection is read from the fragment's current state, so a row rebuilt on rebind
            // reflects changes made by earlier clicks.
            refreshSelection();
        }

        @Override
        public void bindItem(ViewOptionsPopup.ItemViewHolder holder, int position) {
            ViewOptionsPopup.MenuItem2 item = section.items.get(position);

            holder.label.setText(item.labelRes);

            // The folder-only row shows only its label and checkbox, tinting the checkbox as
            // disabled while it is disabled, and skips icon and arrow handling since its layout
            // lacks them.
            if (item instanceof ThisFolderOnlyItem) {
                holder.label.setTextColor(textColors);
                if (!holder.checkBox.isEnabled())
                    VaultLoginFullScreenDialog.tintCheckBox(false, context, holder.checkBox);
                holder.itemView.setOnClickListener(holder);
                return;
            }

            // The arrow shows the direction only on the selected sort item; other sort items keep
            // its space with INVISIBLE, while non-sort items drop it with GONE.
            if (item.checkable) {
                int icon = item.checked ? R.drawable.ic_arrow_drop_down :
                        R.drawable.ic_arrow_drop_up_black_24dp;
                holder.arrow.setImageResource(icon);
                if (position == selectedIndex)
                    holder.arrow.setVisibility(View.VISIBLE);
                else
                    holder.arrow.setVisibility(View.INVISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }

            holder.icon.setImageResource(item.iconRes);

            // The selected item is drawn in accentColor; others go back to textColors, the icon's
            // own themed filter and an unfiltered arrow.
            if (position == selectedIndex) {
                holder.label.setTextColor(accentColor);
                holder.icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                holder.arrow.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.label.setTextColor(textColors);
                holder.icon.updateColorFilter();
                holder.arrow.clearColorFilter();
            }

            holder.itemView.setOnClickListener(holder);
        }

        @Override
        public void initViews(ViewOptionsPopup.ItemViewHolder holder) {
            holder.label = holder.itemView.findViewById(R.id.ribbon_item_label);
            if (textColors == null)
                textColors = holder.label.getTextColors();
            holder.icon = holder.itemView.findViewById(R.id.ribbon_item_icon);
            holder.arrow = holder.itemView.findViewById(R.id.ribbon_item_arrow);
            holder.checkBox = holder.itemView.findViewById(R.id.ribbon_checkbox);
            // findViewById yields null for layouts without ribbon_checkbox, so only a holder
            // that has the checkbox sets thisFolderCheckBox.
            if (holder.checkBox != null)
                thisFolderCheckBox = holder.checkBox;
            // Ripple backgrounds go only on ordinary item rows and only when a ripple resource was
            // found.
            if (rippleRes > 0 && holder.checkBox == null) {
                holder.itemView.findViewById(R.id.ribbon_item_ripple_box).
                        setBackgroundResource(rippleRes);
            }
        }

        @Override
        public void onItemClick(int position) {
            ViewOptionsPopup.MenuItem2 item = section.items.get(position);

            // Read before the holder toggles the checkbox, so it reflects the state before this
            // click.
            boolean thisFolderOnly = thisFolderCheckBox != null && thisFolderCheckBox.isChecked();

            // Each branch first calls addUriIf with thisFolderOnly and the folder uri, then
            // applies the choice to the fragment; the folder-only section has no case and changes
            // nothing here.
            switch (section.id) {
                case RibbonAdapter.VIEW_MODE_SIG:
                    DirActionModeController.addUriIf(thisFolderOnly, fragment.getUri2());
                    fragment.setViewMode((DirViewMode) item.value);
                    break;

                case RibbonAdapter.SORT_MODE_AND_ORDER_SIG:
                    // Tapping the selected sort item flips its direction; tapping another keeps
                    // that item's default, and setSelected below resets the old one. Example: Name
                    // selected and unchecked, tap Name, checked becomes true and applySort(Name,
                    // true) runs.
                    if (selectedIndex == position) {
                        // toggle reversed
                        item.checked = !item.checked;
                        notifyItemChanged(selectedIndex);
                    }

                    DirActionModeController.addUriIf(thisFolderOnly, fragment.getUri2());
                    fragment.applySort((DirSort) item.value, item.checked);
                    break;

                case RibbonAdapter.SHOW_ONLY_SIG:
                    DirActionModeController.addUriIf(thisFolderOnly, fragment.getUri2());
                    // The filter is saved against the unwrapped folder uri before the fragment
                    // applies it.
                    DirActionModeController.saveShowOnlyFilter((FileExtFilter) item.value,
                            FileOps.unwrapDeepSearchUri(fragment.getUri2()));
                    fragment.setVisibilityFilter((FileExtFilter) item.value);
                    break;
            }

            // A tap on the folder-only row while its checkbox is disabled does not move the
            // selection.
            if (item instanceof ThisFolderOnlyItem &&
                    thisFolderCheckBox != null && !thisFolderCheckBox.isEnabled()) {
                return;
            }

            setSelected(position);
        }

        /**
         * Derives the selected position from the fragment: view mode by arrIndex, sort by the
         * ordinal of sortOrder with none for DirSort.Nothing, and show-only by filter class in the
         * items' order.
         */
        public void refreshSelection() {
            int index = 0;

            switch (section.id) {
                case RibbonAdapter.VIEW_MODE_SIG:
                    index = fragment.getCurrentViewMode().arrIndex;
                    break;

                case RibbonAdapter.SORT_MODE_AND_ORDER_SIG:
                    if (fragment.sortOrder == DirSort.Nothing) {
                        index = -1;
                    } else {
                        // The sort ordinal is used as the item position, and that item's checked
                        // is brought in line with fragment.sortReverse, redrawing it only when it
                        // differed.
                        index = fragment.sortOrder.ordinal();

                        if (fragment.sortReverse != section.items.get(index).checked) {
                            section.items.get(index).checked = fragment.sortReverse;
                            notifyItemChanged(index);
                        }
                    }
                    break;

                case RibbonAdapter.SHOW_ONLY_SIG:
                    FileExtFilter filter = fragment.visibilityFilter;

                    if (AllFilesFilter.isAllFilesFilter(filter))
                        index = 0;
                    else if (filter instanceof DocumentsFilter)
                        index = 1;
                    else if (filter instanceof VideoFilesFilter)
                        index = 2;
                    else if (filter instanceof AudioFilesFilter)
                        index = 3;
                    else if (filter instanceof ImageFilesFilter)
                        index = 4;
                    else {
                        // An unrecognised filter type leaves nothing selected and fails a Debug
                        // assertion.
                        index = -1;
                        Debug.assertFailed();
                    }

                    break;

                // Any other section, including folder-only, ends with index -1, so none of its
                // items starts selected.
                default:
                    if (section.id == RibbonAdapter.FOLDER_ONLY_SIG)
                        index = 1;
                    Debug.check(index != 0);
                    index = -1;
                    break;
            }

            setSelected(index);
        }

        /**
         * Ignores a repeat of the current index. Otherwise the old item, if any, gets its default
         * sort direction back and is redrawn, the new index is stored and its item redrawn, and
         * either step enables the folder-only checkbox and tints it enabled; passing -1 only
         * clears.
         */
        public final void setSelected(int index) {
            if (selectedIndex == index)
                return;

            if (selectedIndex >= 0) {
                // remove old selection
                ViewOptionsPopup.MenuItem2 item = section.items.get(selectedIndex);
                if (item.value instanceof DirSort) {
                    DirSort ds = (DirSort) item.value;
                    item.checked = isReversed(ds);
                }
                notifyItemChanged(selectedIndex);

                if (thisFolderCheckBox != null) {
                    thisFolderCheckBox.setEnabled(true);
                    VaultLoginFullScreenDialog.tintCheckBox(true, context, thisFolderCheckBox);
                }
            }

            selectedIndex = index;

            if (selectedIndex >= 0) {
                notifyItemChanged(selectedIndex);

                if (thisFolderCheckBox != null) {
                    thisFolderCheckBox.setEnabled(true);
                    VaultLoginFullScreenDialog.tintCheckBox(true, context, thisFolderCheckBox);
                }
            }
        }

        /**
         * Folder-only items use the layout holding ribbon_checkbox; onCreateViewHolder inflates
         * whichever layout id is returned here.
         */
        @Override
        public int getItemViewType(int position) {
            MenuItem2 item = section.items.get(position);
            return item instanceof ThisFolderOnlyItem ? R.layout.sort_this_folder_only_layout : layoutRes;
        }
    }

    /**
     * Outer adapter with one row per section, each holding a title label and a nested
     * RecyclerView; the constants identify sections through MenuSection.id.
     */
    public class RibbonAdapter extends SectionBaseAdapter {
        static final int VIEW_MODE_SIG = 1;
        static final int SORT_MODE_AND_ORDER_SIG = 2;
        static final int SHOW_ONLY_SIG = 3;
        static final int FOLDER_ONLY_SIG = 4;
        public SectionAdapter[] sectionAdapters;

        public RibbonAdapter() {
            super(R.layout.ribbon, sections.size());
            // Indexed by row position and filled as rows are bound.
            sectionAdapters = new SectionAdapter[sections.size()];
        }

        @Override
        public void bindItem(ViewOptionsPopup.ItemViewHolder holder, int position) {
            holder.label.setText(BaseApplication.get().getString(sections.get(position).titleRes));
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
            holder.recycler.setLayoutManager(layoutManager);
            layoutManager.onAttachedToWindow(holder.recycler);
            // A new SectionAdapter is built on every bind, so the row's selection is reread from
            // the fragment through refreshSelection.
            sectionAdapters[position] = new SectionAdapter(sections.get(position));
            holder.recycler.setAdapter(sectionAdapters[position]);
        }

        @Override
        public void initViews(ViewOptionsPopup.ItemViewHolder holder) {
            holder.label = holder.itemView.findViewById(R.id.ribbon_label);
            holder.recycler = holder.itemView.findViewById(R.id.ribbon_items);
            // Nested lists have no item animator, so notifyItemChanged redraws selection changes
            // without animation.
            holder.recycler.setItemAnimator(null);
        }
    }

    /**
     * Assigned at the end of the constructor and called at the end of onDismiss.
     */
    @NonNull
    public final AccountChangedDialogListener accountListener;
}
