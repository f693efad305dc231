/*
 * Room entity for one row of available_offline_table, keyed by af_fileId. The row's fields are
 * exposed through ItemInfo. The waiting flag serves as isEnabled, the file id as the label, the
 * revision as the subtitle, the task id as the count and the local path as the key.
 */
package app.offline;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.accounts.files.ItemInfo;

@Entity(tableName = "available_offline_table")
public class OfflineFile implements ItemInfo {
    /**
     * Must not be null, since it is the primary key used by every OfflineDao query.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "af_fileId")
    public String fileId;

    @ColumnInfo(name = "offlineFilePath")
    public String filePath;

    @ColumnInfo(name = "isWaitingForDownload")
    public boolean waitingForDownload;

    @ColumnInfo(name = "offlineRevision")
    public String revision;

    @ColumnInfo(name = "taskId")
    public int taskId;

    @ColumnInfo(name = "needsUpdateFromServer")
    public boolean needsUpdate;

    /**
     * taskId and needsUpdate are not set here, so they start as 0 and false until DAO updates
     * change them.
     */
    public OfflineFile(@NonNull String fileId, String filePath, boolean waitingForDownload, String revision) {
        this.fileId = fileId;
        this.filePath = filePath;
        this.waitingForDownload = waitingForDownload;
        this.revision = revision;
    }

    @Override
    public boolean isEnabled() {
        return waitingForDownload;
    }

    @Override
    public String getLabel() {
        return fileId;
    }

    @Override
    public String getSubtitle() {
        return revision;
    }

    @Override
    public int getCount() {
        return taskId;
    }

    /**
     * The key is the local path, which may be null, rather than the file id.
     */
    @Override
    public String getKey() {
        return filePath;
    }
}
