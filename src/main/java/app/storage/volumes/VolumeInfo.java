/*
 * Holds fixed facts about one storage volume: its optional platform StorageVolume, name, path and
 * removable and emulated flags, plus internalPath, computed once by StorageVolumeManager from the
 * stored path. matchesUuid and toString only read these fields.
 */
package app.storage.volumes;

import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.helpers.AppHelpers;

import java.io.File;

public class VolumeInfo {
    @Nullable
    public final StorageVolume volume;

    @NonNull
    public final String path;

    @NonNull
    public final String name;

    public final boolean removable;

    public final boolean emulated;

    public final boolean internalPath;

    public VolumeInfo(@Nullable StorageVolume volume, @NonNull String name, @NonNull String path, boolean isRemovable, boolean isEmulated) {
        this.volume = volume;
        this.path = path.endsWith("/") ? AppHelpers.substringFrom(path, -1, 0) : path;
        this.name = name;
        removable = isRemovable;
        emulated = isEmulated;
        // Uses the adjusted path rather than the constructor argument, so the trailing-slash
        // handling above feeds into this flag.
        internalPath = StorageVolumeManager.isInternalStorage(this.path);
    }

    /**
     * Returns false when there is no StorageVolume, when it has no UUID, or when reading it
     * throws; a missing UUID is passed to Debug.fail only for volumes off the internal path.
     */
    public boolean matchesUuid(@NonNull String uuid) {
        if (volume == null)
            return false;
        try {
            File externalDir = StorageVolumeManager.externalStorageDir;
            String volUuid = volume.getUuid();
            if (volUuid == null) {
                if (!internalPath)
                    Debug.fail(uuid + " \u2588 " + this);
                return false;
            } else {
                return volUuid.equals(uuid);
            }
        } catch (Throwable t) {
            Debug.reportException(t, uuid + " \u2588 " + this);
        }
        return false;
    }

    @Override
    public String toString() {
        String res = "";
        res += name;
        res += " \u2588 " + path;
        res += " \u2588 " + removable;
        res += " \u2588 " + emulated;
        // storageVolume
        res += " \u2588 " + volume;
        return res;
    }
}
