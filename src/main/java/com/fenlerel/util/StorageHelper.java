package com.fenlerel.util;

import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.storage.volumes.StorageVolumeManager;
import app.storage.volumes.VolumeInfo;

/**
 * Volume lookups under the names the older storage code uses (SafUtils, the analyzer, the home and
 * root loaders). The volume list and the mounted-volume map are those of StorageVolumeManager.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    /**
     * Free and total bytes of one volume. freeBytes and totalBytes are the same values as free and
     * total.
     */
    public static class SpaceInfo extends app.storage.volumes.SpaceInfo {
        public final long freeBytes;
        public final long totalBytes;

        public SpaceInfo(long freeBytes, long totalBytes) {
            super(freeBytes, totalBytes, "", -1);
            this.freeBytes = freeBytes;
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Space of the file system holding path; on internal storage the total is the one the system
     * reports for the whole internal volume.
     */
    @NonNull
    public static SpaceInfo getSpaceInfo(String path) {
        app.storage.volumes.SpaceInfo info = StorageVolumeManager.getSpaceInfo(path);
        return new SpaceInfo(info.free, info.total);
    }

    @NonNull
    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        List<StorageVolume> volumes = StorageVolumeManager.getStorageVolumes(storageManager);
        return volumes.toArray(new StorageVolume[0]);
    }

    /**
     * The id that document ids of the volume's SAF trees start with: "primary" for the primary
     * volume, the file system uuid for the others (null when the volume has none).
     */
    @Nullable
    public static String getVolumeUuid(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (volume.isPrimary())
                return "primary";
            return volume.getUuid();
        }
        try {
            if ((Boolean) StorageVolume.class.getMethod("isPrimary").invoke(volume))
                return "primary";
            return (String) StorageVolume.class.getMethod("getUuid").invoke(volume);
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    public static String getVolumePath(StorageVolume volume) {
        return StorageVolumeManager.getVolumePath(volume);
    }

    @Nullable
    private static VolumeInfo findVolume(String path, boolean matchPrefix) {
        if (TextUtils.isEmpty(path))
            return null;
        return StorageVolumeManager.getVolume(StorageVolumeManager.trimTrailingSlash(path), matchPrefix);
    }

    /**
     * A path on a known removable, not emulated volume (an SD card or USB drive), where writing
     * needs a SAF tree.
     */
    public static boolean isInUsbMap(String path) {
        VolumeInfo volume = findVolume(path, true);
        return volume != null && volume.removable && !volume.emulated;
    }

    /**
     * A path on emulated storage (the internal shared storage), where the storage permission is
     * enough to write.
     */
    public static boolean isEmulated(String path) {
        VolumeInfo volume = findVolume(path, true);
        if (volume != null)
            return volume.emulated;
        return StorageVolumeManager.isInternalStorage(path);
    }

    /**
     * Whether the volume mounted at path is removable. A path that is no known volume counts as
     * removable unless it is internal storage.
     */
    public static boolean isRemovable(String path) {
        VolumeInfo volume = findVolume(path, false);
        if (volume != null)
            return volume.removable;
        return !StorageVolumeManager.isInternalStorage(path);
    }
}
