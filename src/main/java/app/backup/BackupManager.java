/*
 * Holds the media auto-backup settings in one shared instance. The settings are a BackupConfig
 * loaded from a JSON preference stored under a per-device key. The synchronized methods guard it
 * with the instance's lock and save it back after each change. Turning backup on or off, changing
 * mobile-data use, or reloading the stored JSON pushes the on/off state to the backup operations
 * through applyBackUpState, which also drops enabled folders that no longer exist. MediaScanTask
 * queries MediaStore images and videos off the main thread, groups them by parent folder, tries to
 * locate the camera folder, merges the result into the config's folder map and broadcasts UI
 * updates. A scan starts only when write-storage permission is granted and no earlier scan is
 * still running.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.login.PrefUtils;
import app.prinevan.FileHelpers;
import app.storage.volumes.StorageVolumeManager;
import app.tasks.VoidTask;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.BackupConfig;
import com.fenlerel.libfilemng.filters.FilterUnion;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.updatemanager.DirUpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class BackupManager {

    /**
     * Both fields refer to the one object built in the static block. The scan task and the other
     * classes reach the config through INSTANCE.
     */
    public static final BackupManager INSTANCE;
    /**
     * The same one manager under its other name.
     */
    public static final BackupManager instance;

    static {
        // The result is thrown away, so this call only makes LicenseManager.getInstance() run
        // before the constructor reads the config under the same key.
        getConfigPath();
        INSTANCE = new BackupManager();
        instance = INSTANCE;
    }

    /**
     * The prefs key the config is stored under.
     */
    public static String getPrefsName() {
        return getConfigPath();
    }

    public boolean isEnabled() {
        return isBackUpOn();
    }

    /**
     * Goes through setBackUpOn, so enabling also starts a forced scan and saves the config.
     */
    public void setEnabled(boolean enabled) {
        setBackUpOn(enabled);
    }

    public BackupManager() {
        new HashMap<>();

        // When nothing is stored under the key, a default config is built; otherwise the JSON is
        // parsed. Either way saveDeviceInfo runs on the result.
        String json = PrefUtils.getStoredValue(getConfigPath(), null);
        if (json == null)
            config = new BackupConfig();
        else
            config = BackupConfig.fromJson(json);

        config.saveDeviceInfo();
    }

    /**
     * Read under this instance's lock by the synchronized methods. reloadConfig replaces it with a
     * new object, so callers should not cache the reference.
     */
    public BackupConfig config;

    /**
     * Holds the most recently started scan and stays null until the first startScan. isScanning
     * treats it as running until its status is FINISHED.
     */
    @Nullable
    public VoidTask scanTask;
    /**
     * Per-folder results of the latest scan that reached its merge step, keyed by parent folder
     * path. It is null before then.
     */
    public Map<String, FileInfo2> scannedDirs;

    /**
     * Accepts image or video extensions. collectDirs skips every file whose extension it rejects.
     */
    public final static FilterUnion mediaFilter = new FilterUnion(new ImageFilesFilter(), new VideoFilesFilter());

    public synchronized boolean isBackUpOn() {
        return config.isBackUpOn;
    }

    @NonNull
    public synchronized boolean isConfigEmpty() {
        return config.isEmpty();
    }

    /**
     * Not synchronized. It is true from the moment startScan stores the task until that task's
     * status becomes FINISHED.
     */
    public boolean isScanning() {
        return scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Returns only the DATA column of external images whose path starts with path plus "/", newest
     * DATE_ADDED first. The LIKE pattern also matches files in deeper subfolders. The caller must
     * close the cursor.
     */
    @NonNull
    public static Cursor queryImagesInDir(String path) {
        final ContentResolver cr = BaseApplication.get().getContentResolver();

        String[] imageColumns = new String[]{MediaStore.Images.Media.DATA};
        return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                MediaStore.Images.Media.DATA + " like ?",
                new String[]{path + "/%"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /**
     * Same LIKE match on DATA as queryImagesInDir, but against any content URI and with no sort
     * order.
     */
    @NonNull
    public static Cursor queryDataByPath(String path, Uri uri) {
        final ContentResolver cr = BaseApplication.get().getContentResolver();

        String[] imageColumns = new String[]{MediaStore.Images.Media.DATA};
        return cr.query(uri, imageColumns, MediaStore.Images.Media.DATA + " like ?", new String[]{path + "/%"}, null, null);
    }

    /**
     * Adopts the stored JSON unless nothing is stored or the current config reports it was built
     * from that same text. With a logged-in account, the current config's entries are merged into
     * the loaded one and backup is forced off when OfflineFiles reports it unavailable. The merged
     * JSON is written back only when it differs from the stored text, so an unchanged merge does
     * not rewrite the pref.
     */
    @WorkerThread
    public synchronized void reloadConfig() {
        String json = PrefUtils.getStoredValue(getConfigPath(), null);
        if (json == null)
            return;

        if (config.basedOnSameJson(json))
            return; // this change was initiated by us and we have the same instance

        BackupConfig updatedConfig = BackupConfig.fromJson(json);

        if (BaseApplication.getLoginService().getLoggedInAccount() != null) {
            // merge by the left side
            updatedConfig.addFrom(config);
            if (!OfflineFiles.isBackupAvailable())
                updatedConfig.isBackUpOn = false;

            // make sure our changes are persisted
            String newJson = updatedConfig.toJson();

            if (!newJson.equals(json))
                PrefUtils.storeValue(getConfigPath(), newJson);
        }

        // The new config replaces the old one before the on/off state is re-applied, so the backup
        // operations and the folder pruning both see the reloaded values.
        this.config = updatedConfig;
        this.config.saveDeviceInfo();

        applyBackUpState(config.isBackUpOn);
    }

    /**
     * Takes no lock itself; setBackUpOn, updateDirs and setBackUpInMobileData call it while
     * holding the instance lock.
     */
    public final void saveConfig() {
        String json = config.toJson();

        PrefUtils.storeValue(getConfigPath(), json);
        config.saveDeviceInfo();
    }

    /**
     * Turning backup on also enables images and videos and starts a forced scan. Turning it off
     * applies false at once. In both cases the backup card is refreshed and the config is saved
     * after the flag changes.
     */
    @SuppressLint("MissingPermission")
    public synchronized void setBackUpOn(boolean isBackUpOn) {
        config.isBackUpOn = isBackUpOn;

        if (isBackUpOn) {
            config.shouldBackUpImages = true;
            config.shouldBackUpVideos = true;
            if (config.cameraDirFoundOnce)  // don't apply the backup state until the camera dir has been located once
                applyBackUpState(true);
            startScan(true);
        } else {
            applyBackUpState(false);
        }

        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
        saveConfig();
    }

    /**
     * Stores the folder map, and the camera path when one is given, through config.setDirs. With
     * forceApplyBackupState set, when setDirs returns the same value as the current on state,
     * backup is switched to the opposite of that value. For example, a return of false while
     * backup is off calls setBackUpOn(true), which itself saves before the save below.
     */
    public synchronized void updateDirs(Map<String, Boolean> dirs, @Nullable String cameraDirPath, boolean forceApplyBackupState) {
        boolean shouldApplyBackupState = config.setDirs(dirs, cameraDirPath);
        if (forceApplyBackupState && shouldApplyBackupState == isBackUpOn())
            setBackUpOn(!shouldApplyBackupState);
        saveConfig();
    }

    /**
     * Saves before applying so the stored config already carries the new flag. Only enabling
     * re-applies the current on state; disabling just saves and refreshes the card.
     */
    public synchronized void setBackUpInMobileData(boolean shouldBackUpInMobileData) {
        config.shouldBackUpInMobileData = shouldBackUpInMobileData;

        saveConfig();
        if (shouldBackUpInMobileData) {
            applyBackUpState(INSTANCE.isBackUpOn());
        }
        DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
    }

    public synchronized boolean shouldBackUpImages() {
        return config.shouldBackUpImages;
    }

    public synchronized boolean shouldBackUpInMobileData() {
        return config.shouldBackUpInMobileData;
    }

    public synchronized boolean shouldBackUpVideos() {
        return config.shouldBackUpVideos;
    }

    /**
     * Returns a copy, so callers such as the scan merge and applyBackUpState can add or remove
     * entries without touching the config until they pass the map to updateDirs.
     */
    @NonNull
    public synchronized Map<String, Boolean> getDirs() {
        return new HashMap<>(config.getDirs());
    }

    /**
     * cameraDirFoundOnce is read under the lock and handed to the task, so the scan works from one
     * fixed value. The task is stored in scanTask before start(), so a second call sees it through
     * isScanning and returns.
     */
    @SuppressLint("MissingPermission")
    public void startScan(boolean forceScan) {
        if (!BaseApplication.hasWriteStoragePermission() || isScanning()) {
            return;
        }

        boolean cameraDirFoundOnce;
        synchronized (INSTANCE) {
            cameraDirFoundOnce = INSTANCE.config.cameraDirFoundOnce;
        }

        VoidTask mediaScanTask = new MediaScanTask(cameraDirFoundOnce, forceScan);
        scanTask = mediaScanTask;
        mediaScanTask.start();
    }

    /**
     * Scans MediaStore in the background and merges the found media folders into the manager's
     * folder map. A forced scan can also switch the camera folder on.
     */
    public static class MediaScanTask extends VoidTask {
        /**
         * Matches a digit from 1 to 9, two more digits and exactly five letters. For example,
         * "100ABCDE" matches, but "099ABCDE" and "100ABCD" do not.
         */
        public static final Pattern CAMERA_DIR_PATTERN = Pattern.compile("^[1-9][0-9][0-9][a-zA-Z]{5}$");

        /**
         * For each parent folder, flags counts the matching files, size sums their lengths and
         * file holds the most recently modified one.
         */
        public Map<String, FileInfo2> scannedDirs = new HashMap<>();

        public final boolean cameraDirFoundOnce;
        public final boolean forceScan;

        @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        public MediaScanTask(boolean cameraDirFoundOnce, boolean forceScan) {
            this.cameraDirFoundOnce = cameraDirFoundOnce;
            this.forceScan = forceScan;
        }

        /**
         * Reads column 0 of each row as a file path. Paths containing "/." and extensions that
         * mediaFilter rejects are skipped. Each kept file adds one to its folder's count and its
         * length to the folder's size, replaces the folder's file when newer, and marks the folder
         * as not hidden. It runs once for images and once for videos, so the totals cover both.
         */
        public final void collectDirs(Cursor cursor) {
            while (cursor.moveToNext()) {
                String fileDataPath = cursor.getString(0);
                if (fileDataPath.contains("/."))
                    continue; // ignore hidden files

                String fileExtension = FileUtils2.getFileExtension(fileDataPath);
                if (!mediaFilter.matches(fileExtension))
                    continue;

                File imageFile = new File(fileDataPath);
                String imagePathParent = imageFile.getParent();
                if (imagePathParent == null) {
                    Debug.assertFailed();
                    continue;
                }

                FileInfo2 dirInfo = scannedDirs.get(imagePathParent);

                if (dirInfo == null)
                    dirInfo = new FileInfo2();

                if (dirInfo.file == null)
                    dirInfo.file = new File(fileDataPath);
                else if (dirInfo.file.lastModified() < imageFile.lastModified())
                    dirInfo.file = new File(fileDataPath);

                dirInfo.flags++;

                dirInfo.size += imageFile.length();
                dirInfo.hidden = false;

                scannedDirs.put(imagePathParent, dirInfo);
            }
        }

        @Override
        public void doInBackground() {
            Cursor imagesCursor = FileOps.queryMediaFiles("images", new String[]{MediaStore.Images.Media.DATA}, null,
                    "date_modified DESC", null);

            // Each cursor is closed in finally, even when collecting from it throws.
            try {
                collectDirs(imagesCursor);
            } finally {
                imagesCursor.close();
            }

            Cursor videoCursor = FileOps.queryMediaFiles("video", new String[]{MediaStore.Video.Media.DATA}, null, "date_modified DESC",
                    null);

            try {
                collectDirs(videoCursor);
            } finally {
                videoCursor.close();
            }

            // look for the camera folder
            String cameraDirPathToDisplay = null;
            boolean hiddenFlagChanged = false;
            // The located camera folder is added even when no media was found in it, with hidden
            // set to forceScan. hiddenFlagChanged records that a forced scan set that flag.
            if (!cameraDirFoundOnce) {
                // the camera folder has not been found yet
                File cameraDir = findCameraDir();
                if (cameraDir != null) {
                    cameraDirPathToDisplay = cameraDir.getPath();
                    FileInfo2 info = scannedDirs.get(cameraDirPathToDisplay);
                    if (info == null)
                        info = new FileInfo2();
                    info.hidden = forceScan;
                    scannedDirs.put(cameraDirPathToDisplay, info);
                    hiddenFlagChanged = forceScan;
                }
            }

            // merge the flags of the newly scanned dirs into the main 'dirs' list

            Map<String, Boolean> dirs = INSTANCE.getDirs();

            // cameraDirPath comes from the stored config, not from the folder just found, so the
            // camera fallback below works only once the config already knows a camera path.
            boolean didModifyEntry = false;
            String cameraDirPath;
            synchronized (INSTANCE) {
                cameraDirPath = INSTANCE.config.getCameraDirPath();
            }

            // Removes false entries that this scan did not see. True entries stay even when their
            // folder produced no media.
            Iterator<Map.Entry<String, Boolean>> it1 = dirs.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry<String, Boolean> e = it1.next();
                if (e.getValue()) // entries set to true are kept
                    continue;

                if (!scannedDirs.containsKey(e.getKey())) { // it's a leftover from the previous scan
                    it1.remove();
                    didModifyEntry = true;
                }
            }

            // A folder seen for the first time is stored with its hidden flag as the value.
            // Existing entries keep their earlier value.
            for (Map.Entry<String, FileInfo2> e1 : scannedDirs.entrySet()) {
                if (dirs.containsKey(e1.getKey()))
                    continue; // don't touch results from previous scans

                dirs.put(e1.getKey(), e1.getValue().hidden);
                didModifyEntry = true;
            }

            // when forcing the scan and every dir is set to false, turn the camera dir on
            if (forceScan && CommonUtils.allValuesEqual(dirs, Boolean.FALSE) && dirs.containsKey(cameraDirPath)) {
                // Reached only on a forced scan where every value is false and the config's camera
                // path is a key in the map.
                dirs.put(cameraDirPath, true);
                hiddenFlagChanged = true;
                didModifyEntry = true;
            }

            // Published before the early return, so the latest results are visible even when the
            // map did not change.
            INSTANCE.scannedDirs = this.scannedDirs;
            if (!didModifyEntry) {
                return;
            }
            // updateDirs receives a camera path only when findCameraDir ran and succeeded in this
            // scan; otherwise it receives null.
            INSTANCE.updateDirs(dirs, cameraDirPathToDisplay, forceScan);

            DirUpdateManager.broadcastUpdate(FileEntry.backupFoldersUri);
            // Covers enabling backup before the camera folder was known: setBackUpOn skipped
            // applying, then the forced scan that finds the folder sets hiddenFlagChanged, and
            // backup is applied here if the backup operations still report it disabled.
            if (hiddenFlagChanged && INSTANCE.isBackUpOn() && !FileOps.getBackupOps2().isBackupEnabled()) {
                INSTANCE.applyBackUpState(true);
            }
        }

        /**
         * Checks two places and returns a folder or null. First it takes the first storage root
         * that StorageVolumeManager reports as removable and walks its images newest first,
         * looking for a parent folder whose name passes isCameraDirName. Then it checks public
         * DCIM. When both places give a folder, the one modified later wins.
         */
        @Nullable
        public static File findCameraDir() {
            // try to use one of the storage roots for finding the camera dir
            File tempCameraDir = null;

            String defaultFolderWithImages = null;
            // Non-removable roots are skipped, so with no removable storage this first step finds
            // nothing.
            for (FileEntry fileEntry : FileHelpers.getStorageRoots()) {
                String rootPath = FileOps.getEntryPath(fileEntry);
                if (!StorageVolumeManager.isPathRemovable(rootPath))
                    continue;

                defaultFolderWithImages = rootPath;
                break;
            }

            if (defaultFolderWithImages != null) {
                Cursor cursor = queryImagesInDir(defaultFolderWithImages);

                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        File imageParentDirFile = new File(path).getParentFile();
                        if (imageParentDirFile == null) {
                            Debug.assertFailed();
                            continue;
                        }

                        if (isCameraDirName(imageParentDirFile.getName())) {
                            tempCameraDir = imageParentDirFile;
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Check DCIM
            File camera = null;
            File DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (DCIM.exists()) {
                Cursor cursor = queryImagesInDir(DCIM.getPath());

                try {
                    // only the most recently added image is checked
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        File imageParentDirFile = new File(path).getParentFile();
                        if (imageParentDirFile == null) {
                            Debug.assertFailed();
                        } else if (isCameraDirName(imageParentDirFile.getName())) {
                            camera = imageParentDirFile;
                        } else {
                            // fall back to looking through the dirs
                            File[] dirFiles = DCIM.listFiles();
                            // listFiles returns null when DCIM cannot be listed, and then no
                            // camera folder is taken from DCIM.
                            if (dirFiles != null) {
                                for (File dirFile : dirFiles) {
                                    if (dirFile.isDirectory() && isCameraDirName(dirFile.getName())) {
                                        camera = dirFile;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // prefer the most recently modified one, the DCIM one on a tie
            if (tempCameraDir != null && camera != null) {
                if (camera.lastModified() >= tempCameraDir.lastModified())
                    return camera;
                return tempCameraDir;
            }
            if (tempCameraDir != null) {
                return tempCameraDir;
            }

            return camera;
        }

        /**
         * The check is case-sensitive. Names starting with "Camera" or "camera" pass, but "CAMERA"
         * passes only if it fits the pattern.
         */
        public static boolean isCameraDirName(String name) {
            return name.startsWith("Camera") || name.startsWith("camera") || CAMERA_DIR_PATTERN.matcher(name).matches();
        }

        /**
         * The backup card is refreshed both before and after the scan, while isScanning reports
         * the task as running.
         */
        @Override
        public void onPreExecute() {
            DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
        }

        @Override
        public void onPostExecute() {
            DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "isBackUpOn=" + isBackUpOn() +
                " isEmpty=" + isConfigEmpty() +
                " isEnumerating=" + isScanning() +
                "}";
    }

    /**
     * Pushes the flag to the backup operations first. When backup is on, every folder whose value
     * is not false and that no longer exists on disk is removed from a copy of the map, which is
     * saved through updateDirs without forcing. Missing folders set to false are kept. The lock is
     * reentrant, so calling updateDirs here is allowed.
     */
    public synchronized void applyBackUpState(boolean backupOn) {
        FileOps.getBackupOps2().setBackupEnabled(backupOn);

        if (!backupOn)
            return;

        Map<String, Boolean> map = getDirs();
        if (map.isEmpty())
            return;

        ArrayList<String> outdatedBackupDirs = new ArrayList<>();
        for (String key : map.keySet()) {
            if (Boolean.FALSE.equals(map.get(key)))
                continue;

            if (!new File(key).exists())
                outdatedBackupDirs.add(key);
        }

        if (!outdatedBackupDirs.isEmpty()) {
            for (String excludeDir : outdatedBackupDirs)
                map.remove(excludeDir);

            updateDirs(map, null, false);
        }
    }

    /**
     * The key is the forced device id followed by "/backup-config", so each device id keeps its
     * own stored config.
     */
    public static final String getConfigPath() {
        return LicenseManager.getInstance().getForcedDeviceId() + "/" + "backup-config";
    }

}
