/*
 * Callback interface registered through StorageVolumeManager's add/remove listener methods.
 */
package app.storage.volumes;

public interface StorageChangeListener {
    void onStorageChanged();
}
