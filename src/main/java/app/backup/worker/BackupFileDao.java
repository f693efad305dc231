/*
 * Declares the queries over tracked files and the enabled-folder table. A file is listed or
 * counted only when its dir exactly equals an enabled path.
 */
package app.backup.worker;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public interface BackupFileDao {
    /**
     * A NULL respType fails the <> test in SQL, so rows with no response are left out here, though
     * countPending includes them.
     */
    @Query("select BackupFile.* from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH'")
    List<BackupFile> getAll();

    @Query("select * from BackupFile where path = :path")
    BackupFile get(String path);

    /**
     * Strategy 1 runs as INSERT OR REPLACE, so a row with the same path is overwritten.
     */
    @Insert(onConflict = 1)
    void insertFile(BackupFile backupFile);

    @Query("select count(*) from BackupFile inner join enabled on enabled.path = BackupFile.dir where respType <> 'SAMEHASH' or respType is null")
    int countPending();

    @Transaction
    void replaceEnabled(List<EnabledFolder> list);
}
