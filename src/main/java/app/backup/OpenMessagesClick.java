/*
 * Click listener that starts the messages activity for a fixed chat id, using
 * MessagesActivity.createIntent with false as the second argument; the clicked view is ignored.
 */
package app.backup;

import android.app.Activity;
import android.view.View;

import com.fenlerel.office.chat.MessagesActivity;

public final class OpenMessagesClick implements View.OnClickListener {
    public final FileBrowserActivity activity;
    public final long chatId;

    public OpenMessagesClick(FileBrowserActivity fileBrowserActivity, long chatId) {
        this.activity = fileBrowserActivity;
        this.chatId = chatId;
    }

    public final void onClick(View view) {
        Activity activity = this.activity;
        long chatId = this.chatId;
        activity.startActivity(MessagesActivity.createIntent(chatId, false));
    }
}
