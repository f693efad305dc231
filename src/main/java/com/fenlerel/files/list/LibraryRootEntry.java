/*
 * Wraps a LibraryType as a navigation list entry: its label and icon resources come from the
 * library, getDisplayName returns the library's analyticsAction string, and getUri returns its
 * uri.
 */
package com.fenlerel.files.list;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.SpecialEntry;

public class LibraryRootEntry extends SpecialEntry
{
    private final LibraryType lib;

    public LibraryRootEntry(LibraryType lib)
    {
        super(lib.labelRid, lib.iconRid, null, null, R.layout.navigation_list_item);
        this.lib = lib;
    }

    @NonNull
    @Override
    public String getDisplayName()
    {
        return lib.analyticsAction;
    }

    @NonNull
    @Override
    public Uri getUri()
    {
        return lib.uri;
    }
}
