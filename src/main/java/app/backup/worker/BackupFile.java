/*
 * Room entity for one file tracked for backup, keyed by its full path. It stores the file's mtime,
 * size and hash together with the type and ids from the last backup offer response. The dir column
 * is what the DAO joins against the enabled-folder table.
 */
package app.backup.worker;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.OfferBackupResponse;

import app.files.FileUtils2;

@Entity
public class BackupFile {
    @NonNull
    @PrimaryKey
    public String path;
    @NonNull
    public String dir;
    public long mtime;
    public long size;
    @NonNull
    public String hash;
    public OfferBackupResponse.Type respType;
    public FileId respFileId;
    public FileId respParentId;

    /**
     * Used by the DAO, which fills every column from a cursor field by field.
     */
    public BackupFile() {
    }

    @Override
    @NonNull
    public String toString() {
        return this.dir + " \u2588 " + (this.path != null ? FileUtils2.getFileName(this.path) : "null");
    }

    /**
     * Ignored by Room so rows are built through the no-argument constructor. Here dir is
     * everything before the last '/': "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", while "a.jpg" and
     * "/a.jpg" both give "".
     */
    @Ignore
    public BackupFile(@NonNull String path) {
        this.path = path;
        // directory part before the last '/'
        int lastIndexOf = path.lastIndexOf('/');
        this.dir = lastIndexOf == -1 ? "" : path.substring(0, lastIndexOf);
    }
}
