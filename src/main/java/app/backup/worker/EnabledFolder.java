/*
 * Room entity for the enabled table: one row per folder path whose files the backup DAO queries
 * include.
 */
package app.backup.worker;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "enabled")
public class EnabledFolder {
    @NonNull
    @PrimaryKey
    public String path;

    public EnabledFolder(String path) {
        this.path = path;
    }
}
