package app.chat;

/**
 * Told the number of chats with unread messages, on the main thread.
 */
public interface UnreadCountListener {
    void onUnreadCountChanged(int count);
}
