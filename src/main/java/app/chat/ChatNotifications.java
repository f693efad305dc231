package app.chat;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenlerel.login.ILogin;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.ChatNotificationManager;
import com.fenlerel.filemano.R;

import java.util.Map;

import app.chat.groups.GroupsConfigurationManager;
import app.core2.BaseApplication;
import app.messaging.Flags;
import app.messaging.Registrable;

/**
 * The "group" push shown as a notification that opens the chat, unless the chat is muted; the
 * notifications go when the user logs out. The payload is the push's data map (group, message).
 */
public class ChatNotifications implements Registrable, ILogin.LoginListener {
    private final java.util.Set<Integer> shown = new java.util.HashSet<>();

    @Override
    public Class loadClass(String key) {
        return "group".equals(key) ? Map.class : null;
    }

    @Override
    public boolean handle(Context context, String key, Object value, Flags flags) {
        if (!(value instanceof Map)) {
            return false;
        }
        Map map = (Map) value;
        Object group = map.get("group");
        if (group == null) {
            return false;
        }
        long chatId;
        try {
            chatId = Long.parseLong(group.toString());
        } catch (NumberFormatException e) {
            return false;
        }
        if (GroupsConfigurationManager.getInstance().isChatMuted(chatId)) {
            return false;
        }
        Object message = map.get("message");
        int id = (int) (chatId ^ (chatId >>> 32));
        synchronized (shown) {
            shown.add(id);
        }
        ChatNotificationManager.showNotification(MessagesActivity.createIntent(chatId, false), id,
                BaseApplication.get().getString(R.string.chat_notification_new_message),
                message != null ? message.toString() : "");
        return true;
    }

    /**
     * Last of the "group" handlers: showing the notification ends the push's round, so the open
     * chat (MessageEventHandler) and the unread count (UnseenEventsManager) take it first.
     */
    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public void onEmailChanged(@Nullable String email) {
    }

    @Override
    public void onLogout() {
        synchronized (shown) {
            for (int id : shown) {
                ChatNotificationManager.cancelNotification(id);
            }
            shown.clear();
        }
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    public void onProfileChanged() {
    }
}
