/*
 * Keeps a static, path-keyed snapshot of mounted storage volumes and answers path queries against
 * it. scanVolumePaths lists volumes from StorageManager, keeps the mounted ones that have a path
 * and a name, sorts their paths and swaps the new map into volumes with one assignment, while the
 * lookup methods only read that map. Registering a listener rescans and puts a VolumeObserver on
 * every fixed mount root and every mounted path, and those observers schedule refresh tasks on the
 * shared timer. The static synchronized methods share the class lock, which VolumeObserver also
 * takes. getSpaceInfo measures space through StatFs, widening the total for internal storage.
 */
package app.storage.volumes;

import android.annotation.TargetApi;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.util.sdenv.VolInfoNotFound;

import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.overlay.api.OverlayConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

public class StorageVolumeManager {

    /**
     * Read once when the class loads; isInternalStorage compares paths against this copy, while
     * getVolumeType asks Environment again on each call.
     */
    public final static File externalStorageDir;

    static {
        externalStorageDir = Environment.getExternalStorageDirectory();
    }

    /**
     * Watched on every watchPaths call in addition to the scanned paths, so events under these
     * directories also reach the observers.
     */
    public final static String[] mountRoots = {
            "/mnt/",
            "/Removable/",
            "/storage/"
    };

    /**
     * Null means no observers are active; stopWatchers returns early on null and resets the field
     * to null after stopping each observer.
     */
    public static List<VolumeObserver> watchers = null;

    /**
     * VolumeObserver reads isEmpty() on this list to skip scheduling a refresh when nobody is
     * registered.
     */
    public static List<StorageChangeListener> listeners = new ArrayList<>();
    /**
     * Created lazily by VolumeObserver on its first event; each event schedules a fresh task here
     * to run 500 ms later, and pendingRefresh is overwritten with the newest one.
     */
    public static Timer watchTimer;
    public static VolumeScanTask pendingRefresh;

    /**
     * Starts as an empty map and is swapped whole by scanVolumePaths only after the new map is
     * complete, so readers holding the lock see either the old or the new snapshot.
     */
    public static Map<String, VolumeInfo> volumes = Collections.emptyMap();
    /**
     * -1 means not yet queried (or below Android O), -2 means the query failed; any other value is
     * the cached result.
     */
    public static long internalTotalBytes = -1;
    public static List<String> mountedPaths;

    /**
     * Reflective handles cached on first use, only on releases below R (getPath) and below N
     * (getVolumeList).
     */
    public static Method getPathMethod = null;
    public static Method getVolumeListMethod;

    /**
     * Existing observers are stopped before rescanning so the new set replaces them instead of
     * stacking up. The list accepts duplicates, so adding the same listener twice needs two
     * removals.
     */
    public synchronized static void addListener(StorageChangeListener listener) {
        if (watchers != null)
            stopWatchers();

        listeners.add(listener);

        mountedPaths = scanVolumePaths();
        watchPaths(mountedPaths);
    }

    public static void addStorageChangeListener(StorageChangeListener listener) {
        addListener(listener);
    }

    public static void removeStorageChangeListener(StorageChangeListener listener) {
        removeListener(listener);
    }

    public synchronized static void removeListener(StorageChangeListener listener) {
        // List.remove drops only the first equal entry.
        listeners.remove(listener);

        // Removing the last listener stops watching and drops the path list, but volumes
        // keeps the last snapshot.
        if (listeners.isEmpty()) {
            stopWatchers();
            mountedPaths = null;
        }
    }

    public synchronized static void stopWatchers() {
        if (watchers == null)
            return;

        for (VolumeObserver watcher : watchers)
            watcher.stopWatching();
        watchers = null;
    }

