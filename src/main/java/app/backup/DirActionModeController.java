/*
 * Works out and stores the per-location view options (view mode, file-type filter and sort) and
 * runs the selection action mode and the toolbar overflow split for a file browser activity.
 * setBrowserState resolves all three options when a browser attaches. It tries built-in
 * special-folder defaults, then per-uri preferences, then shared per-scheme keys, and pushes the
 * results into the browser. showMessage starts, refreshes or finishes the action mode from the
 * selection count, and the ActionMode callbacks then rebuild the menu and hand it to
 * updateOverflowMenu. updateOverflowMenu reads the action-button flags from actionMenu, which only
 * onCreateActionMode fills and onDestroyActionMode clears. The static optionsAppliedUris set is
 * shared by every instance and marks the uris whose options came from built-in defaults.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionBarPolicy;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import app.files.misc.FileMenuHandler;
import e.k.navigation.open.FileFilterHost;
import e.k.navigation.open.MenuHost;
import app.ribbon.viewoptions.ViewOptionsPopup;
import app.vault.crypto.VaultState;
import app.core2.BaseApplication;
import app.share.picker.CachedImageSpan;
import app.menu.CachedMenu;
import app.menu.MenuItemImpl2;
import app.tworows.menu.popup.MSTwoRowsPopupMenu;
import connect.login.ConnectConfig;
import app.files.Locations;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import prefs.sync.PrefsHelper;
import prefs.sync.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The suppression is needed because the class uses library-restricted androidx classes such as
 * MenuBuilder, MenuItemImpl, ActionBarPolicy and SupportMenuInflater.
 */
@SuppressLint("RestrictedApi")
public class DirActionModeController implements FileFilterHost, MenuHost, ActionMode.Callback {
    /**
     * Static and shared by all controllers. A uri in this set gets no saved filter from setFilter,
     * and saveShowOnlyFilter writes its filter under a key built from the full uri. This class
     * adds entries but never removes them.
     */
    public static Set<Uri> optionsAppliedUris = new HashSet<>();

    //saves filter and viewMode
    public static final PrefsHelper defaultPrefs = new PrefsHelper("com.fenlerel.office.DefaultViewPrefs");
    /**
     * getPrefsFor picks this store for vault uris, so vault locations keep options apart from
     * ordinary folders.
     */
    public static final PrefsHelper vaultPrefs = new PrefsHelper("vault_default_prefs");
    /**
     * This class only reads the two "applied once" flags in this store and never writes them.
     */
    public static final PrefsHelper globalPrefs = new PrefsHelper("global_view_options_pref");
    /**
     * Fixed, unmodifiable list of four filters, with the all-files filter first.
     */
    public final List<FileExtFilter> availableFilters = Collections.unmodifiableList(Arrays.asList(
        AllFilesFilter.INSTANCE, new ImageFilesFilter(), new AudioFilesFilter(), new VideoFilesFilter()));
    /**
     * A separate inflation of the selection menu that is never shown. updateOverflowMenu reads the
     * declared action-button flags from it, because the shown menu's items get setShowAsAction
     * changed.
     */
    public MenuBuilder actionMenu;
    @Nullable
    public FileFilterHost.FileFilterListener currentBrowser;

    /**
     * Holds the last count passed to showMessage. It is reset to 0 when the browser is cleared and
     * is passed to the menu bottom sheet.
     */
    public int selectedCount;
    /**
     * When null, onPrepareActionMode returns false and clicks in the action mode return false.
     */
    public MenuActionListener menuListener;

    /**
     * Holds either the custom title or the selection count as text, and is set before the action
     * mode is started or invalidated.
     */
    @NonNull
    public String actionTitle;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. showMessage uses it to
     * decide between starting a new mode and invalidating the current one.
     */
    public ActionMode actionMode;
    /**
     * When true, the next onDestroyActionMode skips onMenuClosed. It is consumed, that is set back
     * to false, on every destroy.
     */
    public boolean pendingDestroy;
    /**
     * Its listener fills the overflow popup when the bottom sheet is off, and it is passed to the
     * popup menu to handle clicks.
     */
    public FileMenuHandler menuHolder;
    public DirViewMode viewMode = DirViewMode.List;
    /**
     * Serves as the fallback filter for non-vault locations in setBrowserState. setFilter changes
     * it only for locations without applied options.
     */
    public FileExtFilter currentFilter = AllFilesFilter.INSTANCE;

    @NonNull
    public static ViewModeResolver viewModeResolver = new ViewModeResolver() {
        @Override
        public DirViewMode getViewMode(Uri uri) {
            // No mode is forced for any uri; LibraryViewModeResolver replaces this for the library.
            return null;
        }
    };

