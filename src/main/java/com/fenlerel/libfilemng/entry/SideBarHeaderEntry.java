/*
 * Disabled sidebar header row showing the given text. It passes the header navigation item layout
 * id to setPermissions and makes its item view unfocusable on every bind.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.EntryViewHolder;

public class SideBarHeaderEntry extends NoIntentEntry {
    public SideBarHeaderEntry(String content) {
        super(content, 0);
        _isEnabled = false;
        setPermissions(R.layout.navigation_header_item);
    }

    @Override
    public void bindViews(EntryViewHolder entryViewHolder) {
        super.bindViews(entryViewHolder);

        entryViewHolder.itemView.setFocusable(false);
    }
}
