/*
 * Room database over the backup file and enabled folder tables at schema version 4; the class is
 * also its own converter holder, so FileId columns are stored as account and key joined by one
 * space.
 */
package com.fenlerel.dorleria.backup;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

import app.backup.worker.BackupFile;
import app.backup.worker.BackupFileDao;
import app.backup.worker.EnabledFolder;

@Database(entities = {
        BackupFile.class,
        EnabledFolder.class}, version = 4, exportSchema = false)
@TypeConverters(BackupRoom.class)
public abstract class BackupRoom extends RoomDatabase {
    public abstract BackupFileDao getBackupDao();

    @TypeConverter
    public static String fileIdToString(FileId id) {
        return (id == null) ? null : id.getAccount() + ' ' + id.getKey();
    }

    @TypeConverter
    public static FileId stringToFileId(String id) {
        if (id == null)
            return null;
        // Splitting at the first space lets the key hold spaces but not the account: "acc k 1"
        // gives account acc and key "k 1". Without a space, idx is -1 and substring(0, -1) throws.
        int idx = id.indexOf(' ');
        Debug.check(idx != -1);
        FileId fileId = new FileId();
        fileId.setAccount(id.substring(0, idx));
        fileId.setKey(id.substring(idx + 1));
        return fileId;
    }
}