    /**
     * Set by updateOverflowMenu whenever an item is hidden, and it decides whether the overflow
     * button is visible.
     */
    public boolean hasHiddenItems;
    /**
     * Removed from the main handler while an action mode is open and posted again 500 ms after it
     * closes, but only when the legacy menu is enabled.
     */
    public Runnable pendingUpdate;
    /**
     * Becomes true once the action-button count reaches the limit, after which every later
     * eligible item is hidden.
     */
    public boolean actionButtonsFull;

    public FileBrowserActivity activity;

    /**
     * Read only for schemes in specialSchemes, under the keys scheme + "default_view_mode", scheme
     * + "default_sort" and scheme + "default_sort_reverse". This class never writes it.
     */
    @Deprecated
    public Map<String, Object> savedDefaults = new HashMap<>();
    /**
     * For these schemes, the view mode and sort come from savedDefaults instead of the
     * suffix-keyed preferences.
     */
    @Deprecated
    public static ArrayList<String> specialSchemes = new ArrayList<>(Arrays.asList("os_home", "templates", "mytemplates",
            "sampletemplates"));

    /**
     * Stays true until the first onPrepareActionMode of an action mode completes, so icon styling
     * is skipped on that first pass. onDestroyActionMode sets it back to true.
     */
    public boolean firstPrepare = true;