    /**
     * Returns the mounted volume paths, sorted, and publishes their details in volumes.
     * Returns null, leaving the snapshot unchanged, when there is no StorageManager.
     */
    public synchronized static List<String> scanVolumePaths() {

        // The whole scan runs under the class lock, so lookups and listener changes wait until the
        // new snapshot is published.
        StorageManager storageManager = (StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null)
            return null;

        final List<String> result = new ArrayList<>();

        Map<String, VolumeInfo> volumesInfo = new HashMap<>();

        List<StorageVolume> storageVolumes = getStorageVolumes(storageManager);

        //populate internalTotalBytes
        getInternalTotalBytes();

        for (StorageVolume volume : storageVolumes) {

            if (volume == null)
                continue;

            // Volumes with no resolvable path are skipped before any state or name lookup.
            String volumePath = getVolumePath(volume);
            if (volumePath == null)
                continue;

            String volumeDesc = getVolumeDescription(volume);

            boolean isMounted = false;

            // On N and later the public getState is used; earlier releases go through reflection,
            // and any failure there leaves isMounted false, which keeps the volume out of the
            // result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String state = volume.getState();
                isMounted = state.equals(Environment.MEDIA_MOUNTED)
                        || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
            } else {
                try {
                    Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
                    String state = (String) getVolumeStateMethod.invoke(storageManager, volumePath);
                    isMounted = state.equals(Environment.MEDIA_MOUNTED)
                            || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
                } catch (Throwable ignored) {
                }
            }

            boolean internal;
            try {
                // A VolInfoNotFound from the internal check drops the volume entirely.
                internal = CommonUtils.isInternalVolume(volume, storageManager);
            } catch (VolInfoNotFound volInfoNotFound) {
                continue;
            }

            // getVolumeName still reads the previous snapshot here, because volumes is only
            // replaced at the end of the scan.
            if (TextUtils.isEmpty(volumeDesc) &&
                    isMounted) {
                //still no description
                //try from path
                volumeDesc = getVolumeName(volumePath);
            }

            // A volume still without a description is dropped; for unmounted volumes the
            // path-based name is never tried.
            if (volumeDesc == null)
                continue;

            if (isMounted) {

                // Defaults to removable when the reflective isRemovable call is unavailable or
                // fails.
                boolean isRemovable = true;
                try {
                    Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
                    isRemovable = (boolean) isRemovableMethod.invoke(volume);
                } catch (Throwable ignored) {
                }

                VolumeInfo volumeInfo = new VolumeInfo(volume,
                        volumeDesc, volumePath, isRemovable, internal);

                result.add(volumePath);
                volumesInfo.put(volumePath, volumeInfo);
            }
        }

        // Throws if OverlayConfig.settings is null, which ends the scan before volumes is
        // replaced.
        Objects.requireNonNull(OverlayConfig.settings);
        // hook that may modify the collected volumes
        CommonUtils.updateVolumes(storageManager, volumesInfo, result);

        Collections.sort(result, new VolumeComparator(volumesInfo));

        // Published only after the hook and the sort, so the map and the returned list describe
        // the same volumes.
        volumes = volumesInfo;

