package app.chat.cache;

import java.util.Date;

/**
 * A cloud file sent in a chat, with the chat's access to it and its upload state (1 uploading,
 * 2 failed, 3 canceled, 4 unknown). Stored as rows of `files` and `event_files`.
 */
public class ChatFileInfo {
    public long size;
    public int numRevisions;
    public String account;
    public String key;
    public String name;
    public String contentType;
    public String accessOwn;
    public String accessParent;
    public String headRevision;
    public String description;
    public String access;
    public boolean shared;
    public boolean shareInherited;
    public boolean dir;
    public boolean publiclyShared;
    public boolean hasThumbnail;
    public Date created;
    public Date modified;
    public int status;
    public boolean noAccess;

    /**
     * The id the cache keys the file by: "account:key".
     */
    public String getFileId() {
        return account + ":" + key;
    }
}
