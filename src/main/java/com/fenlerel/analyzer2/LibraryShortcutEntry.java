/*
 * A list entry for one library category. Its label reads as the category name with its formatted
 * size, and it is enabled only when that size is greater than zero. Its Uri is a category root Uri
 * with "local:" plus a folder path ending in "/" appended as one path segment. One constructor
 * takes the size and resource ids directly; the other takes an AnalyzerCategoryItem, whose type
 * supplies the icon and the root Uri.
 */
package com.fenlerel.analyzer2;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.NoIntentEntry;

import app.helpers.AppHelpers;
import app.backup.UriOps;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.files.FileUtils2;

import java.io.File;

public class LibraryShortcutEntry extends NoIntentEntry
{
    private final AnalyzerCategoryItem item;
    private final Uri realUri;

    @Override
    public boolean isEnabled()
    {
        // A category of size zero shows as disabled.
        return item.size > 0;
    }

    public LibraryShortcutEntry(long totalSize, @Nullable Uri baseUri, Uri rootUri, int nameRid, int iconRid)
    {
        super(BaseApplication.getFormattedString(R.string.category_size,
                BaseApplication.getStringRes(nameRid),
                FileUtils2.formatFileSize(totalSize)), iconRid);

        super.setPermissions(R.layout.analyzer_shortcut_item);
        item = new AnalyzerCategoryItem(null, totalSize);

        // With a null baseUri, realUri is rootUri unchanged.
        if (baseUri != null)
        {
            // The result of Debug.check is ignored, so a Uri that is not a file Uri still goes on
            // to build the path.
            Debug.check("file".equals(baseUri.getScheme()));
            FileEntry rootFileEntry = new FileListEntry(new File(baseUri.getPath()));
            String catUrl = UriOps.getFilePath(rootFileEntry.getUri());
            // A trailing slash makes the path name the folder itself, for example "/sdcard/"
            // rather than "/sdcard".
            if (!catUrl.endsWith("/"))
                catUrl = AppHelpers.concatStrings(catUrl, "/");
            rootFileEntry.getName();
            rootFileEntry.getIcon();
            rootFileEntry.getUri();
            String specificPath = "local:" + catUrl;
            // appendPath encodes the whole string as a single segment, so the slashes of the
            // folder path stay inside that one segment.
            rootUri = rootUri.buildUpon().appendPath(specificPath).build();
        }
        realUri = rootUri;
    }

    @Override
    public long getLastUsedTime()
    {
        // Returns the category size where a last-used time is asked for.
        return item.size;
    }

    @Override
    public Uri getUri()
    {
        return realUri;
    }

    public LibraryShortcutEntry(Uri rootUri, AnalyzerCategoryItem item)
    {
        super(BaseApplication.getFormattedString(R.string.category_size, item.catName, item.catSizeString), item.type.iconRid);
        this.item = item;
        super.setPermissions(R.layout.analyzer_shortcut_item);
        Debug.check("file".equals(rootUri.getScheme()));
        FileEntry rootFileEntry = new FileListEntry(new File(rootUri.getPath()));
        String catUrl = UriOps.getFilePath(rootFileEntry.getUri());
        if (!catUrl.endsWith("/"))
            catUrl = AppHelpers.concatStrings(catUrl, "/");
        rootFileEntry.getName();
        rootFileEntry.getIcon();
        rootFileEntry.getUri();
        String specificPath = "local:" + catUrl;
        // The rootUri parameter supplies only the folder path; the resulting Uri is built on
        // item.type.uri.
        rootUri = item.type.uri.buildUpon().appendPath(specificPath).build();
        realUri = rootUri;
    }
}
