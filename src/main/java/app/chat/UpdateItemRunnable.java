/*
 * Posted work that moves one message in the fragment's adapter. Passing groupingChanged as true
 * removes the item and reinserts it at its timestamp-ordered position.
 */
package app.chat;

import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

public final class UpdateItemRunnable implements Runnable {
    public final MessageItem item;
    public final MessagesListFragment fragment;

    public UpdateItemRunnable(MessagesListFragment fragment, MessageItem messageItem) {
        this.fragment = fragment;
        this.item = messageItem;
    }

    @Override
    public final void run() {
        this.fragment.adapter.updateItem(this.item, true);
    }
}
