package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the `event_accounts` table (EventAccountEntity): an account an event names (for
 * example one added to or removed from the chat).
 */
@Entity(tableName = "event_accounts")
public class EventAccount {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "event_id")
    public long eventId;

    @ColumnInfo(name = "account_id")
    public String accountId;

    public EventAccount() {
    }

    public EventAccount(long eventId, String accountId) {
        this.eventId = eventId;
        this.accountId = accountId;
    }
}
