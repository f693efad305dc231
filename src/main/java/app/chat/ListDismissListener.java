/*
 * When a dialog over a messages list is dismissed and the fragment is not closing, starts a new
 * thread that runs ShowBlockedMemberRunnable for that fragment.
 */
package app.chat;

import android.content.DialogInterface;

import com.fenlerel.office.chat.MessagesListFragment;

public final class ListDismissListener implements DialogInterface.OnDismissListener {
    public final MessagesListFragment fragment;

    public ListDismissListener(MessagesListFragment messagesListFragment) {
        this.fragment = messagesListFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (!fragment.isClosing) {
            new Thread(new ShowBlockedMemberRunnable(fragment)).start();
        }
    }
}
