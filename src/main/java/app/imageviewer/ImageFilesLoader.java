/*
 * Directory loader that lists one folder URI and returns only its visible image entries. loadData2
 * prefers cached offline entries when the URI is a cached one, otherwise enumerates the folder,
 * then drops root entries and anything the image filter hides. Calling setActive(true) marks the
 * content as changed so the listing reloads.
 */
package app.imageviewer;

import android.net.Uri;

import com.fenlerel.libfilemng.filters.ImageFilesFilter;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.files.misc.FileFilters;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageFilesLoader extends DirLoader {
    /**
     * Public and not final, so the folder can be swapped before the next load.
     */
    public Uri uri;

    public ImageFilesLoader(Uri uri) {

        this.uri = uri;
    }

    /**
     * Activating marks the folder content as changed, so the listing loads as soon as the loader
     * runs (at once when it is already started).
     */
    public void setActive(boolean active) {
        // Passing false does nothing; it does not stop or reset a load.
        if (active)
            onContentChanged();
    }

    @Override
    public LoadResult loadData2(DirState dir) throws Throwable {
        // 1. get files from cache
        // 2. otherwise list the folder
        // 3. filter the results
        FileEntry[] fileEntry = null;
        if (UriOps.isCachedUri(uri))
           fileEntry = OfflineFiles.getCachedEntries(uri);
        // Also reached when a cached URI has no cached entries, so the folder is enumerated
        // instead.
        if (fileEntry == null){
            try {
               // Errors are swallowed, so an unreadable folder gives the same null result as an
               // empty one.
               fileEntry = UriOps.enumFolder(uri, true, null);
            } catch (Exception e) {
            }
        }

        List<FileEntry> allEntries = new ArrayList<>();
        if (fileEntry != null) {
            allEntries.addAll(Arrays.asList(fileEntry));

        }

        // A missing or empty listing yields a null list, while a folder holding only non-images
        // yields an empty list.
        if (allEntries.isEmpty())
        	return new LoadResult((List<FileEntry>)null);

        ImageFilesFilter imgFilter = new ImageFilesFilter();
        List<FileEntry> _list = new ArrayList<>();

        // fileEntry cannot be null here, since allEntries would otherwise be empty and the method
        // would have returned.
        for (FileEntry entry : fileEntry) {
            if (!(entry).isRoot() && FileFilters.isVisible(entry, imgFilter)) {
               _list.add(entry);
            }
        }

        return new LoadResult((List<FileEntry>)_list);
    }

}
