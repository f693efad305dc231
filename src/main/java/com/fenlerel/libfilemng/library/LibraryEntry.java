/*
 * Defines a non-selectable special list entry for library locations that uses the two-line list
 * layout and a library-specific grid layout for directories.
 */
package com.fenlerel.libfilemng.library;

import android.net.Uri;

import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.entry.SpecialEntry;

public class LibraryEntry extends SpecialEntry
{
    public LibraryEntry(Uri uri, String name, int iconId, CharSequence info)
    {
        super(name, iconId, uri, info);
        _layoutResId = AppResources.Ids.icon_two_list_item;
        _gridDirectoryLayoutResId = AppResources.Ids
                .file_grid_item_directory_library_entry;
    }

    @Override
    public final boolean isSelectable()
    {
        return false;
    }
}
