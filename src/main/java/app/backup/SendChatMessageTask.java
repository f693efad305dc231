/*
 * Starts a chat with the user id held in message unless it is the signed-in user's own id: a
 * ChatBundle with that recipient, chat type 2 and origin 1 goes to ChatHelper.uploadFiles with the
 * host's task manager and a GroupCreatedCallback.
 */
package app.backup;

import com.fenlerel.office.chat.ChatBundle;

import app.core2.BaseApplication;
import app.chat.ChatHelper;

public final class SendChatMessageTask implements Runnable {
    public final FileBrowserActivity host;
    public final String message;

    public SendChatMessageTask(FileBrowserActivity host, String message) {
        this.host = host;
        this.message = message;
    }

    public final void run() {
        // message must be non-null, since equals is called on it.
        if (!message.equals(BaseApplication.getLoginService().getUserId())) {
            ChatBundle chatBundle = new ChatBundle();
            chatBundle.setRecipientId(message);
            chatBundle.setChatType(2);
            chatBundle.setOrigin(1);
            ChatHelper.uploadFiles(this.host.getTaskManager(), chatBundle, -1L, new GroupCreatedCallback(this.host, true), null);
        }
    }
}
