/*
 * Room entity for one chat, holding its counters, flags and dates, with one field for each column
 * of the chats table.
 */
package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A row of the `chats` table (ChatsDatabase_Impl names it ChatEntity). serverId is the group id
 * on the server and is unique; lastEventIdString names the chat's last event.
 */
@Entity(tableName = "chats")
public class Chat {
    /**
     * The local row id. With autoGenerate, an id of 0 on insert lets SQLite assign the next one.
     * The server's id for the chat is kept separately in serverId.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "server_id")
    public long serverId;

    @ColumnInfo(name = "chat_id")
    public long chatId;

    @ColumnInfo(name = "last_event_id")
    public long lastEventId;

    /**
     * A count kept with the chat and stored as an integer column. Room does not limit its range.
     */
    @ColumnInfo(name = "num_new_events")
    public int numNewEvents;

    @ColumnInfo(name = "num_total_members")
    public int numTotalMembers;

    /**
     * Each flag is stored as 1 or 0.
     */
    @ColumnInfo(name = "is_dirty")
    public boolean isDirty;

    @ColumnInfo(name = "is_personal")
    public boolean isPersonal;

    @ColumnInfo(name = "is_first_time_open")
    public boolean isFirstTimeOpen;

    @ColumnInfo(name = "last_event_id_string")
    public String lastEventIdString;

    @ColumnInfo(name = "creator_id")
    public String creatorId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "photo_url")
    public String photoUrl;

    @ColumnInfo(name = "added_by_unknown_id")
    public String addedByUnknownId;

    /**
     * Every Date column needs a type converter registered on the database, and a null Date stays
     * NULL in the row.
     */
    @ColumnInfo(name = "date_created")
    public Date dateCreated;

    @ColumnInfo(name = "last_active_date")
    public Date lastActiveDate;

    @ColumnInfo(name = "date_muted")
    public Date dateMuted;

    @ColumnInfo(name = "date_cleared_content")
    public Date dateClearedContent;

    @ColumnInfo(name = "date_hidden")
    public Date dateHidden;

    @ColumnInfo(name = "date_deleted")
    public Date dateDeleted;

    @ColumnInfo(name = "newest_event_date")
    public Date newestEventDate;
}
