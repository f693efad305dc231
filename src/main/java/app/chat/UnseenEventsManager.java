package app.chat;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;

import app.core2.BaseApplication;
import app.login.ApiCallback;
import app.messaging.Flags;
import app.messaging.Registrable;
import groups.GroupService;

/**
 * Keeps the number of chats with unread messages and tells the screens showing it (the
 * navigation badge, the home screen). The chat list reports the count it loaded; a chat push or a
 * login asks the server again; a logout clears it.
 */
public class UnseenEventsManager implements Registrable, ILogin.LoginListener {
    public static final List<UnreadCountListener> listeners = new ArrayList<>();

    private static volatile int unreadCount;

    public static int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Stores count and tells every listener on the main thread.
     */
    public static void notifyUnreadCount(final int count) {
        unreadCount = count;
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<UnreadCountListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (UnreadCountListener listener : copy) {
                    listener.onUnreadCountChanged(count);
                }
            }
        });
    }

    /**
     * Asks the server for the number of chats with unread messages.
     */
    public static void refresh() {
        GroupService service = BaseApplication.getLoginService().getGroupService();
        if (service == null) {
            return;
        }
        service.totalUnreadGroups().enqueue(new ApiCallback<Integer>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
            }

            @Override
            public void onSuccess(Integer count) {
                if (count != null) {
                    notifyUnreadCount(count);
                }
            }
        });
    }

    /**
     * Chat pushes ("group") change the count.
     */
    @Override
    public Class loadClass(String key) {
        return "group".equals(key) ? Object.class : null;
    }

    @Override
    public boolean handle(Context context, String key, Object value, Flags flags) {
        refresh();
        return false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onEmailChanged(@Nullable String email) {
    }

    @Override
    public void onLogout() {
        notifyUnreadCount(0);
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginFinished() {
        refresh();
    }

    @Override
    public void onSyncFinished() {
        refresh();
    }

    @Override
    public void onProfileChanged() {
    }
}
