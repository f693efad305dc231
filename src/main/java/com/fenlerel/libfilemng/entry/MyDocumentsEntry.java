/*
 * Special sidebar header entry that adds a "change" control to the standard row binding. bindViews
 * makes the control visible and wires it to the hosting activity, while onBindViewHolder hides it
 * again and removes its listener.
 */
package com.fenlerel.libfilemng.entry;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.fenlerel.android.ui.Debug;

import app.backup.DoneListener;
import com.fenlerel.filemano.R;
import app.ribbon.viewoptions.EntryViewHolder;
import app.share.picker.ViewUtils;
import e.k.p0.callbacks2.ActivityClickListener;

public class MyDocumentsEntry extends SpecialEntry {

    public MyDocumentsEntry(String name, int iconResId, Uri uri, CharSequence description, int storageId) {
        super(name, iconResId, uri, description, storageId);
    }

    @Override
    public boolean isSideBarHeader() {
        return true;
    }

    @Override
    public void bindViews(EntryViewHolder d) {
        super.bindViews(d);

        View item = d.getView(R.id.my_documents_change);
        Activity a = ViewUtils.getActivity(d.itemView.getContext());

        if (item != null) {
            item.setVisibility(View.VISIBLE);
            // The control is made visible even when the activity is not a DoneListener. In that
            // case the Debug check fails and no click listener is attached.
            if (Debug.check(a instanceof DoneListener)) {
                item.setOnClickListener(new ActivityClickListener(a));
            }
        }
    }

    @Override
    public void onBindViewHolder(EntryViewHolder h) {
        View item = h.getView(R.id.my_documents_change);

        if (item != null) {
            // Hiding the control and dropping the listener keeps a reused row from showing the
            // control or the click handling set by bindViews.
            item.setVisibility(View.GONE);
            item.setOnClickListener(null);
        }

    }
}
