/*
 * Fixed-path navigation entry whose URI is always FileEntry.bookmarksUri.
 */
package com.fenlerel.libfilemng.entry;

import app.accounts.files.FileEntry;

public class BookmarksEntry extends FixedPathEntry
{
    public BookmarksEntry(String name, int layoutId, CharSequence description, int iconElementResId)
    {
        super(FileEntry.bookmarksUri, name, layoutId, description, iconElementResId);
    }
}
