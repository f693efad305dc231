/*
 * Base of chat list entries, holding list position and display text.
 */
package app.chat.cache;

public abstract class ChatListItemBase {
    public int position;
    public String text;

    public ChatListItemBase(String key, int position, String text) {
        this.position = position;
        this.text = text;
    }
}
