/*
 * Room DAO for the available_offline_table, whose rows are keyed by af_fileId. It records each
 * offline file's local path, its waiting-for-download flag, its task id and its revision.
 * Single-row reads return null when no row matches. Updates and deletes return the number of rows
 * they changed, so a result of 0 means the id was not found.
 */
package app.offline;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface OfflineDao {
    /**
     * REPLACE makes inserting an existing file id overwrite the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OfflineFile file);

    @Query("SELECT af_fileId,offlineFilePath, isWaitingForDownload, taskId, offlineRevision from available_offline_table")
    List<OfflineInfo> getOfflineFiles();

    @Query("SELECT offlineFilePath from available_offline_table WHERE  af_fileId = :fileId")
    String getFilePath(String fileId);

    /**
     * Because of the inner join, this returns null unless cloud_cache_table also has a row for the
     * file. It reads the cached uri in place of af_fileId.
     */
    @Query("SELECT uri,offlineFilePath, isWaitingForDownload, taskId, offlineRevision from available_offline_table INNER JOIN cloud_cache_table on cloud_cache_table.fileId = available_offline_table.af_fileId  WHERE af_fileId = :fileId")
    OfflineInfo getOfflineFile(String fileId);

    /**
     * Returns the id itself when a row exists, otherwise null, so it works as an existence check.
     */
    @Query("SELECT af_fileId from available_offline_table WHERE  af_fileId = :fileId")
    String getFileId(String fileId);

    @Query("DELETE from available_offline_table")
    int deleteAll();

    @Query("DELETE from available_offline_table WHERE af_fileId = :fileId")
    int deleteFile(String fileId);

    /**
     * Storing a path also clears the waiting flag, in a single statement.
     */
    @Query("UPDATE available_offline_table SET offlineFilePath=:offlineFilePath, isWaitingForDownload=0 WHERE af_fileId = :fileId")
    int updateFilePath(String fileId, String offlineFilePath);

    @Query("UPDATE available_offline_table SET offlineRevision=:revision WHERE af_fileId = :fileId")
    int updateRevision(String fileId, String revision);

    @Query("SELECT isWaitingForDownload from available_offline_table WHERE af_fileId=:fileId")
    boolean isWaitingForDownload(String fileId);

    @Query("UPDATE available_offline_table SET isWaitingForDownload=:waiting WHERE af_fileId = :fileId")
    int updateWaiting(String fileId, boolean waiting);

    @Query("UPDATE available_offline_table SET taskId=:taskId WHERE af_fileId = :fileId")
    int updateTaskId(String fileId, int taskId);

    /**
     * Takes an int for the boolean needsUpdateFromServer column, as 1 or 0.
     */
    @Query("UPDATE available_offline_table SET needsUpdateFromServer = :update WHERE af_fileId = :fileId")
    int updateNeedsUpdate(String fileId, int update);

    /**
     * Marks every offline file to be fetched again from the server; returns the number of rows.
     */
    @Query("UPDATE available_offline_table SET needsUpdateFromServer = 1")
    int reload();
}