    /**
     * Returns a key name when the uri's navigation parent, as given by UriOps.getNavParent, is the
     * public DCIM, Movies or Pictures directory, checked in that order. Otherwise it returns null.
     * For example, a folder directly inside DCIM yields "DcimFolder", while a folder two levels
     * down yields null.
     */
    public static String getSpecialFolderName(@NonNull Uri uri) {
        // Entries inside rar archives return null before any directory lookup, so they never get
        // special-folder defaults.
        if ("rar".equals(uri.getScheme()))
            return null;

        Uri parent = UriOps.getNavParent(uri);
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimDir != null && Uri.fromFile(dcimDir).equals(parent)) {
            return "DcimFolder";
        } else {
            File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (moviesDir != null && Uri.fromFile(moviesDir).equals(parent)) {
                return "MoviesFolder";
            } else {
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                return picturesDir != null && Uri.fromFile(picturesDir).equals(parent) ? "PicturesFolder" : null;
            }
        }
    }

    /**
     * Builds the preference key suffix. Bookmarks, trash, lib and srf uris get "+" followed by the
     * whole uri, so each has its own keys. Vault uris share "+vault", and every other uri gets "",
     * so all ordinary folders share plain keys such as "default_view_mode".
     */
    @NonNull
    public static String getPrefKeySuffix(@NonNull Uri uri) {
        uri = UriOps.unwrapDeepSearchUri(uri);
        String scheme = uri.getScheme();
        if ("bookmarks".equals(scheme) || "trash".equals(scheme) || "lib".equals(scheme) || "srf".equals(scheme)) {
            return "+" + uri;
        }
        if (VaultState.isVaultUri(uri)) {
            return "+vault";
        }
        return "";
    }

    public static boolean isOptionsApplied(Uri uri) {
        return optionsAppliedUris.contains(uri);
    }

    /**
     * Returns true only when all of these hold: the global flag is unset, the uri has no stored
     * sort and no stored mode, its stored reverse flag is false, and it sits directly in one of
     * the special media folders. Callers then record the uri and use built-in defaults.
     */
    public static boolean needsGlobalDefaults(Uri uri) {
        if (globalPrefs.getBoolean2("global_view_options_applied_once", false)) {
            return false;
        }
        if (DirSort.loadDefaultSort(getPrefsFor(uri), uri, null) != null) {
            return false;
        }
        if (DirViewMode.loadModeForUri(getPrefsFor(uri), uri, null) != null) {
            return false;
        }
        // A stored reverse value of true counts as a user choice and turns off the built-in
        // defaults.
        if (DirSort.loadReverse(getPrefsFor(uri), uri, false) != false) {
            return false;
        }
        return getSpecialFolderName(uri) != null;
    }

    public static PrefsHelper getPrefsFor(Uri uri) {
        if (VaultState.isVaultUri(uri)) {
            return vaultPrefs;
        } else {
            return defaultPrefs;
        }
    }

    /**
     * Seeds the sort for screenshots and downloads and the grid mode for screenshots. This runs on
     * every construction while the global flag stays unset, and it also marks both uris as having
     * applied options.
     */
    public DirActionModeController(FileBrowserActivity activity) {
        this.activity = activity;
        this.menuHolder = new FileMenuHandler();
        this.pendingUpdate = new StatusBarColorRunnable(this);
        if (!globalPrefs.getBoolean2("global_view_options_applied_once", false)) {
            Uri screenshots = Locations.getScreenshotsUri();
            Uri downloads = Locations.getDownloadsUri();
            // Sorts screenshots by modified date with reverse on. The key is the bare uri string,
            // not a suffix key.
            DirSort.saveSort(defaultPrefs, screenshots.toString(), DirSort.Modified,
                    true);
            DirViewMode.saveToPreference(defaultPrefs, "default_view_mode" + screenshots,
                    DirViewMode.Grid);
            DirSort.saveSort(defaultPrefs, downloads.toString(), DirSort.Modified,
                    true);
            // Marking these uris makes setFilter leave them alone and makes saveShowOnlyFilter use
            // per-uri keys for them.
            optionsAppliedUris.add(screenshots);
            optionsAppliedUris.add(downloads);
        }

        // Writes the vault sort under "+vault" in the vault store each time while its own flag is
        // unset.
        if (!globalPrefs.getBoolean2("global_vault_view_options_applied_once", false)) {
            DirSort.saveSort(vaultPrefs, "+vault", DirSort.Modified, true);
        }
    }

    /**
     * True on phone layouts running Lollipop or later. It gates the status-bar runnable handling
     * around the action mode.
     */
    public static boolean isLegacyMenuEnabled() {
        return !DialogUtils.useTabletLayout(BaseApplication.get(), false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void addUriIf(boolean addUrI, Uri uri) {
        if (!addUrI) {
            return;
        }
        optionsAppliedUris.add(uri);
    }

    /**
     * Uses the listener's getTitleRes value as the menu resource, and falls back to
     * R.menu.selection_toolbar when no listener is set.
     */
    public int getSelectionMenuRes() {
        return this.menuListener != null ? this.menuListener.getTitleRes() : R.menu.selection_toolbar;
    }

    /**
     * Resolves the view mode, filter and sort for a newly attached browser, in that order, and
     * pushes them into it. Passing null clears the selection count. In both cases any open action
     * mode is finished and the options menu is rebuilt.
     */
    public void setBrowserState(@Nullable FileFilterHost.FileFilterListener browser) {
        currentBrowser = browser;
        if (browser != null) {
            Uri uri = UriOps.unwrapDeepSearchUri(browser.getUri2());
            String scheme = uri.getScheme();
            String prefKeySuffix = getPrefKeySuffix(uri);
            // def is the fallback for the suffix-keyed preference and ret is the result. ret
            // starts as Grid, so a break on the special-folder path leaves Grid in place. For
            // example, a folder in DCIM on a fresh install resolves to Grid.
            DirViewMode def = DirViewMode.List;
            DirViewMode ret = DirViewMode.Grid;
            DirViewMode resolved = viewModeResolver.getViewMode(uri);
            // A labelled break jumps past the preference reads once a mode is settled.
            resolve:
            {
                // Bookmarks and trash skip the per-uri checks and read only their own "+uri"-keyed
                // preference.
                if (resolved != null) {
                    // the resolved mode only replaces the fallback for the stored preference
                    def = resolved;
                } else if (!"bookmarks".equals(scheme) && !"trash".equals(scheme)) {
                    if (needsGlobalDefaults(uri)) {
                        optionsAppliedUris.add(uri);
                        break resolve;
                    }
                    // A folder inside backups, other than the backup root itself, gets Grid as its
                    // fallback and is recorded as having applied options.
                    if (!CloudUris.isBackupUri(uri) && CloudUris.isBackupFolder(uri)) {
                        optionsAppliedUris.add(uri);
                        def = DirViewMode.Grid;
                    }
                    // A mode stored for this exact uri wins over the shared suffix-keyed default.
                    DirViewMode viewModeLoaded = DirViewMode.loadModeForUri(getPrefsFor(uri), uri, null);
                    if (viewModeLoaded != null) {
                        ret = viewModeLoaded;
                        break resolve;
                    }
                }
                // For an ordinary folder the suffix is empty, so this reads the shared
                // "default_view_mode" key with def as the fallback.
                DirViewMode fromPrefs = DirViewMode.fromPreference(getPrefsFor(uri), "default_view_mode" + prefKeySuffix,
                        def);
                // For special schemes, fromPrefs is ignored. Without a savedDefaults entry, ret
                // stays at its initial value, Grid.
                if (specialSchemes.contains(scheme)) {
                    if (savedDefaults.containsKey(scheme + "default_view_mode"))
                        ret = (DirViewMode) savedDefaults.get(scheme + "default_view_mode");
                } else {
                    ret = fromPrefs;
                }
            }
            this.viewMode = ret;
            // The browser is attached before the filter, sort and mode are set on it.
            this.currentBrowser.attach(this);

            FileFilterHost.FileFilterListener current = this.currentBrowser;
            Uri filterUri = UriOps.unwrapDeepSearchUri(current.getUri2());
            FileExtFilter defFilter = this.currentFilter;
            String filterKeySuffix = getPrefKeySuffix(filterUri);
            // A filter stored under the full uri wins. Otherwise the suffix key is used, with all
            // files as the fallback in the vault and currentFilter elsewhere.
            boolean hasUnique = ViewOptionsPopup.loadFilter(getPrefsFor(filterUri), "default_show_only" + filterUri, null) != null;
            if (hasUnique) {
                filterKeySuffix = filterUri.toString();
            }
            current.setFilter(ViewOptionsPopup.loadFilter(getPrefsFor(filterUri), "default_show_only" + filterKeySuffix,
                VaultState.isVaultUri(filterUri) ? AllFilesFilter.INSTANCE : defFilter));

            // The sort is resolved by the static helper after the filter is set, and the view mode
            // is pushed last.
            applySortDefaults(this.currentBrowser, this.savedDefaults);
            this.currentBrowser.setViewMode(this.viewMode);
        } else {
            this.selectedCount = 0;
        }

        // Any open selection action mode is finished here.
        if (this.actionMode != null)
            this.actionMode.finish();

        // Rebuilds the toolbar so it reflects the new browser or the lack of one.
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * Builds a popup from menuRes, lets a listener add items, and keeps only the entries that the
     * toolbar menu hides. It then shows them as a bottom sheet or as a popup anchored to the
     * overflow button.
     */
    public void inflateBottomMenu(View overflowButton, int menuRes, Menu menu) {
        MSTwoRowsPopupMenu popup = new MSTwoRowsPopupMenu(this.activity);
        new SupportMenuInflater(this.activity).inflate(menuRes, popup);
        boolean isBottomSheetOn = DirFragment.useMenuBottomSheet;
        if (isBottomSheetOn) {
            // In bottom-sheet mode, menuListener both fills the popup and receives the sheet's
            // clicks. Otherwise menuHolder's listener, if set, fills it.
            menuListener.inflateMenu(popup);
        } else {
            if (menuHolder.listener != null) {
                menuHolder.listener.inflateMenu(popup);
            }
        }

        // keeps in the popup only the items hidden in the given menu
        for (MenuItem item : popup.items) {
            MenuItem menuItem = menu.findItem(item.getItemId());
            // An item that the toolbar menu lacks is dropped as well. Separators are never hidden
            // by this loop.
            if (menuItem == null || menuItem.isVisible()) {
                if (item.getItemId() != R.id.separator)
                    item.setVisible(false);
            }
        }

        if (isBottomSheetOn) {
            DirFragment.createMenuBottomSheet(this.activity, 0, popup, null, null, menuListener,
                this.selectedCount).show(activity.getSupportFragmentManager(), "menu_bottom_sheet_tag");
        } else {
            // The negative measured height moves the popup up over the overflow button instead of
            // below it.
            DirFragment.createPopupMenu(this.activity, 0, popup, overflowButton, menuHolder)
                .showRelativeTo(Gravity.TOP | Gravity.END, 0, -overflowButton.getMeasuredHeight(), false);
        }
    }

    /**
     * Sets the browser's sort. Per-uri stored sorts win for ordinary locations, then the
     * suffix-keyed "default_sort" preference, and for special schemes the savedDefaults entries.
     * For example, an ordinary folder with nothing stored falls through to Name with reverse
     * false, while a shared location falls through to Shared with reverse true.
     */
    public static void applySortDefaults(@NonNull FileFilterHost.FileFilterListener browser, @Nullable Map<String, Object> savedDefaults) {
        DirSort sortDefault = DirSort.Name;
        DirSort overrideSort = DirSort.Modified;
        Uri uri = browser.getUri2();
        uri = UriOps.unwrapDeepSearchUri(uri);
        String scheme = uri.getScheme();
        String prefKeySuffix = getPrefKeySuffix(uri);
        boolean reverse = true;
        // Bookmarks, trash and srf skip straight to their suffix-keyed preference, with Modified
        // and reverse true as fallbacks.
        if (!"bookmarks".equals(scheme) && !"trash".equals(scheme) && !"srf".equals(scheme)) {
            // The lib root, which has no last path segment, defaults to no sorting and no reverse.
            // Deeper lib uris keep Modified and reverse true as fallbacks.
            if ("lib".equals(scheme)) {
                boolean noSort = uri.getLastPathSegment() == null;
                if (noSort) {
                    overrideSort = DirSort.Nothing;
                    reverse = false;
                }
            } else {
                // Special media folders on a fresh setup get Modified with reverse on and are
                // recorded. The method returns without reading any preference.
                if (needsGlobalDefaults(uri)) {
                    optionsAppliedUris.add(uri);
                    browser.setSort(overrideSort, true);
                    return;
                }

                // Recent files always sort by Recent with reverse on, and no stored preference is
                // consulted.
                if (CloudUris.isRecentFiles(uri)) {
                    browser.setSort(DirSort.Recent, true);
                    return;
                } else if (CloudUris.isBackupUri(uri)) {
                    // The backup root keeps Name but with reverse off. A backup subfolder switches
                    // to Modified with reverse on.
                    optionsAppliedUris.add(uri);
                    reverse = false;
                } else if (CloudUris.isBackupFolder(uri)) {
                    optionsAppliedUris.add(uri);
                    sortDefault = overrideSort;
                } else if (CloudUris.isSharedUri(uri)) {
                    sortDefault = DirSort.Shared;
                } else if (uri.toString().contains("RECYCLED")) {
                    sortDefault = DirSort.Deleted;
                } else {
                    reverse = false;
                }

                // The reverse flag computed above serves only as the fallback when no per-uri
                // reverse flag is stored.
                DirSort dirSort = DirSort.loadDefaultSort(getPrefsFor(uri), uri, null);
                boolean dirReverse = DirSort.loadReverse(getPrefsFor(uri), uri, reverse);
                if (dirSort != null) {
                    browser.setSort(dirSort, dirReverse);
                    return;
                }

                // Reaching this point means nothing is stored per uri, so the chosen default
                // becomes the fallback for the suffix-keyed read.
                overrideSort = sortDefault;
            }
        }

        DirSort sort = DirSort.loadSort(getPrefsFor(uri), "default_sort" + prefKeySuffix, overrideSort);
        reverse = getPrefsFor(uri).getBoolean2("default_sort_reverse" + prefKeySuffix, reverse);
        // For a special scheme with a saved sort, the saved reverse entry must also exist, because
        // it is unboxed without a check.
        if (specialSchemes.contains(scheme) && savedDefaults.containsKey(scheme + "default_sort")) {
            sort = (DirSort) savedDefaults.get(scheme + "default_sort");
            reverse = ((Boolean) savedDefaults.get(scheme + "default_sort_reverse")).booleanValue();
        }

        browser.setSort(sort, reverse);
    }

    /**
     * Persists the filter for a uri unless the value stored under the full-uri key already equals
     * it. The key is per-uri for uris with applied options and suffix-based otherwise.
     */
    public static void saveShowOnlyFilter(FileExtFilter filter, Uri uri) {
        uri = UriOps.unwrapDeepSearchUri(uri);
        FileExtFilter filter2 = ViewOptionsPopup.loadFilter(getPrefsFor(uri), "default_show_only" + uri,
            null);
        if (filter2 == null || !FileExtFilter.equalFilters(filter2, filter)) {
            String prefKeySuffix = getPrefKeySuffix(uri);
            boolean hasUnique = isOptionsApplied(uri);
            if (hasUnique) {
                prefKeySuffix = uri.toString();
            }
            PrefsHelper prefs = getPrefsFor(uri);
            String key = "default_show_only" + prefKeySuffix;
            // Filters are stored by their index in ViewOptionsPopup.filters, so reordering that
            // list changes what saved values mean. A filter missing from the list (index -1)
            // removes the key instead, so the fallback applies again.
            boolean isDefault = ViewOptionsPopup.filters.indexOf(filter) == -1;
            if (isDefault) {
                // A store with a prefix keeps its own file. Otherwise the key lives, prefixed, in
                // the global preferences.
                if (prefs.prefix != null) {
                    PrefsUtil.removeFromFile(prefs.prefix, key);
                } else {
                    PrefsUtil.removePref(PrefsHelper.globalPrefs(), prefs.prefixedKey(key));
                }
            } else {
                prefs.putInt(key, ViewOptionsPopup.filters.indexOf(filter));
            }
        }
    }

    /**
     * Ignores the filter for locations with applied options: currentFilter stays and nothing is
     * saved, but the menu is still rebuilt.
     */
    public void setFilter(FileExtFilter filter) {
        boolean isApplied = currentBrowser != null && isOptionsApplied(currentBrowser.getUri2());
        if (!isApplied) {
            this.currentFilter = filter;
            if (currentBrowser != null) {
                saveShowOnlyFilter(filter, currentBrowser.getUri2());
            }

        }

        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * A nonzero count sets the title and starts the action mode, which calls back into
     * onCreateActionMode, or invalidates the open one so onPrepareActionMode runs again. For
     * example, showMessage(3, null) shows "3", and a count of zero finishes the mode.
     */
    @Override
    public void showMessage(int selected, @Nullable String customTitle) {
        this.selectedCount = selected;
        if (selected != 0) {
            if (customTitle != null) {
                this.actionTitle = customTitle;
            } else {
                this.actionTitle = "" + selected;
            }

            if (this.actionMode == null) {
                activity.startSupportActionMode(this);
            } else {
                this.actionMode.invalidate();
            }

        } else {
            if (this.actionMode != null) {
                this.actionMode.finish();
            }

        }
    }

    /**
     * Returns null when the item has no icon or the icon has no constant state. The mutate call
     * keeps the tint from spreading to other users of the same drawable.
     */
    public static Drawable getTintedIcon(@NonNull MenuItem mi, boolean lightTheme) {
        Drawable icon = null;
        if (mi.getIcon() != null && mi.getIcon().getConstantState() != null) {
            icon = mi.getIcon().mutate();
            // Bounds at the intrinsic size are needed because the drawable is drawn inside a text
            // span, which has no view to size it.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            // On light themes the icon is tinted with a fixed colour.
            if (lightTheme)
                icon.setColorFilter(-9145228, PorterDuff.Mode.SRC_IN);
        }

        return icon;
    }

    /**
     * When optional icons are on, the item's own icon is tinted in place. Otherwise the title
     * becomes "*   Title" with the "*" replaced by an image span of the icon. The title is left
     * unchanged when there is no icon.
     */
    public static void styleMenuItem(@NonNull MenuItem menuItem, boolean lightTheme, boolean optionalIcons) {
        if (optionalIcons) {
            getTintedIcon(menuItem, lightTheme);
        } else {
            // Stripping any earlier "*" keeps repeated calls from stacking placeholders.
            String menuTitle = menuItem.getTitle().toString().replace("*", "").trim();
            SpannableStringBuilder ss = (new SpannableStringBuilder()).append("*").append("   ").append(menuTitle);
            Drawable icon = getTintedIcon(menuItem, lightTheme);
            if (icon != null) {
                CachedImageSpan span = new CachedImageSpan(icon);
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of the
                // placeholder does not join the span.
                ss.setSpan(span, 0, 1, 33);
                menuItem.setTitle(ss);
            }
        }
    }

    /**
     * The optional-icons setting is applied on every call, but styling is skipped on the first
     * prepare. For a MenuBuilder only its non-action items, the ones shown in the overflow list,
     * are styled.
     */
    public final void updateMenuIcons(@NonNull Menu menu, boolean isFirstPrepare, boolean optionalIcons) {
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(optionalIcons);
        }

        if (isFirstPrepare) {
            return;
        }

        boolean lightTheme = ThemeHelper.isLightTheme(this.activity);
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;

            for (MenuItem mi : menuBuilder.getNonActionItems()) {
                styleMenuItem(mi, lightTheme, optionalIcons);
            }
        } else {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem mi = menu.getItem(i);
                if (mi != null) {
                    styleMenuItem(mi, lightTheme, optionalIcons);
                }
            }
        }
    }

    /**
     * Clicks are logged for a DirFragment listener and then handed to it. Without a listener the
     * click goes unhandled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        MenuActionListener listener = this.menuListener;
        if (listener instanceof DirFragment) {
            DirFragment dirFragment = (DirFragment) listener;
            dirFragment.logMenuAction(item.getItemId(), true, false);
        }
        if (this.menuListener != null) {
            return this.menuListener.onMenuItemSelected(item);
        } else {

            return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        // The same resource is inflated twice, once into the shown menu and once into actionMenu,
        // which updateOverflowMenu uses to read the declared flags.
        inflater.inflate(this.getSelectionMenuRes(), menu);
        this.actionMenu = new MenuBuilder(this.activity);
        inflater.inflate(this.getSelectionMenuRes(), this.actionMenu);
        this.activity.onActionModeToggle(true, mode);
        // Keeps the pending status-bar update from running while the action mode is shown.
        if (isLegacyMenuEnabled() && Debug.check(this.pendingUpdate != null)) {
            BaseApplication.mainHandler.removeCallbacks(this.pendingUpdate);
        }

        BreadCrumbs breadCrumbs = this.activity.breadCrumbs;
        if (breadCrumbs != null)
            breadCrumbs.setDarkTheme(true);
        return true;
    }

    /**
     * Clears the action-mode state and restores the screen state set at creation. It resets
     * firstPrepare so the next action mode again skips icon styling on its first pass.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        this.firstPrepare = true;
        if (this.menuListener != null) {
            // onMenuClosed is skipped when pendingDestroy is set, but the options menu is still
            // rebuilt whenever a listener exists.
            if (!this.pendingDestroy) {
                this.menuListener.onMenuClosed();
            }
            this.activity.supportInvalidateOptionsMenu();
        }

        this.pendingDestroy = false;
        this.activity.onActionModeToggle(false, mode);
        this.actionMenu = null;
        // The status-bar update is posted again 500 ms after the action mode closes.
        if (isLegacyMenuEnabled() && Debug.check(this.pendingUpdate != null)) {
            BaseApplication.mainHandler.postDelayed(this.pendingUpdate, 500L);
        }

        BreadCrumbs breadCrumbs = this.activity.breadCrumbs;
        if (breadCrumbs != null)
          breadCrumbs.setDarkTheme(false);
    }

    /**
     * Returns false, so nothing is updated, when there is no listener or before onCreateActionMode
     * has stored the mode.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (this.menuListener == null) {
            return false;
        } else if (this.actionMode == null) {
            return false;
        } else {
            // Clearing and reinflating on every prepare brings back items that the previous
            // overflow pass hid.
            menu.clear();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(this.getSelectionMenuRes(), menu);
            this.actionMode.setTitle(this.actionTitle);
            this.menuListener.inflateMenu(menu);
            // The overflow split runs after the listener has adjusted the items, and the icons are
            // styled afterwards on what remains.
            this.updateOverflowMenu(menu);
            if (this.menuListener.isVisible2()) {
                this.updateMenuIcons(menu, this.firstPrepare, true);
            }

            this.firstPrepare = false;
            return true;
        }
    }

    /**
     * Cuts the breadcrumbs before the location that follows the current one when one of the given entries points to it.
     */
    public void hideCrumbsForUris(List<FileEntry> uris) {
        final FileBrowserActivity act = this.activity;
        Objects.requireNonNull(act);

        if (uris == null)
            return;
        BreadCrumbs breadCrumbs = (BreadCrumbs) act.findViewById(R.id.breadcrumbs);
        if (breadCrumbs == null)
            return;
        List<LocationInfo> infos = breadCrumbs.getLocationInfos();
        if (infos == null)
            return;
        // If the current location is missing, indexOf gives -1 and the first crumb is checked. An
        // empty list returns early because -1 equals size - 1.
        int currentLocationIdx = infos.indexOf(act.currentLocation);
        if (currentLocationIdx == infos.size() - 1)
            return;
        // For example, with crumbs A, B, C and A current, B is checked, and an entry matching B's
        // uri cuts the list to A alone.
        LocationInfo selectedLocation = infos.get(currentLocationIdx + 1);
        Uri selectedLocationUri = selectedLocation.uri;
        for (FileEntry fi : uris) {
            if (Locations.areUrisEqual(fi.getUri(), selectedLocationUri)) {
                int lastIdx = infos.indexOf(selectedLocation);
                // Crumbs from the next location onward are dropped. A reset is requested so that
                // updateLocations rebuilds from the shortened list.
                infos = infos.subList(0, lastIdx);
                breadCrumbs.needsReset = true;
                breadCrumbs.updateLocations(infos);
            }
        }

    }

    /**
     * Shows as many action buttons as the limit allows and hides the rest behind an overflow
     * button. Items that require a button are placed first, then those that request one, and items
     * with neither are always hidden. hasHiddenItems then decides whether the overflow button is
     * shown.
     */
    public final void updateOverflowMenu(Menu menu) {
        FileBrowserActivity act = this.activity;
        SupportMenuInflater inflater = new SupportMenuInflater(act);
        // The template overflow item, with its action view, comes from R.menu.custom_overflow.
        CachedMenu actionPopup = new MSTwoRowsPopupMenu(act);
        inflater.inflate(R.menu.custom_overflow, actionPopup);
        MenuItemImpl2 overflow = actionPopup.findItem(R.id.overflow);
        // Both flags are recomputed from scratch on every call.
        this.hasHiddenItems = false;
        this.actionButtonsFull = false;
        int overflowId = overflow.getItemId();
        int maxActions;
        // A menu that is not a MenuBuilder gets a limit of 0. The first action button is still
        // kept, because the full check happens only after counting it.
        if (!(menu instanceof MenuBuilder)) {
            maxActions = 0;
        } else {
            maxActions = ActionBarPolicy.get(act).getMaxActionButtons();
            int maxActionsConfig = -1;
            // A non-negative integer in the "maxactions" config property replaces the platform
            // limit. Text that fails to parse is ignored.
            String property = ConnectConfig.getProperty("maxactions", (String) null);
            if (!TextUtils.isEmpty(property)) {
                try {
                    maxActionsConfig = Integer.parseInt(property);
                } catch (Throwable e) {
                    maxActionsConfig = -1;
                }
            }

            if (maxActionsConfig >= 0) {
                maxActions = maxActionsConfig;
            }

            // visibleCount starts with every visible item and later drops the overflow item. Each
            // other item is classified by its flags in actionMenu, and items missing from
            // actionMenu are not classified.
            ArrayList<MenuItemImpl> items = ((MenuBuilder) menu).getVisibleItems();
            int visibleCount = items.size();
            boolean preserveOverflow = false;
            boolean hasPlainItems = false;
            int requiredActions = 0;
            int requestedActions = 0;

            for (int index = 0; index < items.size(); ++index) {
                MenuItemImpl visibleItem = items.get(index);
                if (visibleItem.getItemId() == overflowId) {
                    --visibleCount;
                    preserveOverflow = true;
                } else {
                    MenuItemImpl item = (MenuItemImpl) this.actionMenu.findItem(visibleItem.getItemId());
                    if (item != null) {
                        if (item.requiresActionButton()) {
                            ++requiredActions;
                        } else if (item.requestsActionButton()) {
                            ++requestedActions;
                        } else {
                            hasPlainItems = true;
                        }
                    }
                }
            }

            // leaves a slot for the overflow button when not everything fits
            if (visibleCount > maxActions) {
                // This reserves a slot for the overflow button. For example, with a limit of 4 and
                // six visible items, one required, three requested and two plain, the limit
                // becomes 3. With exactly five visible items it also becomes 3, and five required
                // items raise it to 5.
                if (visibleCount != maxActions + 1) {
                    if (requiredActions >= maxActions) {
                        maxActions = requiredActions;
                    } else if (preserveOverflow || hasPlainItems || requiredActions + requestedActions > maxActions) {
                        maxActions--;
                    }
                } else {
                    maxActions--;
                }
            }
        }

        int numAdditional = menu.size();
        int actionButtonsAdded = 0;

        MenuItem additional;
        int i;
        for (i = 0; i < numAdditional; ++i) {
            additional = menu.getItem(i);
            if (additional instanceof MenuItemImpl) {
                MenuItemImpl mi = (MenuItemImpl) additional;
                // The first pass covers items that do not request a button: required items take
                // slots and plain items are hidden.
                if (!mi.requestsActionButton() && additional.isVisible()) {
                    if (overflow.getItemId() != additional.getItemId()) {
                        if (this.actionButtonsFull) {
                            additional.setVisible(false);
                            this.hasHiddenItems = true;
                        } else if (mi.requiresActionButton()) {
                            ++actionButtonsAdded;
                            if (actionButtonsAdded >= maxActions) {

                                this.actionButtonsFull = true;
                            }
                        } else {
                            additional.setVisible(false);
                            this.hasHiddenItems = true;
                        }
                    }
                }
            }
        }

        Debug.check(overflow.getItemId() == R.id.overflow);

        // The second pass gives the remaining slots to requested items and forces them to always
        // show as buttons.
        for (i = 0, numAdditional = menu.size(); i < numAdditional; ++i) {
            additional = menu.getItem(i);
            if (additional instanceof MenuItemImpl) {
                MenuItemImpl mi = (MenuItemImpl) additional;
                if (!mi.requiresActionButton() && additional.isVisible() && overflow.getItemId() != additional.getItemId()) {
                    if (this.actionButtonsFull) {
                        additional.setVisible(false);
                        this.hasHiddenItems = true;
                    } else if (mi.requestsActionButton()) {
                        ++actionButtonsAdded;
                        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        if (actionButtonsAdded >= maxActions) {
                            this.actionButtonsFull = true;
                        }
                    } else {
                        additional.setVisible(false);
                        this.hasHiddenItems = true;
                    }
                }
            }
        }

        // An existing overflow item only has its visibility updated. Otherwise one is added with
        // the template's action view, tinted for the action mode or with the theme icon colour.
        MenuItem overflowMenuItem = menu.findItem(R.id.overflow);
        if (overflowMenuItem != null) {
            overflowMenuItem.setVisible(this.hasHiddenItems);
        } else {
            overflowMenuItem = menu.add(0, R.id.overflow, 0, R.string.empty_string);
            overflowMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            View actionView = overflow.getActionView();

            if (this.actionMode != null) {
                ImageView overflowIcon = (ImageView) actionView.findViewById(R.id.overflow_icon_view);
                ActivityUtils.setImageTint(overflowIcon, -1, PorterDuff.Mode.SRC_ATOP);
            } else {
                ImageView overflowIcon = (ImageView) actionView.findViewById(R.id.overflow_icon_view);
                int color = ContextCompat.getColor(activity, R.color.ms_iconColor);
                ActivityUtils.setImageTint(overflowIcon, color, PorterDuff.Mode.SRC_ATOP);
            }
            overflowMenuItem.setActionView(actionView);
            // Outside an action mode this reads menuListener's own menu resource, so a listener
            // must be set then.
            int actionmenuRes = this.actionMode == null ? this.menuListener.getMenuResId() : this.getSelectionMenuRes();
            actionView.setOnClickListener(new ToolbarMenuClickListener(this, actionmenuRes, menu));
        }

        // The template id equals R.id.overflow, so this finds the item handled just above and sets
        // the same visibility again.
        MenuItem overflowItem = menu.findItem(overflow.getItemId());
        if (overflowItem != null) {
            overflowItem.setVisible(this.hasHiddenItems);
        } else {
            Debug.assertFailed();
            if (!this.hasHiddenItems) {
                return;
            }

            overflowItem = menu.add(0, overflow.getItemId(), 0, R.string.empty_string);
            overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            View actionView = overflow.getActionView();
            overflowItem.setActionView(actionView);
            int menuRes = this.actionMode == null ? this.menuListener.getMenuResId() : this.getSelectionMenuRes();
            actionView.setOnClickListener(new OptionsMenuClickListener(this, menuRes, menu));
        }

    }

    /**
     * Dismissing only rebuilds the options menu.
     */
    @Override
    public void dismiss2() {
        this.activity.supportInvalidateOptionsMenu();
    }

    /**
     * A null result means no mode is forced for the uri.
     */
    public interface ViewModeResolver {
        @Nullable
        DirViewMode getViewMode(Uri uri);
    }
}
