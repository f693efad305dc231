/*
 * List row saying how many files are hidden, with a button that runs an action supplied by the
 * caller. It sets the hidden_files_entry layout, fills a pluralized message from the count when
 * bound, and otherwise returns empty, null, zero or false from each entry method, so it stands for
 * no real file.
 */
package com.fenlerel.libfilemng.entry;

import android.content.res.Resources;
import android.net.Uri;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.EntryViewHolder;

import java.io.IOException;
import java.io.InputStream;

public class HiddenFilesEntry extends BaseEntry
{
    private final int count;
    private final Runnable clickHandler;

    public HiddenFilesEntry(int count, Runnable clickHandler)
    {
        setPermissions(R.layout.hidden_files_entry);
        this.count = count;
        this.clickHandler = clickHandler;
    }

    @Override
    public void bindViews(EntryViewHolder d)
    {
        TextView msg = (TextView) d.getView(R.id.msg);
        Resources res = d.itemView.getResources();
        // The count is passed twice: once to pick the plural form and once as the format argument
        // shown in the text.
        msg.setText(res.getQuantityString(R.plurals.analyzer_hiddenfiles, count, count));

        // Each bind installs a new listener on the show button, replacing any listener left on a
        // reused view.
        d.getView(R.id.show).setOnClickListener(v -> clickHandler.run());
    }

    @Override
    public Uri getUri()
    {
        return Uri.EMPTY;
    }

    @Override
    public String getParentId()
    {
        return null;
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    @Override
    public boolean isWritable()
    {
        return false;
    }

    @Override
    public boolean isTrashed()
    {
        return false;
    }

    @Override
    public boolean isOffline()
    {
        return false;
    }

    @Override
    public void loadEntry()
    {
    }

    @Override
    public InputStream openContent()
            throws IOException
    {
        return null;
    }

    @Override
    public long getTimestamp()
    {
        return 0;
    }

    @Override
    public boolean isSelected()
    {
        return false;
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }
}
