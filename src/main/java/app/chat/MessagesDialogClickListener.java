/*
 * Routes the buttons of a dialog over a messages list. The positive button confirms through
 * onConfirmed, the negative button finishes the host activity, and any other button does nothing.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.office.chat.MessagesListFragment;

public final class MessagesDialogClickListener implements DialogInterface.OnClickListener {
    public final MessagesListFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.onConfirmed();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            fragment.getHostActivity().finish();
        }
    }

    public MessagesDialogClickListener(MessagesListFragment fragment) {
        this.fragment = fragment;
    }
}
