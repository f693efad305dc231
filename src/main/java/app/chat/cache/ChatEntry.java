package app.chat.cache;

/**
 * A file of a chat event, as ChatCacheManager fills it from the server's event.
 */
public class ChatEntry extends ChatFileInfo {
}
