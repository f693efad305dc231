package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the `profiles` table (ProfileEntity): an account known from the server (serverId) or
 * a device contact (nativeId) not yet matched to one.
 */
@Entity(tableName = "profiles")
public class Profile2 {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "server_id")
    public String serverId;

    @ColumnInfo(name = "email")
    public String email;

    @ColumnInfo(name = "phone")
    public String phone;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "local_name")
    public String localName;

    @ColumnInfo(name = "photo_url")
    public String photoUrl;

    @ColumnInfo(name = "native_id")
    public String nativeId;

    @ColumnInfo(name = "is_same_subscription")
    public boolean isSameSubscription;

    @ColumnInfo(name = "has_os_with_chats")
    public boolean hasOsWithChats;

    @ColumnInfo(name = "has_fc_with_chats")
    public boolean hasFcWithChats;
}