        return result;
    }

    /**
     * With matchPrefix false this is an exact key lookup, so callers trim trailing slashes first.
     * With matchPrefix true it returns the first key that is a plain string prefix of path, with
     * no separator check, and HashMap iteration order decides which wins when several keys match.
     */
    public static @Nullable
    synchronized VolumeInfo getVolume(@NonNull String path, boolean matchPrefix) {

        if (!matchPrefix)
            return volumes.get(path);

        for (Map.Entry<String, VolumeInfo> entry : volumes.entrySet()) {
            if (path.startsWith(entry.getKey()))
                return entry.getValue();
        }

        return null;
    }

    /**
     * Checks run in order, so a non-removable volume is type 1 even if emulated; 2 is removable
     * and emulated, 3 is removable at the primary external storage directory, 4 is any other
     * removable volume.
     */
    public static int getVolumeType(@NonNull VolumeInfo volumeInfo) {
        if (!volumeInfo.removable)
            return 1;
        else if (volumeInfo.emulated)
            return 2;
        else if (volumeInfo.path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
            return 3;
        else
            return 4;
    }

    /**
     * Expects a non-empty path; one trailing slash is trimmed so "/x/" finds key "/x". Paths not
     * in the snapshot are typed 1 when they look like internal storage, else 4.
     */
    public static int getPathType(@NonNull String path) {

        path = trimTrailingSlash(path);

        VolumeInfo volumeInfo = getVolume(path, false);
        if (volumeInfo == null) {
            if (isInternalStorage(path))
                return 1;
            return 4;
        }
        return getVolumeType(volumeInfo);
    }

    /**
     * Tries the internal-storage string, then the snapshot name, then derives a name from the last
     * path segment: "/mnt/usb_drive" becomes "usb drive" and then "Usb drive". An empty or blank
     * last segment, as in a path ending in '/', makes substring(0, 1) throw.
     */
    public static synchronized String getVolumeName(String volumePath) {
        if (isInternalStorage(volumePath))
            return BaseApplication.get().getString(R.string.internal_storage);

        VolumeInfo volumeInfo = getVolume(volumePath, false);
        if (volumeInfo != null)
            return volumeInfo.name;

        int slashPos = volumePath.lastIndexOf('/');
        String name = volumePath.substring(slashPos + 1);
        String ret = name.replace('_', ' ').trim();

        return ret.substring(0, 1).toUpperCase(Locale.ENGLISH) + ret.substring(1);
    }

    /**
     * Below O it returns -1 without caching. On O and later the default volume's total is queried
     * once; an IOException caches -2, and since the query only runs while the value is -1, later
     * calls return -2 without retrying.
     */
    public static synchronized long getInternalTotalBytes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return -1;
        if (internalTotalBytes == -1) {
            Context context = BaseApplication.get();
            StorageStatsManager storStats = context.getSystemService(StorageStatsManager.class);
            try {
                internalTotalBytes = storStats.getTotalBytes(StorageManager.UUID_DEFAULT);
            } catch (IOException e) {
                Debug.logException(e);
                internalTotalBytes = -2;
            }
        }

        return internalTotalBytes;
    }

    /**
     * "primary" resolves to the first volume flagged internalPath. Any other id returns the first
     * volume whose UUID matches or whose key contains the id as a substring, with Debug.fail
     * reporting the substring match on a volume-backed entry. Iteration follows HashMap order, and
     * null is returned after an assertion when nothing matches, including when the snapshot is
     * empty.
     */
    public synchronized static String getPathForVolumeId(String volUuiId) {

        if ("primary".equals(volUuiId)) {
            for (Map.Entry<String, VolumeInfo> entry : volumes.entrySet()) {
                if (entry.getValue().internalPath)
                    return entry.getValue().path;
            }
            Debug.assertFailed("primary-id " + volumes.toString());
            return null;
        }

        for (Map.Entry<String, VolumeInfo> entry : volumes.entrySet()) {
            if (entry.getValue().matchesUuid(volUuiId))
                return entry.getValue().path;
            if (entry.getKey().contains(volUuiId)) {
                if (entry.getValue().volume != null)
                    Debug.fail(volUuiId + entry.getValue());
                return entry.getValue().path;
            }
        }

        Debug.assertFailed(volUuiId + " \u2588 " + volumes.toString());
        return null;
    }

    public static SpaceInfo getSpaceInfo(String path) {
        StatFs stats = null;
        File dummyFile = null;
        // If StatFs cannot be built the code falls back to File, whose getFreeSpace counts
        // unallocated bytes rather than bytes available to the app, and which reports 0 when the
        // path names no partition.
        try {
            stats = new StatFs(path);
        } catch (Exception exc) {
            // fall back to File when StatFs cannot be created
            exc.printStackTrace();
            dummyFile = new File(path);
        }

        long freeSpace;
        long totalSpace;
        if (stats == null) {
            freeSpace = dummyFile.getFreeSpace();
            totalSpace = dummyFile.getTotalSpace();
        } else {
            freeSpace = stats.getAvailableBytes();
            totalSpace = stats.getTotalBytes();
        }

        long internalTotalBytes = -1;

        // Only internal paths pass the cached device total, letting SpaceInfo raise the total
        // above the StatFs figure; other paths pass -1, which SpaceInfo ignores.
        if (isInternalStorage(path))
            internalTotalBytes = getInternalTotalBytes();
        return new SpaceInfo(freeSpace, totalSpace, path, internalTotalBytes);
    }

    @TargetApi(30)
    public static @Nullable
    String getVolumePath(StorageVolume storageVolume) {
        String volumePath = null;
        // On R and later getDirectory is used and a null directory yields null. Earlier releases
        // call the hidden getPath reflectively with a cached Method, logging failures and
        // returning null, which makes scanVolumePaths skip the volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = storageVolume.getDirectory();
            if (dir == null)
                return null;
            volumePath = dir.toString();

        } else {
            try {
                if (getPathMethod == null) {
                    getPathMethod = StorageVolume.class.getMethod("getPath");
                }
                volumePath = (String) getPathMethod.invoke(storageVolume);
            } catch (Throwable e) {
                Debug.logException(e);
            }
        }
        return volumePath;
    }

    /**
     * Tries, in order, a description resource id, getDescription(), and getDescription(Context),
     * moving on only while the result is null or empty. The '@' resolution runs only when the
     * first attempt gave nothing. If every attempt fails, ret.startsWith throws on null, the catch
     * absorbs it and null is returned.
     */
    public static String getVolumeDescription(Object sv) {

        String ret = null;

        try {
            int descriptionId = (int) sv.getClass().getMethod("getDescriptionId").invoke(sv);
            ret = BaseApplication.get().getString(descriptionId);
        } catch (Throwable ignored) {
        }

        if (ret == null || ret.length() == 0) {

            try {
                ret = (String) sv.getClass().getMethod("getDescription").invoke(sv);
            } catch (Throwable ignored) {
            }

            if (ret == null || ret.length() == 0) {

                try {
                    Context m_context = BaseApplication.get();
                    ret = (String) sv.getClass().getMethod("getDescription", Context.class).invoke(sv, m_context);
                } catch (Throwable ignored) {
                }
            }

            try {
                if (ret.startsWith("@")) {
                    // A value such as "@string/name" is looked up without the '@' in the android
                    // package; an identifier of 0 leaves the raw text in place.
                    int resourceId = BaseApplication.get().getResources().getIdentifier(ret.substring(1), null, "android");
                    if (resourceId != 0) {
                        ret = BaseApplication.get().getString(resourceId);
                    }
                }
            } catch (Throwable ignored) {
            }

        }

        return ret;
    }

    public static List<StorageVolume> getStorageVolumes(StorageManager storageManager) {

        List<StorageVolume> volumes;

        // N and later use the public list; earlier releases call getVolumeList reflectively and
        // fall back to an empty list on failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            volumes = storageManager.getStorageVolumes();
        else {
            StorageVolume[] varVolumes = null;
            try {
                if (getVolumeListMethod == null) {
                    getVolumeListMethod = StorageManager.class.getMethod("getVolumeList");
                }
                varVolumes = (StorageVolume[]) getVolumeListMethod.invoke(storageManager);
            } catch (Throwable exc) {
                Debug.logException(exc);
            }
            if (varVolumes == null)
                varVolumes = new StorageVolume[]{};
            volumes = Arrays.asList(varVolumes);
        }

        // On R and later, recent volumes in the MEDIA_MOUNTED state (read-only excluded) are
        // appended unless an equal volume is already listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // also include mounted recent volumes that are not listed yet
            List<StorageVolume> recentVolumes = storageManager.getRecentStorageVolumes();

            for (StorageVolume recentVol : recentVolumes) {
                if (!Environment.MEDIA_MOUNTED.equals(recentVol.getState()))
                    continue;
                boolean found = false;
                for (StorageVolume vol : volumes) {
                    if (recentVol.equals(vol)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    volumes.add(recentVol);
            }
        }

        return volumes;
    }

    /**
     * Assigns a new observer list without stopping the old one, so callers stop watchers first, as
     * addListener does. paths must be non-null; each observer starts watching in its constructor.
     */
    public synchronized static void watchPaths(List<String> paths) {

        watchers = new ArrayList<>();

        for (String mountRoot : mountRoots)
            watchers.add(new VolumeObserver(mountRoot));

        for (String path : paths)
            watchers.add(new VolumeObserver(path));
    }

    /**
     * Uses an exact lookup, so only a volume root matches; paths not in the snapshot count as
     * removable.
     */
    public synchronized static boolean isPathRemovable(String path) {
        VolumeInfo volumeInfo = getVolume(path, false);
        if (volumeInfo == null)
            return true;
        return volumeInfo.removable;
    }

    /**
     * Uses the prefix lookup, so any path inside a known volume resolves to that volume; unmatched
     * paths count as removable.
     */
    public synchronized static boolean isPathRemovableStrict(String path) {
        VolumeInfo volumeInfo = getVolume(path, true);
        if (volumeInfo == null)
            return true;
        return volumeInfo.removable;
    }

    /**
     * A string test only, independent of the snapshot. Any path starting "/storage/emulated"
     * matches; otherwise, for an external directory "/sdcard", "/sdcard" and "/sdcard/a" match but
     * "/sdcard2" does not, thanks to the separator check.
     */
    public static boolean isInternalStorage(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        if (path.startsWith("/storage/emulated"))
            return true;

        String externalStorageDirStr = externalStorageDir.getPath();
        if (path.startsWith(externalStorageDirStr)) {
            if (path.length() == externalStorageDirStr.length())
                return true;
            if (path.charAt(externalStorageDirStr.length()) == '/')
                return true;
        }
        return false;
    }

    public synchronized static boolean isKnownVolume(String path) {

        // An empty or null path returns false without touching the snapshot.
        if (!Debug.check(!TextUtils.isEmpty(path)))
            return false;

        path = trimTrailingSlash(path);

        return getVolume(path, false) != null;
    }

    @NonNull
    public static String trimTrailingSlash(@NonNull String path) {
        // Only the last character is checked, once; an empty path makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        if (path.charAt(path.length() - 1) == '/')
            path = AppHelpers.substringFrom(path, -1, 0);
        return path;
    }
}
