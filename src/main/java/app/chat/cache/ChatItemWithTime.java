/*
 * A member list entry that also carries a timestamp as a long.
 */
package app.chat.cache;

import androidx.annotation.NonNull;

public class ChatItemWithTime extends ChatItem2 {
    public long timestamp;

    public ChatItemWithTime(@NonNull ChatMember item, long timestamp, int position) {
        super(item, position);
        this.timestamp = timestamp;
    }
}
