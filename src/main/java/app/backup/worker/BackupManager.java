/*
 * Keeps the backup upload state in a Room database named "backup", opened once when the class
 * loads, and shares its DAO and one progress counter. The counter holds how many files are pending
 * (total) and how many have finished (done). After every change, a clone of it is published to
 * app.about.BackupManager.backupListener. reload resets the counter from the database's pending
 * count, and bumpVersion advances it after each upload. BackupUploadTask uses isFatalError to
 * decide whether a failed upload still counts as done.
 */
package app.backup.worker;

import androidx.annotation.WorkerThread;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.volley.NoConnectionError;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.dorleria.backup.BackupRoom;
import com.fenlerel.office.exceptions.NotEnoughStorageException;

import app.core2.BaseApplication;
import app.util.DensityUtils;
import connect.login.ConnectConfig;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

@WorkerThread
public class BackupManager {

    /**
     * With fallbackToDestructiveMigration, a schema version change rebuilds the database empty
     * instead of failing to open it.
     */
    public static final BackupRoom database;

    public static final BackupFileDao dao;

    /**
     * Shared between threads: reads and writes of total and done are made while holding this
     * object's monitor.
     */
    public static final ProgressCounter progress;

    static {
        RoomDatabase.Builder<BackupRoom> builder = Room
                .databaseBuilder(BaseApplication.get(), BackupRoom.class, "backup")
                .fallbackToDestructiveMigration();
        // main thread queries are allowed only outside test mode
        if (!Debug.isTestMode)
            builder.allowMainThreadQueries();
        database = builder.build();
        dao = database.getBackupDao();
        DensityUtils.dpToPx(24.0F);
        progress = new ProgressCounter();
        // Runs once at class load, so the counter starts from the rows already pending, for
        // example total 5 and done 0.
        BackupManager.reload();
    }

    /**
     * Called once per finished file. With total 5, three calls move done from 0 to 3. The
     * published clone is taken after the lock is released.
     */
    public static void bumpVersion() {
        synchronized (progress) {
            progress.done++;
        }
        app.about.BackupManager.backupListener = progress.clone();
    }

    /**
     * Only directories whose map value is true become EnabledFolder rows. The DAO replaces the
     * enabled set with them, then the counter is reset, because the pending count may change with
     * the folder set.
     */
    public static List<EnabledFolder> getEnabledFiles() {
        Map<String, Boolean> map = app.backup.BackupManager.INSTANCE.getDirs();
        ArrayList<EnabledFolder> enabled = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            if (!e.getValue())
                continue;
            EnabledFolder folder = new EnabledFolder(e.getKey());
            enabled.add(folder);
        }
        dao.replaceEnabled(enabled);
        reload();
        return enabled;
    }

    /**
     * Static synchronized, so it locks BackupManager.class, the same lock syncFile holds while it
     * writes rows and bumps the counter. Progress is restarted, not kept: done goes back to 0 and
     * total becomes the current pending count.
     */
    @WorkerThread
    public static synchronized void reload() {
        int count = dao.countPending();
        synchronized (progress) {
            progress.total = count;
            progress.done = 0;
        }
        app.about.BackupManager.backupListener = progress.clone();
    }

    /**
     * The checks use isInstance, so subclasses of the listed storage, I/O and network types also
     * count as non-fatal. Non-fatal failures leave the progress counter unchanged.
     */
    public static boolean isFatalError(Throwable e) {
        for (Class<?> nonFatal : new Class<?>[]{NotEnoughStorageException.class, IOException.class, NoConnectionError.class,
                SSLException.class, UnknownHostException.class, ConnectException.class, SocketException.class})
            if (nonFatal.isInstance(e))
                return false;
        if (e instanceof ApiException) {
            ApiException aEx = (ApiException) e;
            if (aEx.getApiErrorCode() == ApiErrorCode.faeEntryNotFound)
                return false;//ignore faeEntryNotFound errors
        }
        // Logging happens only for failures judged fatal, and only when the
        // backupStateBumpDoneError config flag is set.
        if (ConnectConfig.getBoolean("backupStateBumpDoneError"))
            Debug.logException(e, "shouldBumpDone reason");
        return true;
    }
}
