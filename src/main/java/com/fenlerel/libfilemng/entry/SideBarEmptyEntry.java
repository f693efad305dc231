/*
 * Blank, disabled sidebar row with no text. It passes the empty navigation item layout id to
 * setPermissions and makes its item view unfocusable on every bind.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.EntryViewHolder;

public class SideBarEmptyEntry extends NoIntentEntry {
    public SideBarEmptyEntry() {
        super(null, 0);
        _isEnabled = false;
        setPermissions(R.layout.navigation_empty_item);
    }

    @Override
    public void bindViews(EntryViewHolder entryViewHolder) {
        super.bindViews(entryViewHolder);

        entryViewHolder.itemView.setFocusable(false);
    }
}
