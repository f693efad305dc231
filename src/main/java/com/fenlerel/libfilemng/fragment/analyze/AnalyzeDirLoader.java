/*
 * Background loader that builds the analyzer list for the fragment's current directory. loadData2
 * copies the hidden-files flag and cache sources from the fragment, reads the storage capacity
 * used for every percentage, and asks the fragment for a CategoryMode. ALL lists one entry per
 * category, ONE lists folders and direct files of one category, and the other modes list the
 * directory's children, filtered by a category or not. Hidden entries are counted into hiddenSize
 * and hiddenCount and then summarized by one appended entry. While started it listens to
 * StorageMonitor and reloads on mount changes; stopping releases the fragment's cache sources.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.StorageMonitor;
import com.fenlerel.libfilemng.cryptography.files.CryptoFiles;
import com.fenlerel.libfilemng.entry.AnalyzeCategoryEntry;
import com.fenlerel.libfilemng.entry.AnalyzeListEntry;
import com.fenlerel.libfilemng.entry.HiddenFilesEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

final class AnalyzeDirLoader extends ListEntryLoader implements StorageMonitor.StorageListener
{
    /**
     * Shared result over an empty list, returned when the directory is unavailable or has no
     * entries.
     */
    private static final ListResult<IListEntry> EMPTY_RESULT = new ListResult<IListEntry>(Collections.EMPTY_LIST);
    private LazyCache.CacheSource<File, Map<Category, CategoryStats>> categorySource;
    private LazyCache.CacheSource<File, DirSizeCache> dirSizeCacheSource;

    private boolean showHiddenFiles;
    /**
     * Written from other threads; loadData2 copies it into showHiddenFiles so one load sees a
     * single value throughout.
     */
    volatile boolean hiddenFilesEnabled;
    /**
     * Accumulated during one load and reset at the start of loadData2.
     */
    private long hiddenSize;
    private int hiddenCount;

    /**
     * Capacity of the storage holding the directory; the denominator of every percentage shown.
     */
    private long totalSize;

    public AnalyzeDirLoader(AnalyzeDirFragment frag)
    {
        fragment = frag;
    }

    private AnalyzeDirFragment fragment;

    @Override
    protected void onStartLoading()
    {
        StorageMonitor.getInstance().addListener(this);
        super.onStartLoading();
    }

    /**
     * Limits the removed-storage error in the non-SD-card branch of loadFiltered to one showing
     * per loader.
     */
    private boolean sdCardWarningShown = false;

    /**
     * Builds the single-category view: one entry per folder holding files of the category, with
     * that category's count and size for the files directly in the folder, then the matching files
     * directly in the current directory. A category absent from the stats yields an empty list.
     */
    private ListResult<IListEntry> loadCategory(Category cat)
    {
        Map<Category, CategoryStats> categories = AnalyzeCacheManager.INSTANCE.getCategories(categorySource);
        CategoryStats stats = categories.get(cat);

        if (stats == null)
            return new ListResult<IListEntry>(new ArrayList<IListEntry>(0));

        // Capacity is only a guess from the stored folder set and direct-file count.
        ArrayList<IListEntry> ret = new ArrayList<IListEntry>(stats.folders.size() + stats.directCount);

        for (File sub : stats.folders)
        {
            // Overwrites categorySize and categoryCount for this folder; the hidden-size sum and
            // the entry below read them, so this must come first in each pass.
            countCategoryFiles(cat, sub);

            // An invisible folder is counted as hidden and skipped unless hidden files are shown;
            // an invisible folder that is not a hidden file is dropped without being counted.
            if (!EntryFilter.isVisible(sub))
            {
                if (EntryFilter.isHiddenFile(sub))
                {
                    if (!showHiddenFiles)
                    {
                        hiddenSize += categorySize;
                        hiddenCount++;
                        continue; // hidden files not included in results
                    }
                }
                else
                {
                    continue; // unhandled files not included in results
                }

            }

            // The label combines the file count and formatted size, and the percentage is of the
            // storage capacity.
            IListEntry e = new AnalyzeListEntry(
                    sub,
                    sub.equals(fragment.dirFile) ? fragment.notifyCountChanged() : null,
                    cat.getPluralName(categoryCount, FileUtils.formatSize(categorySize)),
                    categorySize,
                    AnalyzeDirFragment.formatPercent(totalSize, categorySize));
            {
                AnalyzeListEntry ae = ((AnalyzeListEntry)e);
                ae.cat = cat;
            }

            ret.add(e);
        }

        // #1 collect files from this directory


        collectEntries(fragment.dirFile.listFiles(), ret, cat, null, totalSize);

        // Matching files in the current directory were appended by collectEntries with a null
        // cache; that works because a non-null category skips directories, so getSize is never
        // reached.
        return new ListResult<IListEntry>(ret);
    }

    /**
     * Scratch outputs of countCategoryFiles, read right after each call.
     */
    private long categorySize;
    private int categoryCount;

    /**
     * Counts only regular files directly inside dir, not recursively, whose category equals cat;
     * an unreadable listing leaves both at zero.
     */
    private void countCategoryFiles(Category cat, File dir)
    {
        categorySize = 0;
        categoryCount = 0;

        File fs[] = CryptoFiles.listFiles(dir);
        if (fs != null)
        {
            for (File f : fs)
            {
                if (f.isFile() && FileCategories.categoryOf(f) == cat)
                {
                    categorySize += f.length();
                    categoryCount++;
                }
            }
        }
    }

    /**
     * Appends an entry for each listed file except symlinks and the marker file named below. With
     * a category, only regular files of that category pass. Directory sizes come from the index,
     * and getSize returns -1 for a directory that is not indexed.
     */
    private void collectEntries(File[] fs, ArrayList<IListEntry> list, Category cat, DirSizeCache cache, long totalSize)
    {
        if (fs == null)
            return;

        for (File f : fs)
        {
            if (DirSizeCache.isSymlink(f))
                continue;

            if (cat != null)
            {
                if (f.isDirectory() || FileCategories.categoryOf(f) != cat)
                    continue;
            }

            if (f.getName().equals(".file_commander_files_do_not_delete"))
                continue;

            if (!EntryFilter.isVisible(f))
            {
                if (EntryFilter.isHiddenFile(f))
                {
                    if (!showHiddenFiles)
                    {
                        // A hidden directory's size comes from the index and a hidden file's from
                        // its length.
                        if (f.isDirectory())
                            hiddenSize += cache.getSize(f);
                        else
                            hiddenSize += f.length();
                        hiddenCount++;
                        continue; // hidden file not included in list.
                    }
                }
                else
                {
                    continue; // unhandled files not included
                }

            }

            AnalyzeListEntry e;

            if (f.isDirectory())
            {
                long dirSize = cache.getSize(f); // cached size
                e = new AnalyzeListEntry(
                        f, dirSize,
                        AnalyzeDirFragment.formatPercent(totalSize, dirSize));
            }
            else
            {
                e = new AnalyzeListEntry(
                        f,
                        AnalyzeDirFragment.formatPercent(totalSize, f.length()));
            }

            e.cat = cat;
            list.add(e);
        }
    }

    /**
     * Storage changes can make the directory appear or vanish, so the list is rebuilt.
     */
    @Override
    public void onMounted(final String mountPoint)
    {
        forceLoad();
    }

    /**
     * Checks that the directory's storage is present before listing. Under the SD-card path, a
     * missing directory shows the removed-storage error on every load. Elsewhere, a path outside
     * the monitored roots shows it once. Both cases return the empty result.
     */
    private ListResult<IListEntry> loadFiltered(Category cat)
    {
        Uri uri = Uri.fromFile(fragment.dirFile);

        if (VersionCompatibilityUtils.supportsSdCardPath() &&
                fragment.dirFile.getPath().startsWith(VersionCompatibilityUtils.getInstance().getSdCardPath()))
        {
            if (!fragment.dirFile.exists())
            {
                Exception e = new SDCardUnmountedException(
                        getContext().getString(AppResources.StringIds.sd_card_removed_msg));
                ErrorDialogs.showError(fragment.getActivity(), e, null);
                return EMPTY_RESULT;
            }
        }
        else
        {
            if (!StorageMonitor.getInstance().isPathInRoots(uri.getPath()))
            {
                if (!sdCardWarningShown)
                {
                    Exception e = new SDCardUnmountedException(
                            getContext().getString(AppResources.StringIds.sd_card_removed_msg));
                    ErrorDialogs.showError(fragment.getActivity(), e, null);
                    sdCardWarningShown = true;
                }

                return EMPTY_RESULT;
            }
        }

        // Fetching the index also applies any refreshes queued by AnalyzeCacheManager.refreshPath.
        DirSizeCache cache = AnalyzeCacheManager.INSTANCE.getDirSizeCache(dirSizeCacheSource);
        File[] fs = CryptoFiles.listFiles(fragment.dirFile);

        // An unreadable or empty listing returns the shared empty result, so nothing is collected
        // or counted.
        if (fs == null || fs.length == 0)
        {
            return EMPTY_RESULT;
        }

        ArrayList<IListEntry> ret = new ArrayList<IListEntry>(fs.length);
        collectEntries(fs, ret, cat, cache, totalSize);
        return new ListResult<IListEntry>(ret);
    }

    /**
     * The cache sources are read from the fragment on every load, so the cache keys follow the
     * fragment's current state.
     */
    @Override
    public ListResult<IListEntry> loadData2() throws Throwable
    {
        showHiddenFiles = hiddenFilesEnabled;
        dirSizeCacheSource = fragment.dscCache;
        categorySource = fragment.catInfoCache;

        String ms = fragment.dirFile.toString();

        // totalSize is set before any entry is built because every percentage divides by it.
        totalSize = StorageHelper.getSpaceInfo(ms).total;

        // The collection code only adds to these, so they are reset before dispatch.
        hiddenCount = 0;
        hiddenSize = 0;

        AnalyzeDirFragment.CategoryMode mode = fragment.refresh();

        ListResult<IListEntry> listEntries;

        // One entry per category, showing its count, total size and share of storage capacity.
        if (mode == AnalyzeDirFragment.CategoryMode.ALL)
        {
            Map<Category, CategoryStats> categories = AnalyzeCacheManager.INSTANCE.getCategories(categorySource);

            ArrayList<IListEntry> ret = new ArrayList<IListEntry>(categories.size());

            for (Map.Entry<Category, CategoryStats> kv : categories.entrySet())
            {
                IListEntry e = new AnalyzeCategoryEntry(
                        fragment.getCurrentUri(),
                        kv.getKey().getName(),
                        kv.getKey().getPluralName(kv.getValue().count, FileUtils.formatSize(kv.getValue().totalSize)),
                        kv.getValue().totalSize,
                        kv.getKey(),
                        AnalyzeDirFragment.formatPercent(totalSize, kv.getValue().totalSize),
                        AnalyzeDirFragment.CategoryMode.ALL);
                ret.add(e);
            }

            listEntries = new ListResult<IListEntry>(ret);
        }
        else if (mode == AnalyzeDirFragment.CategoryMode.ONE)
        {
            listEntries = loadCategory(fragment.firstVisiblePosition());
        }
        else if (mode == AnalyzeDirFragment.CategoryMode.FLT)
        {
            listEntries = loadFiltered(fragment.firstVisiblePosition());
        }
        else
        {
            listEntries = loadFiltered((Category)null);
        }

        // Passes the hidden byte total to the fragment.
        fragment.cachedSize = hiddenSize;

        // The hidden-files entry goes last; clicking it calls the fragment's showHiddenFiles.
        if (hiddenCount > 0)
        {
            listEntries.getItems().add(
                    new HiddenFilesEntry(
                            hiddenCount,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    fragment.showHiddenFiles();
                                }
                            }));
        }
        return listEntries;
    }

    /**
     * Mirrors onStartLoading: it releases both cache sources and unregisters the storage listener.
     */
    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();

        fragment.dscCache.release();
        fragment.catInfoCache.release();

        StorageMonitor.getInstance().removeListener(this);
    }

    /**
     * A change on any mount point reloads the list.
     */
    @Override
    public void onChanged(final String mountPoint)
    {
        forceLoad();
    }
}
