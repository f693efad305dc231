/*
 * Refreshes StorageVolumeManager's mounted paths: the task exits unless it is still
 * pendingRefresh, rescans, and on a change restarts watchers, stores the list and notifies
 * listeners under the class lock, then clears the timer and pendingRefresh if nothing replaced it.
 */
package app.storage.volumes;

import java.util.List;
import java.util.TimerTask;

public class VolumeScanTask extends TimerTask {
    @Override
    public void run() {
        // only the currently scheduled task may refresh
        synchronized (StorageVolumeManager.class) {
            if (this != StorageVolumeManager.pendingRefresh) {
                return;
            }
        }
        List<String> newPaths = StorageVolumeManager.scanVolumePaths();
        // Only the count is compared, so a scan returning as many paths as before leaves watchers,
        // the stored list and listeners untouched; a null earlier list always counts as a change.
        if (StorageVolumeManager.mountedPaths == null || newPaths.size() != StorageVolumeManager.mountedPaths.size()) {
            StorageVolumeManager.stopWatchers();
            StorageVolumeManager.watchPaths(newPaths);
            StorageVolumeManager.mountedPaths = newPaths;
            synchronized (StorageVolumeManager.class) {
                for (StorageChangeListener listener : StorageVolumeManager.listeners) {
                    listener.onStorageChanged();
                }
            }
        }
        synchronized (StorageVolumeManager.class) {
            if (this == StorageVolumeManager.pendingRefresh) {
                if (null != StorageVolumeManager.watchTimer) {
                    StorageVolumeManager.watchTimer.cancel();
                    StorageVolumeManager.watchTimer = null;
                }
                StorageVolumeManager.pendingRefresh = null;
            }
        }
    }
}
