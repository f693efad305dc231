/*
 * FileObserver that starts watching as soon as it is built and, for each event carrying a path
 * while StorageVolumeManager has listeners, schedules a VolumeScanTask 500 ms later on the
 * manager's shared timer.
 */
package app.storage.volumes;

import android.os.FileObserver;

import androidx.annotation.Nullable;

import java.util.Timer;

public class VolumeObserver extends FileObserver {

    public VolumeObserver(String path) {
        super(path);
        startWatching();
    }

    @Override
    public void onEvent(int event, @Nullable String path) {

        try {
            // Masking with ALL_EVENTS drops flag bits, so events made only of flags are ignored.
            int eventType = event & FileObserver.ALL_EVENTS;
            if (path == null || eventType == 0 || StorageVolumeManager.listeners.isEmpty())
                return;

            // Takes the same lock as the manager's synchronized static methods, so the timer is
            // created once even with concurrent events.
            synchronized (StorageVolumeManager.class) {
                if (StorageVolumeManager.watchTimer == null)
                    StorageVolumeManager.watchTimer = new Timer();
                StorageVolumeManager.pendingRefresh = new VolumeScanTask();
                StorageVolumeManager.watchTimer.schedule(StorageVolumeManager.pendingRefresh, 500);
            }

        } catch (Throwable ignored) {
        }

    }
}
