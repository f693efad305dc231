/*
 * Turns a plain click into the holder's long-click handling, passing the holder's menu icon as the
 * view, so both gestures reach onLongClick.
 */
package app.dorleria.actions;

import android.view.View;

import app.ribbon.viewoptions.EntryViewHolder;

public final class ClickForwarder implements View.OnClickListener {
    public final EntryViewHolder target;

    @Override
    public final void onClick(View view) {
        target.onLongClick(target.getMenuIcon());
    }

    public ClickForwarder(EntryViewHolder target) {
        this.target = target;
    }
}
