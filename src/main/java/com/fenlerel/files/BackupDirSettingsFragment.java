/*
 * Shows the backup folders as switch preferences. At construction and on every directory update
 * for the backup folders URI, the folder map is reloaded from BackupManager and pruned. Each
 * folder then becomes a SettingsItem keyed by its joined location path, and buildPreferences turns
 * the items into sorted switches. Toggling a folder writes to checkedDirs and pushes the map to
 * BackupManager. It also schedules a runnable on the main thread ten seconds later, and each new
 * toggle restarts that countdown. onDestroy cancels the pending timer and stops the backup.
 */
package com.fenlerel.files;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.actions.BackupDirClickListener;
import app.actions.BackupDirSettingsRunnable;
import app.actions.PreferenceTitleComparator;
import app.backup.BackupManager;
import app.backup.FileOps;
import app.core2.BaseApplication;
import e.k.dirupdate.DirUpdateListener;
import app.accounts.files.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BackupDirSettingsFragment extends PreferencesFragment implements Preference.OnPreferenceChangeListener, DirUpdateListener {

    // Keeps the settings items; New folder item, subfolders
    public HashMap<String, SettingsItem> prefItems = new HashMap<>();
    public static final int DEFAULT_INDEX = 0;
    // Maps a folder's displayed location path to its file path
    public HashMap<String, String> titleToPath = new HashMap<>();
    /**
     * Replaced on every folder toggle, and the previous timer is cancelled first, so at most one
     * delayed save is pending.
     */
    public Timer saveTimer;
    @NonNull
    public Map<String, Boolean> checkedDirs;

    public BackupDirSettingsFragment() {
        // Registered in the constructor, so updates reach onDirectoryUpdate for the whole life of
        // this object.
        DirUpdateManager.observe(this, FileEntry.backupFoldersUri);

        loadBackupDirs();
    }

    // Removes unchecked paths that are no longer directories and, when only one media type
    // is backed up, the paths of folders that hold no media of that type.
    public static void removeMissingDirs(final Map<String, Boolean> checkedDirs) {
        Iterator<Map.Entry<String, Boolean>> i = checkedDirs.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Boolean> entry = i.next();
            boolean checked = entry.getValue();

            if (!checked) {
                String path = entry.getKey();
                File file = new File(path);
                // Only unchecked entries face this existence test; checked ones stay at this step
                // even if the folder is gone.
                boolean exists = file.isDirectory();
                if (!exists) {
                    i.remove();
                }
            }
        }

        BackupManager backupManager = BackupManager.INSTANCE;
        // When both images and videos are backed up, no folder is dropped for lacking media.
        if (backupManager.shouldBackUpImages() && backupManager.shouldBackUpVideos()) {
            return;
        }

        if (backupManager.shouldBackUpImages()) {

            //check if there are images in the directory
            for (Iterator<String> iterator = checkedDirs.keySet().iterator(); iterator.hasNext(); ) {
                String path = iterator.next();
                // Removal goes through the key-set iterator, which removes from the map without a
                // ConcurrentModificationException; try-with-resources closes each cursor.
                try (Cursor cursor = BackupManager.queryDataByPath(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);) {
                    // A folder stays only if the query returns at least one row, whether it is
                    // checked or not.
                    if (!cursor.moveToNext()) {
                        iterator.remove();
                    }
                }
            }
        } else if (backupManager.shouldBackUpVideos()) {

            //check if there are videos in the directory
            for (Iterator<String> iterator = checkedDirs.keySet().iterator(); iterator.hasNext(); ) {
                String path = iterator.next();
                try (Cursor cursor = BackupManager.queryDataByPath(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);) {
                    if (!cursor.moveToNext()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public List<Preference> buildPreferences() {
        // Sorted by title via PreferenceTitleComparator, so the on-screen order does not depend on
        // HashMap order.
        ArrayList<SettingsItem> itemList = new ArrayList<>(prefItems.values());
        Collections.sort(itemList, PreferenceTitleComparator.INSTANCE);
        ArrayList<SettingsItem> localList = new ArrayList<>(itemList);
        List<Preference> cachedPreferences = new ArrayList<>();
        for (SettingsItem item : localList) {

            MySwitchButtonPreference optionRes = new MySwitchButtonPreference(this.getPreferenceManager().getContext(), new BackupDirClickListener(this, item), null);
            optionRes.setChecked(item.checked);
            optionRes.setLayoutResource(R.layout.preference_material_custom);
            if (item.iconRes != 0) {
                optionRes.setTitle(item.iconRes);
            } else if (item.label != null) {
                optionRes.setTitle(item.label);
            }

            // The key is resName, which onPreferenceChange compares against
            // "back_up_notify_new_folder".
            optionRes.setKey(item.resName);

            if (item.labelRes != 0) {
                // The resolved string is also stored in item.description, so the item keeps it for
                // later builds.
                optionRes.setSummary(item.description = getLifecycleActivity().getString(item.labelRes));
            } else if (item.description != null) {
                optionRes.setSummary(item.description);
            }

            optionRes.setEnabled(item.visible);
            optionRes.setOnPreferenceChangeListener(this);
            cachedPreferences.add(optionRes);
            item.preference = (Preference) optionRes;

            // The category header is inserted right after this switch in the list.
            if ("back_up_notify_new_folder".equals(item.resName)) {
                Preference subheaderBackupSection = new MyCustomPreferenceCategory(getLifecycleActivity());
                subheaderBackupSection.setLayoutResource(R.layout.backup_folders_preferences_category_layout);
                cachedPreferences.add(subheaderBackupSection);
            }
        }

        // A progress placeholder appears only when there is nothing else to show and a scan is
        // running.
        if (cachedPreferences.isEmpty() && BackupManager.INSTANCE.isScanning()) {
            cachedPreferences.add(new ProgressPreferenceCategory(getPreferenceManager().getContext()));
        }
        return cachedPreferences;
    }

    @Override
    public void onDirectoryUpdate(@NonNull Uri uri, @Nullable Boolean bForce, @Nullable Boolean bExcludeIgnored) {
        // Reloading comes first, so the rebuilt screen reflects the new folder map.
        loadBackupDirs();
        rebuildPreferenceScreen();
    }

    public final void loadBackupDirs() {
        checkedDirs = BackupManager.INSTANCE.getDirs();
        // Folder entries from the previous load are dropped; other items in prefItems stay.
        prefItems.keySet().removeAll(titleToPath.keySet());
        titleToPath.clear();
        // With no folders, no folder entries are added.
        if (checkedDirs.isEmpty()) {
            return;
        }
        // Pruning runs on the map BackupManager returned, before any items are built.
        removeMissingDirs(checkedDirs);
        // then populate menu items for each string path.
        for (Map.Entry<String, Boolean> dirInfo : checkedDirs.entrySet()) {
            // the title is the folder name, the summary is its location path
            String itemPath = dirInfo.getKey();
            // Example: "/storage/x/Camera" gives "Camera"; a path without '/' gives the whole
            // string, since lastIndexOf returns -1.
            String itemTitle = itemPath.substring(itemPath.lastIndexOf('/') + 1);

            String descVal;
            File file = new File(itemPath);
            Uri uri = Uri.parse("file://" + Uri.encode(file.getAbsolutePath(), "/"));
            List<LocationInfo> locList = FileOps.getLocationInfo2(uri);
            StringBuilder sb = new StringBuilder();
            // Joins the location names with '/', e.g. ["A", "B", "C"] gives "A/B/C".
            for (LocationInfo l : locList) {
                String item = l.name;
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(item);
            }
            descVal = sb.toString();
            // Two folders with the same joined location share one key, so the later one overwrites
            // the earlier.
            titleToPath.put(descVal, itemPath);

            SettingsItem settingsItem = new SettingsItem(descVal, itemTitle, descVal, true);
            settingsItem.key = itemPath;
            settingsItem.checked = dirInfo.getValue();
            // The joined location is the key here too, which is why the next load can strip folder
            // items using titleToPath's keys.
            prefItems.put(descVal, settingsItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        // When backup is unavailable the screen pops itself off the back stack.
        if (!app.about.OfflineFiles.isBackupAvailable() && fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending delayed save from firing after the fragment is gone.
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        // The backup check starts again (when backup is on and due) with the folders as set here.
        FileOps.getBackupOps2().stopBackup();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if ("back_up_notify_new_folder".equals(preference.getKey())) {
            BackupManager backupManager = BackupManager.INSTANCE;
            String key = preference.getKey();
            // Any non-Boolean value counts as unchecked.
            boolean checked = o instanceof Boolean && (Boolean) o;
            prefItems.get(key).checked = checked;
            // waits until the backup manager's lock is free
            synchronized (backupManager) {
            }
        } else {
            // We have to adjust what BackupManager knows as being in a backup folder
            // based on the preference change the user chose. It should add
            // or remove the item from the list BackupManager is using.
            String summary = preference.getSummary().toString();
            String path = titleToPath.get(summary);

            checkedDirs.put(path, (Boolean) o);
            BackupManager.INSTANCE.updateDirs(checkedDirs, null, true);

            // create a timer & task to be scheduled a few seconds from now, if the folder selection isn't saved again.
            if (this.saveTimer != null) {
                // Example: toggles at 0 s and 4 s leave only one task, which runs at 14 s.
                this.saveTimer.cancel();
            }
            this.saveTimer = new Timer();
            saveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the runnable is posted to the
                    // main handler.
                    BaseApplication.mainHandler.post(new BackupDirSettingsRunnable(BackupDirSettingsFragment.this));
                }
            }, 10 * 1000);
        }
        // Returning true lets the switch take the new state.
        return true;
    }

    @Override
    public void onPreferenceAction(int hostId, int prefId) {
    }

    @Override
    public void onStart() {
        ArrayList<LocationInfo> locList = new ArrayList<>();
        // The location bar holds a single entry: the backup folders title with its URI.
        LocationInfo lastLoc = new LocationInfo(BaseApplication.getStringRes(R.string.fc_settings_back_up_folders_title), FileEntry.backupFoldersUri);
        locList.add(lastLoc);
        container.setLocationInfo(locList, this);
        super.onStart();
        // Added here and removed in onStop, so the listener is attached only while the fragment is
        // started.
        getContentContainer().addOnLayoutChangeListener(layoutChangeListener);
        updateWidthLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);
        lastWidth = 0;
    }

    @Override
    public void refreshState() {
    }
}
