package app.chat.cache;

/**
 * Adds priority, tag and pinned to ChatFileInfo. Defaults are 0, null and false.
 */
public class ChatEntry extends ChatFileInfo {
    public int priority;
    public String tag;
    public boolean pinned;
}
