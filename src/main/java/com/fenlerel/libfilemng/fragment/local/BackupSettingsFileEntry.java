/*
 * Shows a local file in the list with its menu icon hidden and its properties icon visible. Taps
 * on the properties icon go to the view holder as click listener.
 */
package com.fenlerel.libfilemng.fragment.local;

import com.fenlerel.libfilemng.entry.FileListEntry;

import app.share.picker.ViewUtils;
import app.ribbon.viewoptions.EntryViewHolder;

import java.io.File;

public class BackupSettingsFileEntry extends FileListEntry
{
    public BackupSettingsFileEntry(File f)
    {
        super(f);
    }

    @Override
    public void bindViews(EntryViewHolder vh)
    {
        super.bindViews(vh);
        ViewUtils.hideGone(vh.getMenuIcon());
        ViewUtils.show2(vh.getPropertiesIcon());
        vh.getPropertiesIcon().setOnClickListener(vh);
    }
}
