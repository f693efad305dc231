/*
 * Runnable that hands a stored load result to a chats list fragment through onLoaded, so the
 * delivery can be posted to whichever thread runs it. The same fragment and result are delivered
 * on every run.
 */
package app.chat;

import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.MessagesListFragment;

public final class ItemUpdateRunnable implements Runnable {
    public final ChatsFragment fragment;
    public final LoadResult result;

    public ItemUpdateRunnable(ChatsFragment chatsFragment, LoadResult loadResult) {
        this.fragment = chatsFragment;
        this.result = loadResult;
    }

    @Override
    public final void run() {
        DirFragment fragment = this.fragment;
        LoadResult result = this.result;
        int margin = MessagesListFragment.STATUS_MARGIN;
        fragment.onLoaded(result);
    }
}
