/*
 * Shows a storage analyzer for a local folder: entries are sorted by size, and a chart and labels
 * in the activity show free space, the folder's size and the size of the selection. Bundle
 * arguments drive the mode: no "catMode" means folder mode, ALL lists categories, ONE lists one
 * category named by "cat", and FLT is given to directories opened from ONE. navigateToEntry writes
 * these arguments for child fragments and refresh() reads them back. onCreate builds two cache
 * sources, onDirChanged redraws the chart after each load, and static state clears the shared
 * cache when the user leaves the analyzer.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import android.Manifest;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.BooleanCallback;
import com.fenlerel.RequestPermissionActivity;
import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources.ColorIds;
import com.fenlerel.libfilemng.AppResources.MenuIds;
import com.fenlerel.libfilemng.AppResources.StringIds;
import app.backup.FileBrowserActivity;
import com.fenlerel.libfilemng.entry.AnalyzeCategoryEntry;
import com.fenlerel.libfilemng.entry.AnalyzeListEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.DirSort;
import com.fenlerel.libfilemng.fragment.DirState;
import com.fenlerel.libfilemng.fragment.DirViewMode;
import com.fenlerel.libfilemng.fragment.EntryHolder;
import com.fenlerel.libfilemng.fragment.FeaturesCheck;
import com.fenlerel.libfilemng.fragment.IFilesController;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.fragment.PremiumFeatureDialog;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.googleAnaliticsTracker.StatArg;
import com.fenlerel.office.googleAnaliticsTracker.StatManager;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.StorageHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyzeDirFragment extends LocalDirFragment
{
    /**
     * Set by every analyzer's onCreate and never cleared here, so onFragmentChanged posts the
     * cache clear only after at least one analyzer has existed in this process.
     */
    private static boolean analyzerCreated = false;

    /**
     * A single shared Runnable that empties every entry of AnalyzeCacheManager.
     */
    private final static Runnable clearCacheRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            AnalyzeCacheManager.INSTANCE.clearAll();
        }
    };

    /**
     * Name of the last path item, filled lazily by getPathItems and read through
     * notifyCountChanged for the folder label.
     */
    private String currentPath;

    private TextView percentView;
    private TextView sizeView;
    private TextView freeSpaceView;
    private TextView totalSpaceView;
    private TextView dirSizeView;
    private TextView dirNameView;
    private TextView categoryView;
    /**
     * Label color captured before the first category tint, so that folder mode can restore it
     * later.
     */
    private ColorStateList defaultTextColors;
    private Chart chart;

    /**
     * Bytes of the whole volume from the last onDirChanged. A value of 0 blanks the percentage
     * text and empties the remainder slice.
     */
    private long totalSpace = 0;
    /**
     * Sum of cachedSize and the sizes of the listed files, recomputed on each onDirChanged.
     */
    private long dirSize = 0;
    /**
     * Starting value for dirSize. It is volatile, so a write from another thread is seen by
     * onDirChanged.
     */
    volatile long cachedSize;

    private boolean showHiddenFiles = false;
    /**
     * Normalized current folder, set in onCreate. It is the key for the consumed-path set, for the
     * category scan, and for cache invalidation.
     */
    File dirFile;

    /**
     * Keyed by the "dscRoot" folder, so fragments opened beneath the same root ask for the same
     * directory size index.
     */
    AsyncCache.CacheSource<File, DirSizeCache> dscCache;
    /**
     * Keyed by the current folder; it holds per-category statistics from a CategoryScanner.
     */
    AsyncCache.CacheSource<File, Map<Category, CategoryStats>> catInfoCache;

    /**
     * The loader made by createLoader, kept so that showHiddenFilesOption can turn on hidden files
     * in place.
     */
    private AnalyzeDirLoader adapter;

    @Override
    protected final boolean isContextMenuEnabled()
    {
        // Selection menus are off only while the top category list (ALL) is shown.
        CategoryMode mode = refresh();
        if (mode == CategoryMode.ALL)
            return false;
        return true;
    }

    @Override
    public final boolean isInSearch()
    {
        return true;
    }

    @Override
    public final IFilesController.IFilesContainer.AnalyzerMode getAnalyzerMode()
    {
        // Any category mode, including FLT, counts as Category; only a missing "catMode" gives
        // Dir.
        return refresh() != null
            ? IFilesController.IFilesContainer.AnalyzerMode.Category
            : IFilesController.IFilesContainer.AnalyzerMode.Dir;
    }

    /**
     * Returns n as a percentage of m, rounded to a whole number. For m = 1000 and n = 255 the
     * quotient is 25.5, which prints "26 %". n = 5 gives 0.5 and prints "< 1 %", and n = 0 prints
     * "0 %". A negative m gives an empty string.
     */
    public static String formatPercent(long m, long n)
    {
        if (m < 0)
            return "";
        float q = (n / (float) m) * 100;
        String res;
        if (q >= 1)
            res = Math.round(q)+" %";
        else if (q == 0)
            res = "0 %";
        else
            res = "< 1 %";
        return res;
    }

    /**
     * Highlighted figures take the chart's used color, others the current-folder color. The
     * percentage is left blank when the volume size is unknown.
     */
    private void updateSummary(long n, boolean highlight)
    {
        if (highlight)
        {
            percentView.setTextColor(chart.usedColor);
            sizeView.setTextColor(chart.usedColor);
        }
        else
        {
            percentView.setTextColor(getResources().getColor(ColorIds.analyzer_chart_cur_dir));
            sizeView.setTextColor(getResources().getColor(ColorIds.analyzer_chart_cur_dir));
        }
        if (totalSpace > 0)
            percentView.setText(formatPercent(totalSpace, n).trim());
        else
            percentView.setText("");
        sizeView.setText(FileUtils.formatSize(n));
    }

    @Override
    protected final boolean isFeatureEnabled()
    {
        return false;
    }

    /**
     * Returns the category named by "cat", but only in ONE or FLT mode. In folder or ALL mode it
     * returns null even if "cat" is set. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    public final Category firstVisiblePosition()
    {
        if (refresh() == null || refresh() == CategoryMode.ALL)
            return null;
        String catname = getArguments().getString("cat");
        if (catname != null)
            return Category.valueOf(catname);
        else
            return null;
    }

    /**
     * Returns the analysis root from "dscRoot". The first call on a fragment without one stores
     * the current folder's path, so later calls and child fragments get the same root.
     */
    public final File isFileFilterMissing()
    {
        String value = getArguments().getString("dscRoot");
        if (value == null)
        {
            getArguments().putString("dscRoot", value = getCurrentUri().getPath());
        }
        return new File(value);
    }

    /**
     * Fills currentPath through getPathItems on first use.
     */
    final String notifyCountChanged()
    {
        if (currentPath == null)
			getPathItems();
        return currentPath;
    }

    /**
     * Modes are stored in the arguments by name, so renaming a constant breaks arguments that were
     * already saved or passed in.
     */
    public enum CategoryMode
    {
        ALL, ONE, FLT
    }

    private void setSizeText(TextView view, long size, int descId)
    {
        String s = FileUtils.formatSize(size).trim();
        // The string resource has a format slot that receives the trimmed size text.
        view.setText(String.format(getResources().getString(descId), s));
    }

    /**
     * Paths of folders whose ONE-mode fragment was popped by resetCategoryMode. It is static and
     * shared by all instances, so each access takes the class lock.
     */
    static private Set<String> consumedDirPaths = new HashSet<>();

    private boolean removeConsumedFlag()
    {
        synchronized (AnalyzeDirFragment.class)
        {
            // Returns true only once for each marked path, so the first onStart that sees the flag
            // consumes it.
            return consumedDirPaths.remove(dirFile.toString());
        }
    }

    /**
     * Toggles between folder mode and category mode. From ONE it marks this folder's path as
     * consumed and presses back; a fragment whose onStart then finds the same path marked resets
     * itself if in ALL mode. Any category mode then drops "catMode" and "cat". Folder mode
     * switches to ALL. A resumed fragment reloads at once; otherwise the new arguments take effect
     * on the next load.
     */
    private void resetCategoryMode()
    {
        CategoryMode wasCategoryMode = refresh();
        if (wasCategoryMode != null)
        {
            if (wasCategoryMode == CategoryMode.ONE)
            {
                synchronized (AnalyzeDirFragment.class)
                {
                    consumedDirPaths.add(dirFile.toString());
                }
                getActivity().onBackPressed();
            }

            getArguments().remove("catMode");
            getArguments().remove("cat");
        }
        else
        {
            getArguments().putString("catMode", CategoryMode.ALL.toString());
        }
        if (isResumed())
        {
            refresh2();
        }
    }

    @Override
    public final void setViewModeOnly(DirViewMode viewMode)
    {
        // Any requested view mode is replaced by List.
        applyViewMode(DirViewMode.List, false);
    }

    @Override
    public final void setAnalyzerMode(IFilesController.IFilesContainer.AnalyzerMode analyzerMode)
    {
        // Only an actual change of mode toggles, so a repeated request has no effect.
        if (analyzerMode != getAnalyzerMode())
            resetCategoryMode();
    }

    /**
     * Redraws the analyzer panel after a load. The chart is rebuilt from empty: free space and
     * volume size come from StorageHelper, selected files add to the used size, and every file
     * adds to dirSize. Slices are then added according to the mode, followed by a final slice for
     * the rest of the volume.
     */
    @Override
    protected final void onDirChanged(DirState v)
    {
        super.onDirChanged(v);

        // A missing state or item list hides the whole panel.
        if (v == null || v.items == null)
        {
            getActivity().findViewById(MenuIds.analyzer).setVisibility(View.GONE);
            return;
        }

        chart = (Chart) getActivity().findViewById(MenuIds.analyzer_chart);
        percentView = (TextView) getActivity().findViewById(MenuIds.analyzer_chart_percent);
        sizeView = (TextView) getActivity().findViewById(MenuIds.analyzer_chart_size);
        totalSpaceView = (TextView) getActivity().findViewById(MenuIds.analyzer_totalspace);
        freeSpaceView = (TextView) getActivity().findViewById(MenuIds.analyzer_freespace);
        dirSizeView = (TextView) getActivity().findViewById(MenuIds.analyzer_dirsize);
        dirNameView = (TextView) getActivity().findViewById(MenuIds.analyzer_dirname);
        dirNameView.setText(notifyCountChanged());
        categoryView = (TextView) getActivity().findViewById(MenuIds.analyzer_category);

        // Clearing first keeps slices from a previous load from piling up.
        chart.slices.clear();
        chart.usedSize = 0;
        chart.highlightSize = 0;

        StorageHelper.SpaceInfo spaceInfo = StorageHelper.getSpaceInfo(dirFile.toString());
        totalSpace = spaceInfo.totalBytes;
        setSizeText(totalSpaceView, totalSpace, StringIds.analyzer_total_space);
        // totalSize holds the free bytes; the remainder calculation below relies on that.
        chart.totalSize = spaceInfo.freeBytes;
        setSizeText(freeSpaceView, chart.totalSize, StringIds.analyzer_free_space);
        dirSize = cachedSize;
        for (EntryHolder eh : v.items)
        {
            final IListEntry entry = eh.entry;
            // Directories are skipped, so their contents reach dirSize only through cachedSize.
            if (!entry.isFile())
                continue;

            // Files that were already selected before the reload keep counting toward the chart's
            // used size.
            if (selection.isSelected(eh.entry))
                chart.usedSize += entry.getSize();

            dirSize += entry.getSize();
        }

        setSizeText(dirSizeView, dirSize, StringIds.analyzer_dir_size);

        if (refresh() != null)
        {
            Category c = firstVisiblePosition();

            // In ALL mode each category entry becomes a slice in its own color.
            if (c == null)
            {
                for (EntryHolder eh : v.items)
                {
                    final IListEntry entry = eh.entry;
                    if (entry instanceof AnalyzeCategoryEntry)
                    {
                        AnalyzeCategoryEntry ae = (AnalyzeCategoryEntry) entry;
                        chart.addSlice(entry.getSize(), ae.category.colorId);
                    }
                }
            }
            else
            {
                // In ONE or FLT mode the category tints the labels, and the folder's size is drawn
                // as the highlighted slice.
                categoryView.setText(c.getName());
                categoryView.setTextColor(getResources().getColor(c.colorId));
                // Saved only once, before the first tint overwrites it.
                if (defaultTextColors == null)
                    defaultTextColors = dirNameView.getTextColors();
                dirNameView.setTextColor(getResources().getColor(c.colorId));
                chart.highlightSize = dirSize;
                chart.highlightColor = getResources().getColor(c.colorId);
                chart.usedColor = chart.highlightColor;
                chart.addSlice(dirSize, ColorIds.analyzer_chart_cur_dir);
            }
        }
        else
        {
            // Folder mode highlights the folder in blue and restores the label color if a tint was
            // applied earlier.
            categoryView.setText("");
            chart.highlightSize = dirSize;
            chart.highlightColor = getResources().getColor(ColorIds.analyzer_chart_blue);
            chart.usedColor = chart.highlightColor;
            chart.addSlice(dirSize, ColorIds.analyzer_chart_cur_dir);
            if (defaultTextColors != null)
                dirNameView.setTextColor(defaultTextColors);
        }
        // Slice for the rest of the volume. With 64 GB total, 20 GB free and a 4 GB folder, it is
        // 40 GB. A negative result, or an unknown total, gives an empty slice.
        long freeSpace = 0;
        if (totalSpace > 0)
            freeSpace = totalSpace - chart.totalSize - dirSize;
        if (freeSpace <= 0)
            freeSpace = 0;
        chart.addSlice(freeSpace, ColorIds.analyzer_chart_used_space);
        chart.postInvalidate();

        // A selection shows its size highlighted; otherwise the folder size is shown
        // unhighlighted.
        if (chart.usedSize > 0)
        {
            updateSummary(chart.usedSize, true);
        }
        else
        {
            updateSummary(dirSize, false);
        }

        getActivity().findViewById(MenuIds.analyzer).setVisibility(View.VISIBLE);
    }

    @Override
    public final void applyFileFilter(FileExtFilter filter)
    {
        // Filtering is not available in the analyzer.
    }

    @Override
    public final boolean prepareEntries(List<EntryHolder> entries, DirViewMode viewMode)
    {
        return false;
    }

    @Override
    public final void onCreateMenu(Menu menuBar)
    {
        // Returns early when the fragment is detached, since the activity lookups below need it.
        if (!isAdded())
            return;

        super.onCreateMenu(menuBar);

        updateMenuItem(menuBar, MenuIds.menu_refresh, !hasSelection(), !hasSelection());

        // Assumes the host is a FileBrowserActivity. The navigation spinner hides while items are
        // selected.
        View navSpinner = ((FileBrowserActivity) getActivity()).getNavigationSpinner();
        if (navSpinner != null)
            navSpinner.setVisibility(hasSelection() ? View.GONE : View.VISIBLE);

        // Refresh is set again with true for both flags, after the selection-dependent call above.
        updateMenuItem(menuBar, MenuIds.menu_refresh, true, true);
        updateMenuItem(menuBar, MenuIds.menu_find, false, false);
        updateMenuItem(menuBar, MenuIds.menu_switch_view_mode, false, false);
        updateMenuItem(menuBar, MenuIds.menu_sort, false, false);
        updateMenuItem(menuBar, MenuIds.menu_filter, false, false);
    }

    @Override
    public final void applyViewMode(DirViewMode viewMode)
    {
        // The analyzer always uses the list view mode.
    }

    @Override
    protected final void navigateToEntry(IListEntry fh)
    {
        // Files open as in the base fragment; only directories open another analyzer.
        if (!fh.isDirectory())
        {
            super.navigateToEntry(fh);
            return;
        }

        // The child inherits this fragment's analysis root, so both use the same directory size
        // cache key.
        AnalyzeDirFragment sdf = new AnalyzeDirFragment();
        sdf.setArguments(new Bundle());
        sdf.getArguments().putParcelable("folder_uri", fh.getUri());
        sdf.getArguments().putString("dscRoot", isFileFilterMissing().toString());

        // ALL leads to ONE for the chosen category, and ONE leads to FLT, keeping the entry's
        // category. From folder or FLT mode the child opens in folder mode. The casts assume that
        // entries are AnalyzeCategoryEntry in ALL mode and AnalyzeListEntry in ONE mode.
        if (refresh() == CategoryMode.ALL)
        {
            sdf.getArguments().putString("catMode", CategoryMode.ONE.toString());
            sdf.getArguments().putString("cat", ((AnalyzeCategoryEntry) fh).category.toString());
        }
        else if (refresh() == CategoryMode.ONE)
        {
            sdf.getArguments().putString("catMode", CategoryMode.FLT.toString());
            sdf.getArguments().putString("cat", ((AnalyzeListEntry) fh).cat.toString());
        }

        container.showFragment(sdf);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        if (menuItem.getItemId() == MenuIds.menu_refresh)
        {
            // Reloads first, then empties all cache entries.
            refresh2();
            AnalyzeCacheManager.INSTANCE.clearAll();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public final void refresh2()
    {
        // Tells the cache manager this Uri is stale before the base class reloads.
        AnalyzeCacheManager.INSTANCE.refreshUri(getCurrentUri());
        super.refresh2();
    }

    @Override
    public final void updateSort(DirSort mode, boolean fromMenu)
    {
        // Sorting is fixed to size in the analyzer.
    }

    @Override
    protected final void toggleSelection(IListEntry fh)
    {
        // Only analyzer entries take part; other entries are ignored. The size is added if the
        // entry is not yet selected and subtracted if it is, so this must run before the base
        // toggle flips the state.
        if (fh instanceof AnalyzeListEntry || fh instanceof AnalyzeCategoryEntry)
        {
            chart.usedSize += fh.getSize() * (!selection.isSelected(fh) ? +1 : -1);
            chart.postInvalidate();
            updateSummary(chart.usedSize, true);
            super.toggleSelection(fh);
        }
    }

    @Override
    public final List<LocationInfo> getPathItems()
    {
        List<LocationInfo> pathItems = super.getPathItems();
        // The last path item is the current folder, and its name becomes currentPath.
        this.currentPath = pathItems.get(pathItems.size() - 1).name;
        return pathItems;
    }

    /**
     * Reads the mode from "catMode"; null means folder mode. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    public final CategoryMode refresh()
    {
        String catModeName = getArguments().getString("catMode");
        if (catModeName == null)
            return null;
        return CategoryMode.valueOf(catModeName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both flags are set before the base onCreate runs.
        analyzerCreated = true;
        selectionEnabled = false;

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Any saved "showHiddenFiles" key turns hidden files back on, since
            // onSaveInstanceState writes the key only when it is true.
            if (savedInstanceState.containsKey("showHiddenFiles"))
                showHiddenFiles = true;
        }

        setSortMode(DirSort.Size, true);

        Uri dirUri = getCurrentUri();
        dirFile = DirSizeCache.normalize(new File(dirUri.getPath()));

        dscCache = new AsyncCache.CacheSource<File, DirSizeCache>()
        {
            // The last cache built, kept so that release can cancel its index build.
            private volatile DirSizeCache cache;

            @Override public File getKey()
            {
                return isFileFilterMissing();
            }
            @Override public DirSizeCache load()
            {
                return createCache();
            }
            // A canceled build yields null rather than a partly built index.
            private DirSizeCache createCache()
            {
                File root = isFileFilterMissing();
                cache = new DirSizeCache(root);
                try
                {
                    cache.buildIndex();
                }
                catch (DirSizeCache.LoadingCanceledException e)
                {
                    cache = null;
                }
                return cache;
            }
            // Only the most recently built cache is cancelled.
            @Override public void release()
            {
                if (cache != null)
                    cache.cancelled = true;
            }
        };
        catInfoCache = new AsyncCache.CacheSource<File, Map<Category, CategoryStats>>()
        {
            // One scanner per fragment; release stops its scan through the cancelled flag.
            private final CategoryScanner scanner = new CategoryScanner();

            @Override public File getKey()
            {
                return dirFile;
            }
            @Override public Map<Category, CategoryStats> load()
            {
                return scanner.scanCategories(dirFile);
            }
            @Override public void release()
            {
                scanner.cancelled = true;
            }
        };
    }

    public static void onFragmentChanged(Fragment from, Fragment to)
    {
        // The do-while(false) is a block that break can leave early. The clear is posted only when
        // leaving an analyzer for a fragment that is not one, after some analyzer was created, and
        // when Debug.check accepts that this is the main thread.
        do
        {
            if (!(from instanceof AnalyzeDirFragment))
                break;

            if (to instanceof AnalyzeDirFragment)
                break;

            if (!analyzerCreated)
                break;

            if (!Debug.check(Looper.getMainLooper().getThread() == Thread.currentThread()))
                break;

            // Posting defers the clear until the current main-thread work finishes.
            BaseApplication.mainHandler.post(clearCacheRunnable);

        } while (false);
    }

    @Override
    public void onDestroy()
    {
        // Folder-mode and ALL-mode fragments, and fragments without "cat", invalidate dirFile's
        // cached data; ONE and FLT fragments with a category leave it in place.
        if (firstVisiblePosition() == null)
            AnalyzeCacheManager.INSTANCE.invalidate(dirFile);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (showHiddenFiles)
            outState.putBoolean("showHiddenFiles", true);
    }

    @Override
    public void onStart()
    {
        // A path marked by resetCategoryMode is handled here: an ALL-mode fragment resets to
        // folder mode, and any other mode throws IllegalStateException.
        if (removeConsumedFlag())
        {
            if (refresh() == CategoryMode.ALL)
                resetCategoryMode();
            else
                throw new IllegalStateException();
        }
        super.onStart();
    }

    /**
     * Without the upgrade, a premium dialog is shown, and an upgrade request is tracked and
     * forwarded to the activity. Otherwise hidden files are turned on in the fragment and in the
     * loader, and the list reloads. This needs createLoader to have run, since adapter is set
     * there.
     */
    public final void showHiddenFilesOption()
    {
        if (FeaturesCheck.needsPremiumUpgrade())
        {
            PremiumFeatureDialog.DialogCallback callback =
                new PremiumFeatureDialog.DialogCallback()
                {
                    @Override
                    public void onUpgradeRequested()
                    {
                        StatManager.trackEvent(StatArg.Category.ModuleType.PREM_UPGRADE,
                                "analyzer_show_hidden_files_entry", "storage_info");
                        FileBrowserActivity activity = (FileBrowserActivity) getActivity();
                        activity.onUpgradeRequested();
                    }

                    @Override
                    public void onDismissed()
                    {

                    }
                };

            PremiumFeatureDialog premiumFeatureDialogActivity = new PremiumFeatureDialog(getActivity(),
                    FeaturesCheck.HIDDEN_FILES_FOLDERS, callback);
            premiumFeatureDialogActivity.showDialog();
        }
        else
        {
            showHiddenFiles = true;
            adapter.hiddenFilesEnabled = true;
            refresh2();
        }
    }

    @Override
    protected final boolean isSwipeRefreshEnabled()
    {
        return false;
    }

    @Override
    protected final android.support.v4.content.d<ListResult<IListEntry>> createLoader()
    {
        // Permission is requested only on Android M or later, and only when neither media nor
        // external storage write permission is held. A grant reloads and a refusal shows a long
        // toast. The loader is built in either case.
        if(!BaseApplication.hasWriteMediaStoragePermission() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !BaseApplication.hasWriteExternalStoragePermission())
        {
            FileBrowserActivity activity = (FileBrowserActivity) getActivity();
            activity.addOnRequestPermissionResultRunnable(RequestPermissionActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new BooleanCallback() {
                @Override
                public void onResult(boolean hasPermission) {
                    if(hasPermission)
                        refresh2();
                    else
                        Toast.makeText(getActivity(),
                                getActivity().getString(StringIds.permission_not_granted_msg),
                                Toast.LENGTH_LONG).show();
                }
            });

            VersionCompatibilityUtils.getInstance().requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        RequestPermissionActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }

        // Each call makes a new loader; the saved showHiddenFiles flag carries the setting over.
        adapter = new AnalyzeDirLoader(this);
        if (showHiddenFiles)
            adapter.hiddenFilesEnabled = true;
        return adapter;
    }

    @Override
    protected final LongPressMode getLongPressMode()
    {
        // Long press does nothing on the category list.
        return refresh() == CategoryMode.ALL ? LongPressMode.Nothing : super.getLongPressMode();
    }

    @Override
    public final void showProgress()
    {
        super.showProgress();
        if (!isAdded())
            return;
        // While progress shows, the whole folder counts as used and is highlighted, but only once
        // the fragment is attached.
        chart.usedSize = dirSize;
        chart.postInvalidate();
        updateSummary(chart.usedSize, true);
    }

    @Override
    public final void onDestroyActionMode()
    {
        super.onDestroyActionMode();
        // usedSize is reset even when the fragment is detached; only the redraw and the labels
        // need it attached.
        chart.usedSize = 0;
        if (!isAdded())
            return;
        chart.postInvalidate();
        updateSummary(dirSize, false);
    }
}
