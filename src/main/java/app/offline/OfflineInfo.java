/*
 * Holds one file's offline-copy columns, read by column name from available_offline_table, and
 * exposes them through ItemInfo: enabled means waiting for download, the label is the file id, the
 * subtitle is the offline revision, the key is the local path and the count is the task id.
 */
package app.offline;

import androidx.room.ColumnInfo;

import app.accounts.files.ItemInfo;

public class OfflineInfo implements ItemInfo {
    @ColumnInfo(name = "af_fileId")
    public String afFileId;
    @ColumnInfo(name = "offlineFilePath")
    public String offlineFilePath;
    @ColumnInfo(name = "isWaitingForDownload")
    public boolean isWaitingForDownload;
    @ColumnInfo(name = "taskId")
    public int taskId;
    @ColumnInfo(name = "offlineRevision")
    public String offlineRevision;

    @Override
    public boolean isEnabled() {
        return isWaitingForDownload;
    }

    @Override
    public String getLabel() {
        return afFileId;
    }

    @Override
    public String getSubtitle() {
        return offlineRevision;
    }

    @Override
    public String getKey() {
        return offlineFilePath;
    }

    @Override
    public int getCount() {
        return taskId;
    }
}
