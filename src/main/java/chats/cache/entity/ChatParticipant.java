package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the `members` table (MemberEntity): one account of one chat.
 */
@Entity(tableName = "members")
public class ChatParticipant {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "chat_id")
    public long chatId;

    @ColumnInfo(name = "account_id")
    public String accountId;

    public ChatParticipant() {
    }

    public ChatParticipant(long chatId, String accountId) {
        this.chatId = chatId;
        this.accountId = accountId;
    }
}
