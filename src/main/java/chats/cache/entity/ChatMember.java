package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fenlerel.office.chat.cache.room.model.StreamStatus;

/**
 * A row of the `event_files` table (EventFileEntity): a file an event carries, with its upload
 * state and the chat's access to it.
 */
@Entity(tableName = "event_files")
public class ChatMember {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "event_id")
    public long eventId;

    @ColumnInfo(name = "file_id")
    public String fileId;

    @ColumnInfo(name = "is_removed")
    public boolean isRemoved;

    @ColumnInfo(name = "stream_status")
    public StreamStatus streamStatus;

    @ColumnInfo(name = "access")
    public String access;
}
