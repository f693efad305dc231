/*
 * Room entity mapping one cloud file sent in a chat to a row of the files table, one column per
 * field.
 */
package chats.cache.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A row of the `files` table (FileEntity): a cloud file sent in a chat. fileId ("account:key")
 * is never null and unique.
 */
@Entity(tableName = "files")
public class CachedFile {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign a new row id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "size")
    public long size;

    @ColumnInfo(name = "num_revisions")
    public int numRevisions;

    @ColumnInfo(name = "file_id")
    public String fileId;

    @ColumnInfo(name = "account_id")
    public String accountId;

    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "content_type")
    public String contentType;

    @ColumnInfo(name = "access_own")
    public String accessOwn;

    @ColumnInfo(name = "access_parent")
    public String accessParent;

    @ColumnInfo(name = "head_revision")
    public String headRevision;

    @ColumnInfo(name = "description")
    public String description;

    /**
     * Room stores each boolean as an integer, 1 for true and 0 for false.
     */
    @ColumnInfo(name = "is_shared")
    public boolean isShared;

    @ColumnInfo(name = "is_share_inherited")
    public boolean isShareInherited;

    @ColumnInfo(name = "is_dir")
    public boolean isDir;

    @ColumnInfo(name = "is_publicly_shared")
    public boolean isPubliclyShared;

    @ColumnInfo(name = "has_thumbnail")
    public boolean hasThumbnail;

    /**
     * SQLite has no date type, so Room can store these Date fields only through a type converter
     * registered on the database.
     */
    @ColumnInfo(name = "date_created")
    public Date dateCreated;

    @ColumnInfo(name = "date_modified")
    public Date dateModified;
}
