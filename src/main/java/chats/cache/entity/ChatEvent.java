/*
 * Room entity for one chat event, mapped to the events table. chatId and the account ids tie it to
 * a chat and an author.
 */
package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fenlerel.office.chat.cache.room.model.EventType;

import java.util.Date;
import java.util.HashMap;

/**
 * A row of the `events` table (EventEntity): one event of a chat. serverIdString is never null.
 */
@Entity(tableName = "events")
public class ChatEvent {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign a new row id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "event_id")
    public long eventId;

    @ColumnInfo(name = "server_id")
    public long serverId;

    @ColumnInfo(name = "chat_id")
    public long chatId;

    @ColumnInfo(name = "server_id_string")
    public String serverIdString;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "account_id_string")
    public String accountIdString;

    @ColumnInfo(name = "account_id")
    public String accountId;

    /**
     * An enum is stored through Room's type conversion, so the column holds a converted value
     * rather than the object itself.
     */
    @ColumnInfo(name = "event_type")
    public EventType eventType;

    /**
     * A map has no column type of its own, so payload and metadata are stored through a type
     * converter registered on the database.
     */
    @ColumnInfo(name = "payload")
    public HashMap<String, String> payload;

    @ColumnInfo(name = "metadata")
    public HashMap<String, String> metadata;

    @ColumnInfo(name = "date_removed")
    public Date dateRemoved;

    @ColumnInfo(name = "date")
    public Date date;
}
