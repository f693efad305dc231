/*
 * Marks as read, through the fragment's adapter, every message whose attachment matches one of the
 * given file ids. Then it dismisses the fragment's drop-down if there is one.
 */
package app.chat;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.office.chat.MessagesListFragment;

import java.util.List;

public final class ReadAndDismissRunnable implements Runnable {
    public final List ids;
    public final MessagesListFragment fragment;

    public ReadAndDismissRunnable(MessagesListFragment fragment, List list) {
        this.fragment = fragment;
        this.ids = list;
    }

    @Override
    public final void run() {
        for (FileId fileId : (List<FileId>) this.ids) {
            fragment.adapter.setItemRead(fileId, true);
        }
        if (fragment.dropDown != null) {
            fragment.dropDown.dismiss();
        }
    }
}
