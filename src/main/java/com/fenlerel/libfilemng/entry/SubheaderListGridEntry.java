/*
 * Non-selectable header row for list and grid views, using the subheader layout id for its grid
 * and grid-directory layouts. bindViews saves the item view's focusability and turns it off, and
 * onBindViewHolder restores the saved value. The calls are therefore expected in that order on the
 * same holder.
 */
package com.fenlerel.libfilemng.entry;

import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.EntryViewHolder;

public class SubheaderListGridEntry extends NoIntentEntry {
    /**
     * Focusability of the holder's item view before bindViews cleared it.
     */
    private boolean focusBackup;

    public SubheaderListGridEntry(String displayName, int itemsCount) {
        super(displayName, itemsCount);
        setPermissions(R.layout.file_grid_list_subheader);
        setGridLayoutResId(R.layout.file_grid_list_subheader);
        setGridDirectoryLayoutResId(R.layout.file_grid_list_subheader);
    }

    @Override
    public void bindViews(EntryViewHolder holder) {
        super.bindViews(holder);
        focusBackup = holder.itemView.isFocusable();
        holder.itemView.setFocusable(false);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder) {
        holder.itemView.setFocusable(focusBackup);
    }

    public boolean isNotNativeAd() {
        // True for every subheader except native ad entries.
        return !(this instanceof NativeAdGridEntry);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}
