/*
 * Click listener that collapses the messages list through setExpanded(false) on the fragment,
 * whichever view was clicked.
 */
package app.chat;

import android.view.View;

import com.fenlerel.office.chat.MessagesListFragment;

public final class MessagesCollapseListener implements View.OnClickListener{
    public final MessagesListFragment fragment;

    public MessagesCollapseListener(MessagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.setExpanded(false);
    }
}
