/*
 * Builds a storage-analysis CategoriesModel for one folder Uri on a background loader thread, and
 * delivers a snapshot of it after each stage. The constructor fills the model with location cards
 * holding blank thumbnails, a largest-files card and a largest-folders item, so a layout exists
 * before any scan runs. loadInBackground runs analyze, which fills in DCIM, then a largest-files
 * card from MediaStore, then DOWNLOADS and the remaining locations, and finally makes one
 * MediaStore pass that totals sizes and counts per library type and for the vault. The constructor
 * and every stage mutate the shared result field. Each publishResult call sorts the cards and
 * delivers a clone, or throws CancelledException once the load is cancelled, which unwinds
 * analyze.
 */
package com.fenlerel.analyzer2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;

import app.helpers.AppHelpers;
import com.fenlerel.util.IoUtils;
import analyzer.cards.AnalyzerCard;
import analyzer.cards.CardSizeComparator;
import analyzer.cards.CategoriesModel;
import analyzer.cards.LargestFilesLoader;
import analyzer.cards.FileSizeComparator;
import analyzer.cards.FileThumbnail;
import analyzer.cards.LargestFilesLoader;
import analyzer.cards.LargestFoldersItem;
import app.backup.UriOps;
import app.files.misc.FileFilters;
import app.vault.crypto.VaultState;
import app.core2.BaseApplication;
import app.files.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyzerLoader extends AsyncTaskLoader<CategoriesModel>
{
    /**
     * Unchecked, so publishResult can throw it from any depth of analyze; loadInBackground catches
     * it and ends the load without reporting an error.
     */
    public static class CancelledException extends RuntimeException
    { }

    public final Uri uri;
    /**
     * The Uri's path, used as the prefix in both MediaStore queries and as the parent of the vault
     * folder on Q and later.
     */
    public final String path;
    /**
     * Caps how many real thumbnails a card gets in addFile, and sets how many blank thumbnails
     * each card starts with.
     */
    public int maxEntries;
    public int iconSize;

    /**
     * The model that every stage mutates; only clones of it leave this class, through
     * publishResult.
     */
    public CategoriesModel result;

    public AnalyzerLoader(Uri uri, int maxEntries, int iconSize)
    {
        super(BaseApplication.get());

        this.uri = uri;
        this.path = uri.getPath();
        this.iconSize = iconSize;
        this.maxEntries = maxEntries;

        CategoriesModel res = new CategoriesModel(uri);

        // DCIM is added first; the loop below adds it again only by name, because addLocationGroup
        // skips locations already present.
        addLocationGroup(res, MediaLocation.DCIM);

        AnalyzerCard largest = new AnalyzerCard(
                BaseApplication.get().getString(R.string.largest_files), R.drawable.ic_largest_files, uri, null, iconSize);

        // The largest-files card starts with maxEntries thumbnails built from -1, so it has its
        // full item count before anything is scanned.
        for (int i = 0; i < maxEntries; i++)
        {
            FileThumbnail th = new FileThumbnail(-1);
            largest.items.add(th);
        }

        res.items.add(largest);

        addLocationGroup(res,
                MediaLocation.DOWNLOADS
        );

        // Adds each location not yet present; DCIM and DOWNLOADS fall through the duplicate check
        // in addLocationGroup.
        for (MediaLocation l : MediaLocation.values())
        {
            addLocationGroup(res, l);
        }

        LargestFoldersItem lfItem = new LargestFoldersItem(
                AppHelpers.getAppString(R.string.largest_folders_title), R.drawable.ic_fc_mono_breadcrumb, uri, null, iconSize);
        res.items.add(lfItem);

        result = res;
    }

    /**
     * Every accepted file counts toward fileCount and totalSize, but only the first maxEntries get
     * a thumbnail; later ones only raise itemCount. With maxEntries 4 and 10 accepted files, the
     * card ends with 4 thumbnails and itemCount 6. Thumbnails are rendered here on the loader
     * thread.
     */
    public final void addFile(AnalyzerCard card, File file)
    {
        if (file.isDirectory())
            return;

        // Skips any file with a dot-prefixed segment in its path, such as
        // /sdcard/.thumbnails/a.jpg, at any depth.
        if (file.getPath().contains("/."))
            return;

        if (!FileFilters.isVisibleFile(file))
            return;

        card.fileCount++;
        card.totalSize += file.length();

        if (card.items.size() >= maxEntries)
        {
            card.itemCount++;
            return;
        }

        FileThumbnail th = new FileThumbnail(file);
        BaseEntry flentry = new FileListEntry(file);
        th.thumbnail = flentry.getThumbnail(iconSize, iconSize);
        card.items.add(th);
    }

    /**
     * Rebuilds one location's card from scratch and swaps it into result. An empty card is
     * removed; if removeItem reports that nothing was removed, the model is unchanged and no
     * snapshot is published.
     */
    public final void loadLocation(MediaLocation location)
    {
        List<File> folders = location.listExistingFiles(uri);
        AnalyzerCard card = new AnalyzerCard(location.label, location.iconRid, uri, folders, iconSize);
        card.location = location;
        for (File fo : folders)
        {
            List<File> files = new ArrayList<>();
            LargestFilesLoader.collectFiles(files, fo);

            // Every file reaches addFile in FileSizeComparator order, so the first maxEntries
            // become thumbnails and the rest count in the totals and, across all folders, in itemCount.
            Collections.sort(files, FileSizeComparator.INSTANCE);
            for (int i = 0; i < files.size(); i++)
                addFile(card, files.get(i));
        }

        // The last thumbnail carries the overflow count: with 4 thumbnails and itemCount 6,
        // items[3].extraCount becomes 6. It is set only when the card holds at least two
        // thumbnails.
        int lastIndex = card.items.size() - 1;
        if (lastIndex > 0)
            card.items.get(lastIndex).extraCount = card.itemCount;

        if (card.totalSize <= 0)
        {
            if (!result.removeItem(card))
                return;       // unchanged
        }
        else
        {
            result.putItem(card);
        }

        publishResult();
    }

    /**
     * Appends a card for the location with maxEntries blank thumbnails, unless a card with that
     * location is already present or the location has no existing folders under uri.
     */
    public final void addLocationGroup(CategoriesModel result, MediaLocation location)
    {
        boolean contains = false;
        for (AnalyzerCard card : result.items)
        {
            if (card.location == location)
            {
                contains = true;
                break;
            }
        }
        if (contains)
            return;

        List<File> folders = location.listExistingFiles(uri);
        if (folders.isEmpty())
            return;

        AnalyzerCard card = new AnalyzerCard(location.label, location.iconRid, uri, folders, iconSize);
        card.location = location;

        int amtPlaceholders = maxEntries;
        for (int i = 0; i < amtPlaceholders; i++)
        {
            FileThumbnail th = new FileThumbnail(-1);
            card.items.add(th);
        }

        result.items.add(card);
    }

    /**
     * The cancel check runs before the sort, so no snapshot is delivered after cancellation. A
     * clone is delivered because analyze keeps mutating result after this call.
     */
    public final void publishResult()
    {
        if (isLoadInBackgroundCanceled())
            throw new CancelledException();

        Collections.sort(result.items, CardSizeComparator.INSTANCE);
        deliverResult(result.clone());
    }

    /**
     * Stages run in a fixed order: DCIM, largest files, DOWNLOADS, the other locations, then the
     * per-type totals. A snapshot is published after each stage, so cards appear one by one.
     */
    public final void analyze ()
    {
        loadLocation(MediaLocation.DCIM);

        AnalyzerCard largest;
        {
            String folderPath = this.path;

            largest = new AnalyzerCard(BaseApplication.get().getString(R.string.largest_files), R.drawable.ic_largest_files,
                    uri, null, iconSize);
            Cursor cursor = null;
            try
            {
                // The trailing slash keeps /sdcard/Pics from matching /sdcard/Pictures. The LIKE
                // pattern uses backslash as its escape character, and the appended % matches
                // everything below dirPath.
                String dirPath = folderPath.endsWith("/") ? folderPath : folderPath + "/";
                cursor = UriOps.queryMediaFiles(null, null, MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'", "_size DESC",
                        new String[]{LargestFilesLoader.escapeLike(dirPath) + "%"});

                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Rows come largest first through "_size DESC". The loop stops after 20 accepted
                // files; rows that addFile skips do not count toward that limit.
                while (cursor.moveToNext() && largest.fileCount < 20)
                {
                    String f = cursor.getString(dataIndex);
                    addFile(largest, new File(f));
                }

                int lastItemIndex = largest.items.size() - 1;
                if (lastItemIndex > 0)
                    largest.items.get(lastItemIndex).extraCount = largest.itemCount;
            } catch (Throwable e)
            {
                Debug.logException(e);
            }
            finally
            {
                IoUtils.closeQuietly(cursor);
            }
        }

        // The largest-files card is published only when it holds some bytes; otherwise it is taken
        // out of the model.
        if (largest.totalSize > 0)
        {
            result.putItem(largest);
            publishResult();
        }
        else
        {
            result.removeItem(largest);
        }

        loadLocation(MediaLocation.DOWNLOADS);

        for (MediaLocation l : MediaLocation.values())
        {
            // DCIM and DOWNLOADS already ran earlier in this method, so the loop skips them here.
            switch (l)
            {
                case DOWNLOADS:
                case DCIM:
                    /* already done */
                    continue;
            }
            loadLocation(l);
        }

        // all types
        result.reset();
        {
            Cursor cursor = null;
            try
            {
                final ContentResolver resolver = BaseApplication.get().getContentResolver();

                // Selects rows whose path starts with the analyzed path and whose size is not
                // zero; only % is appended to the prefix here.
                cursor = resolver.query(UriOps.filesUri, null, "_data like ? and _size <> 0",
                        new String[]{this.path + "%"}, null);

                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

                // Counts categorised files while the model is loading. A snapshot goes out when
                // scanned % 1000 == 1, which is the 1st, 1001st and 2001st file and so on.
                int scanned = 0;
                int fullScanRound = 1000;

                long fileSize;
                String f;
                String ext;
                while (cursor.moveToNext())
                {
                    fileSize = cursor.getLong(sizeIndex);
                    if (fileSize <= 0)
                        continue;

                    f = cursor.getString(dataIndex);
                    // On Q and later, every row is categorised and vault files are counted
                    // afterwards by walking the vault folder; before Q, rows under a vault Uri are
                    // counted as vault here instead.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || !VaultState.isVaultUri(Uri.fromFile(new File(f))))
                    {
                        ext = FileUtils2.getFileExtension(f);
                        // Files without an extension count toward no category.
                        if (ext.isEmpty())
                            continue;

                        if ("m3u".equals(ext))
                        {
                            result.archiveSize++;
                        }
                        else if ("wpl".equals(ext))
                        {
                            result.videoSize++;
                        }
                        else if ("avi".equals(ext))
                        {
                            result.documentSize++;
                        }

                        // first check APK
                        if (LibraryType.apk.filter.matchIndex(ext) > 0)
                        {
                            result.apkCategorySize += fileSize;
                            result.imageSize++;

                            if (result.loading)
                            {
                                scanned++;
                                if (scanned % fullScanRound == 1)
                                    publishResult();
                            }
                            continue;
                        }
                        // ... then resume with normal types
                        for (LibraryType t : CategoriesModel.defaultTypes)
                        {
                            if (t.filter.matchIndex(ext) <= 0)
                                continue;

                            /* get (or reset) category size */
                            {
                                // Values of zero or below are treated as not yet found and restart
                                // from 0 before the file's size is added.
                                long categorySize = result.sizesByType.get(t);
                                categorySize = categorySize <= 0 ? 0 : categorySize;
                                categorySize += fileSize;
                                result.sizesByType.put(t, categorySize);
                            }
                            /* get (or reset) category count */
                            {
                                int categoryCount = result.countsByType.get(t);
                                categoryCount = categoryCount <= 0 ? 0 : categoryCount;
                                categoryCount = categoryCount + 1;
                                result.countsByType.put(t, categoryCount);
                            }

                            if (result.loading)
                            {
                                scanned++;
                                if (scanned % fullScanRound == 1)
                                    publishResult();
                            }
                            break;
                        }
                    }
                    else
                    {
                        result.vaultSize += fileSize;
                        result.vaultCount++;
                        if (result.loading)
                        {
                            scanned++;
                            if (scanned % fullScanRound == 1)
                                publishResult();
                        }
                    }
                }

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
                {
                    // Walks the folder named ".file_commander_vault" under the analyzed path; a
                    // missing folder adds nothing.
                    final File srcRoot = new File(this.path, ".file_commander_vault");

                    countVaultFiles(srcRoot);
                }
            }
            catch (CancelledException e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                Debug.logException(e);
            }
            finally
            {
                IoUtils.closeQuietly(cursor);
            }
        }

        /* set 0size to all upto now not found categories */
        for (Map.Entry<LibraryType, Long> item : result.sizesByType.entrySet())
            if (item.getValue() <= 0)
                item.setValue(0L);

        /* set 0size to all upto now not found categories */
        for (Map.Entry<LibraryType, Integer> item : result.countsByType.entrySet())
            if (item.getValue() <= 0)
                item.setValue(0);

        // Cleared before the last publish, so the final snapshot is the only one delivered with
        // loading false.
        result.loading = false;
        publishResult();
    }

    /**
     * Recursively adds the size and count of every regular file below f. listFiles returns null
     * for a missing or unreadable folder, and that branch is skipped.
     */
    public final void countVaultFiles(File f)
    {
        File[] files = f.listFiles();
        if (files == null)
            return;

        for (File file : files)
        {
            if (file.isDirectory())
            {
                countVaultFiles(file);
            }
            else if (file.isFile())
            {
                result.vaultSize += file.length();
                result.vaultCount++;
            }
        }
    }

    /**
     * The UI receives all data through publishResult while analyze runs. Cancellation ends the
     * load silently, other failures are reported, and the method itself returns null.
     */
    @Override
    public CategoriesModel loadInBackground()
    {
        try
        {
            analyze();
        }
        catch (CancelledException e)
        {

        }
        catch (Throwable e)
        {
            Debug.reportException(e);
        }
        return null;
    }

    @Override
    public void onStartLoading()
    {
        forceLoad();
    }
}
