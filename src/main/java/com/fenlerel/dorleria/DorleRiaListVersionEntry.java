/*
 * Represents one stored revision of a file as a list entry, built from the file's info and a
 * revision whose metadata and 1-based number drive the texts it shows. An entry whose non-empty
 * summary equals its display path counts as the head version: getPremiumState returns true for it,
 * getDisplayName uses the new-title string and getOwner returns the bare name. Other entries get a
 * numbered title and a "v<n>-" prefixed owner. Revisions are never reported as synced or as having
 * a known size, and the menu icon is made visible whenever the holder has one.
 */
package com.fenlerel.dorleria;

import android.text.TextUtils;
import android.view.View;

import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.RevisionMetadata;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;

import app.files.FileUtils2;
import app.ribbon.viewoptions.EntryViewHolder;
import app.core2.BaseApplication;
import app.dorleria.actions.ClickForwarder;

public class DorleRiaListVersionEntry extends DorleRiaListEntry {
    private int _revisionNumber;
    public RevisionMetadata _metaData;

    public DorleRiaListVersionEntry(FileInfo info, Revision revision) {
        super(info);
        _metaData = revision.getMetadata();
        // A null index counts as 0 and one is added, so index 0 or null gives revision 1 and index
        // 4 gives revision 5; the sum is narrowed to int.
        _revisionNumber = (int) ((revision.getIdx() != null ? revision.getIdx() : 0) + 1);
        applyRevision(revision);
    }

    @Override
    public Boolean getPremiumState() {
        String summary = getSummary();
        return !TextUtils.isEmpty(summary) && summary.equals(getDisplayPath(true));
    }

    @Override
    public boolean isSynced() {
        return false;
    }

    @Override
    public void bindViews(final EntryViewHolder viewHolder) {
        super.bindViews(viewHolder);
        // The holder may lack a menu icon, so visibility and the click listener are only set when
        // one exists; clicks are passed on through ClickForwarder.
        if(viewHolder.getMenuIcon() != null) {
            viewHolder.getMenuIcon().setVisibility(View.VISIBLE);
            viewHolder.getMenuIcon().setOnClickListener(new ClickForwarder(viewHolder));
        }
    }

    @Override
    public boolean hasKnownSize() {
        return false;
    }

    @Override
    public String getDisplayName() {
        String summary = getSummary();
        if(!TextUtils.isEmpty(summary) && summary.equals(getDisplayPath(true)))
            return BaseApplication.get().getString(R.string.versions_dialog_head_item_new_title_v2);
        // Non-head entries format their revision number into the title string, e.g. revision 3
        // fills the string's argument with 3.
        return BaseApplication.get().getString(R.string.versions_dialog_item_title, _revisionNumber);
    }

    @Override
    public CharSequence getDescription() {
        // {version date} - {file size} - {version device}
        long timestamp = getTimestamp();
        long lastUsedTime = getLastUsedTime();
        String description = _metaData.getDevice().getUserFriendlyName();
        String dateString = BaseEntry.formatDate("MMM d, H:mm", timestamp);
        String sizeString = FileUtils2.formatFileSize(lastUsedTime);
        // Without a device name the description drops to date and size only.
        if (description != null)
            return String.format("%s - %s - %s",
                    dateString,
                    sizeString,
                    description);
        else
            return String.format("%s - %s", dateString, sizeString);
    }

    @Override public String getOwner() {
        String summary = getSummary();
        if (!TextUtils.isEmpty(summary) && summary.equals(getDisplayPath(true)))
            return super.getDisplayName();
        else
            return "v" + _revisionNumber + "-" + super.getDisplayName();
    }

    @Override
    public String getTag2() {
        String tag = super.getTag2();
        // Falls back to the file name's extension when the inherited tag is empty.
        return TextUtils.isEmpty(tag) ? FileUtils2.getFileExtension(getFileInfo().getName()) : tag;
    }
}
