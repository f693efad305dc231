/*
 * Lists the entries of the folder at a Uri and keeps only non-directory entries that the image
 * filter accepts. It then optionally sorts them by the criterion read from the constructor's
 * Bundle and wraps them in a ListResult. The four comparator inner classes all share the loader's
 * sortOrder field and multiply their result by it, so one flag reverses any ordering. If
 * enumeration yields null, loadData2 returns null rather than an empty result.
 */
package com.fenlerel.libfilemng.fragment.imageviewer;

import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.android.ui.Assertions;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.fragment.DirSort;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.office.filesList.IListEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ImageFilesLoader extends ListEntryLoader
{
    private Uri uri;
    private DirSort sortBy;

    /**
     * Either 1 (ascending) or -1 (reversed). For example, "a.png" against "b.png" gives a negative
     * name comparison, and with -1 it becomes positive, so b.png is listed first.
     */
    int sortOrder;

    public ImageFilesLoader(Uri uri, Bundle args)
    {
        this.uri = uri;
        if (args != null)
        {
            // When the key is absent, sortBy stays null and loadData2 skips sorting entirely.
            if (args.containsKey("EXTRA_SORT_BY"))
            {
                sortBy = (DirSort)args.getSerializable("EXTRA_SORT_BY");
            }
            if (args.containsKey("EXTRA_SORT_REVERSE"))
            {
                // EXTRA_SORT_REVERSE set to true flips every comparator through the -1 factor.
                sortOrder = args.getBoolean("EXTRA_SORT_REVERSE") ? -1 : 1;
            }
            else
            {
                sortOrder = 1;
            }
        }
    }

    @Override
    protected final ListResult<IListEntry> loadData2() throws Throwable
    {
        ListResult<IListEntry> result = null;

        IListEntry[] entries = null;
        try
        {
            // Any exception while enumerating is passed on to the caller.
            entries = UriOps.enumFolder(uri, true, null, null);
        }
        catch (Exception e) { throw e; }

        if (entries != null)
        {
            ImageFilesFilter imageFilesFilter = new ImageFilesFilter();
            List<IListEntry> filteredEntries = new ArrayList<IListEntry>();
            for (IListEntry entry : entries)
            {
                // Directories are dropped even if the image filter would accept them.
                if (!entry.isDirectory() && EntryFilter.accepts(entry, imageFilesFilter))
                {
                    filteredEntries.add(entry);
                }
            }

            // A null sortBy or DirSort.Nothing keeps the order in which enumFolder returned the
            // entries.
            if (sortBy != null && sortBy != DirSort.Nothing)
            {
                switch (sortBy)
                {
                    case Name:
                    {
                        Collections.sort(filteredEntries, new NameComparator());
                        break;
                    }
                    case Size:
                    {
                        Collections.sort(filteredEntries, new SizeComparator());
                        break;
                    }
                    case Type:
                    {
                        Collections.sort(filteredEntries, new TypeComparator());
                        break;
                    }
                    case Modified:
                    {
                        Collections.sort(filteredEntries, new ModifiedComparator());
                        break;
                    }
                    // Reached only for a DirSort value without its own case above, and the list
                    // then keeps its filtered order.
                    default:
                    {
                        Assertions.check(false);
                    }
                }
            }

            // The list may be empty when the folder holds no matching images, but it is never null
            // here.
            result = new ListResult<IListEntry>(filteredEntries);
        }

        return result;
    }

    private final class NameComparator implements Comparator
    {
        @Override
        public final int compare(Object firstObject, Object secondObject)
        {
            IListEntry first = (IListEntry) firstObject;
            IListEntry second = (IListEntry) secondObject;

            int result = 0;

            // If either entry is null, the two are treated as equal.
            if (first != null && second != null)
            {
                // String.compareTo is case-sensitive, so "B.jpg" sorts before "a.jpg" because
                // uppercase code units are smaller.
                result = first.getFileName().compareTo(second.getFileName());
            }

            return result * sortOrder;
        }
    }

    private final class SizeComparator implements Comparator
    {
        @Override
        public final int compare(Object firstObject, Object secondObject)
        {
            IListEntry first = (IListEntry) firstObject;
            IListEntry second = (IListEntry) secondObject;

            // Sizes are compared explicitly rather than subtracted, because the difference of two
            // longs cast to int could overflow and flip the sign.
            int result = (first.getFileSize() < second.getFileSize() ? -1 : (first.getFileSize() > second.getFileSize() ? 1 : 0));
            return result * sortOrder;
        }

    }

    private final class TypeComparator implements Comparator
    {
        @Override
        public final int compare(Object firstObject, Object secondObject)
        {
            IListEntry first = (IListEntry) firstObject;
            IListEntry second = (IListEntry) secondObject;

            int result;
            String _type1 = first.getExtension();
            String _type2 = second.getExtension();

            // Entries without an extension come before those with one, and equal extensions fall
            // back to file name. For example, "notes" against "b.png" gives -1.
            if (_type1 == null)
            {
                if (_type2 == null)
                {
                    result = first.getFileName().compareTo(second.getFileName());
                }
                else
                {
                    result = -1;
                }
            }
            else
            {
                if (_type2 == null)
                {
                    result = 1;
                }
                else
                {
                    result = _type1.compareTo(_type2);
                    if (result == 0)
                    {
                        result = first.getFileName().compareTo(second.getFileName());
                    }
                }
            }

            return result * sortOrder;
        }
    }

    private final class ModifiedComparator implements Comparator
    {
        @Override
        public final int compare(Object firstObject, Object secondObject)
        {
            IListEntry first = (IListEntry) firstObject;
            IListEntry second = (IListEntry) secondObject;

            // Long.compareTo orders by timestamp, so older entries come first unless sortOrder is
            // -1.
            int result = Long.valueOf(first.getTimestamp()).compareTo(second.getTimestamp());
            return result * sortOrder;
        }

    }
}
