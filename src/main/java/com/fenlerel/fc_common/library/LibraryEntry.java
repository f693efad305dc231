/*
 * Describes a library shortcut entry built from a URI, name, icon and extra text, and sets the
 * list and grid layouts used to draw it.
 */
package com.fenlerel.fc_common.library;

import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.SpecialEntry;

public class LibraryEntry extends SpecialEntry {

    public LibraryEntry(Uri uri, String name, int iconId, CharSequence extraInfo) {
        super(name, iconId, uri, extraInfo);
        setPermissions(R.layout.icon_two_list_item);
        setGridDirectoryLayoutResId(R.layout.file_grid_item_directory_library_entry);
    }
}
