/*
 * Keeps one shared broadcast receiver for media mount, unmount and eject events and passes each
 * event on to the registered StorageListeners. Adding a listener registers the receiver. Removing
 * the last one unregisters it and drops the cached root entries. On each broadcast, the storage
 * root entries are rebuilt from the current volumes before the listeners are called.
 */
package app.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.util.sdenv.SdEnvironmentPoll;

import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import app.storage.volumes.StorageVolumeManager;
import com.fenlerel.worker.ThreadUtils;

public class StorageReceiver extends BroadcastReceiver {

    public interface StorageListener {
        void onMediaMounted(String volumePath);
        void onStorageChanged(String volumePath);
    }

    public List<StorageListener> listeners = new ArrayList<>();
    public static StorageReceiver instance;
    public boolean registered;
    /**
     * Root entries built on the latest broadcast; null before the first broadcast and after the
     * last listener leaves.
     */
    public List<FileEntry> entries;

    /**
     * Gets the shared instance of the broadcast receiver
     */
    public static StorageReceiver getInstance() {
        if (instance == null) {
            instance = new StorageReceiver();
        }
        return instance;
    }

    public static StorageReceiver get() {
        return getInstance();
    }

    public void register(StorageListener listener) {
        addListener(listener);
    }

    public void unregister(StorageListener listener) {
        removeListener(listener);
    }

    /**
     * Whether the path lies on one of the storage volumes.
     */
    public boolean isPathInRoots(String path) {
        if (path == null) {
            return false;
        }
        for (String root : StorageVolumeManager.scanVolumePaths()) {
            // This is a prefix test, so a path equal to or below any volume root counts; with no
            // volumes the answer is false.
            if (UriOps.isPathPrefix(root, path)) {
                return true;
            }
        }
        return false;
    }

    public final FileEntry createEntry(String path, String name, CharSequence extra) {
        int icon = FileHelpers.getIconForPath(path);
        Uri uri = Uri.fromFile(new java.io.File(path));
        return new FixedPathEntry(uri, name, icon, extra, R.layout.icon_root_list_item);
    }

    public final void addRootEntries(List<FileEntry> entries){
        List<String> paths = StorageVolumeManager.scanVolumePaths();
        SdEnvironmentPoll poll = SdEnvironmentPoll.instance;
        // Polling runs on a worker thread, and the entries below are built at once without waiting
        // for it.
        ThreadUtils.execute(() -> SdEnvironmentPoll.pollPaths(poll, paths));

        CharSequence description1 = BaseApplication.get().getText(R.string.internal_storage_description);
        CharSequence description2 = BaseApplication.get().getText(R.string.external_files_description);

        // One entry per volume in scan order; removable volumes get the external description, the
        // others the internal one.
        for (String path : paths) {
            String name = StorageVolumeManager.getVolumeName(path);
            boolean isExternal = StorageVolumeManager.isPathRemovable(path);
            CharSequence description = isExternal ? description2 : description1;
            entries.add(createEntry(path, name, description));
        }
    }

    /**
     * Finds the first entry that is not removable storage.
     *
     * @return the entry, or null if there is none
     */
    public FileEntry findDefaultEntry() {
        // Returns the first non-removable volume in scan order, so for [internal, removable card]
        // it gives the internal one with the internal description.
        List<String> paths = StorageVolumeManager.scanVolumePaths();

        CharSequence description1 = BaseApplication.get().getText(R.string.internal_storage_description);
        CharSequence description2 = BaseApplication.get().getText(R.string.external_files_description);

        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            String name = StorageVolumeManager.getVolumeName(path);
            boolean isExternal = StorageVolumeManager.isPathRemovable(path);
            CharSequence description = isExternal ? description2 : description1;
            if (!isExternal) {
                return createEntry(path, name, description);
            }
        }
        return null;
    }

    /**
     * Adds a listener for storage changes
     *
     * @param listener to be notified
     */
    public void addListener(StorageListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // The list is never empty here, so every call, even a duplicate add, passes the filter to
        // registerReceiverSafely again.
        if (!listeners.isEmpty()) {
            registered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media intents carry the volume as a file uri, and a filter with no data scheme would
            // match none of them.
            filter.addDataScheme("file");
            BaseApplication.registerReceiverSafely(this, filter);
        }
    }

    /**
     * Removes a listener from the list
     *
     * @param listener to unregister
     */
    public void removeListener(StorageListener listener) {
        listeners.remove(listener);
        // Failures while unregistering are swallowed, so the state below still resets.
        if (listeners.isEmpty()) {
            try {
                BaseApplication.unregisterReceiverSafely(this);
            } catch (Throwable ignored) {
            }
            registered = false;
            //try to free root entries
            if (entries != null) {
                entries.clear();
                entries = null;
            }
        }
    }

    /**
     * Fired when a storage event happens.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //if there is no listener list, we stop processing this broadcast
        if (listeners == null)
            return;
        // A new list is assigned rather than clearing the old one, so a caller holding the
        // previous list keeps it unchanged.
        List<FileEntry> roots = new ArrayList<>();
        entries = roots;
        addRootEntries(roots);

        for (StorageListener listener : listeners) {
            // Mounted events call onMediaMounted and then onStorageChanged, while unmount and
            // eject call only onStorageChanged, each with the intent's data string.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                listener.onMediaMounted(intent.getDataString());
            }
            listener.onStorageChanged(intent.getDataString());
        }
    }
}
