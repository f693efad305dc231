package com.fenlerel.dorleria.backup;

import static org.junit.Assert.*;

import com.fenlerel.connect.common.files.OfferBackupResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.backup.worker.BackupFile;
import app.backup.worker.BackupManager;
import app.backup.worker.EnabledFolder;

/**
 * Backup database: the folders chosen for backup are stored, and the files waiting for upload are those in a chosen
 * folder that the drive does not already hold.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRoomTest {
    /** A scanned file with its content hash, and the drive's answer to the backup offer (null: not asked yet). */
    private static BackupFile file(String path, OfferBackupResponse.Type answer) {
        BackupFile f = new BackupFile(path);
        f.hash = Integer.toHexString(path.hashCode());
        f.respType = answer;
        return f;
    }

    @Test
    public void pendingFilesAreThoseOfChosenFoldersNotYetOnTheDrive() throws Exception {
        Map<String, Boolean> dirs = new HashMap<>();
        dirs.put("/sdcard/DCIM", true);
        dirs.put("/sdcard/Other", false);
        app.backup.BackupManager.INSTANCE.updateDirs(dirs, null, false);

        // The database works off the main thread, as the backup worker runs it.
        List<EnabledFolder> enabled = Executors.newSingleThreadExecutor().submit((Callable<List<EnabledFolder>>) () -> {
            BackupManager.dao.insertFile(file("/sdcard/DCIM/a.jpg", null));
            BackupManager.dao.insertFile(file("/sdcard/DCIM/b.jpg", OfferBackupResponse.Type.SAMEHASH));
            BackupManager.dao.insertFile(file("/sdcard/Other/c.jpg", null));
            return BackupManager.getEnabledFiles();
        }).get();

        assertEquals(1, enabled.size());
        assertEquals("/sdcard/DCIM", enabled.get(0).path);
        assertEquals(1, BackupManager.progress.total);
    }
}
