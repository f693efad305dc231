/*
 * Builds and runs a preferences screen for automatic media backup, backed by the shared
 * BackupManager.INSTANCE. The constructor fills preferenceItems with SettingsItem entries keyed by
 * the integer ids 100 to 107, starts directory observation and starts a backup scan.
 * buildPreferences then turns a fixed sequence of these items into switch or dialog preferences
 * with section headers, using each id as the preference key. User changes come back through
 * onPreferenceChange, which writes them into the manager's config and keeps the master switch, the
 * image and video switches and the folder summary consistent. Login events, directory updates and
 * onResume re-read manager state and refresh the screen.
 */
package com.fenlerel.files;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.actions.BackupPermissionCallback;
import app.actions.BackupScrollCallback;
import app.actions.BackupPermissionResultCallback;
import app.actions.PermissionGrantedCallback;
import app.backup.BackupManager;
import app.backup.WriteStoragePermissionHandler;
import app.backup.PopupLauncher;
import app.backup.PreferenceUtils;
import app.core2.BaseApplication;
import app.login.VoidCallback;
import app.login.LoginDialogHelper;
import app.login.PrefUtils;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.helpers.AppHelpers;
import e.k.dirupdate.DirUpdateListener;
import com.fenlerel.office.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupSettingsFragment
        extends PreferencesFragment
        implements Preference.OnPreferenceChangeListener,
        DirUpdateListener {

    public static final int INVALID_ID = 0;
    /**
     * Item state shared by the constructor, buildPreferences and the change handlers; each entry's
     * key equals its resId, and its preference field is only set once buildPreferences has run.
     */
    public HashMap<Integer, SettingsItem> preferenceItems = new HashMap<>();

    /**
     * Passed as the callback to the login dialog opened when the master switch is toggled while
     * signed out.
     */
    public VoidCallback syncCallback = new BackupScrollCallback(this);
    public ILogin.SessionListener loginCallback = new ILogin.SessionListener() {

        @Override
        public void onLogin(@Nullable String action) {
            // The config is reloaded first so that the switch states read in the rebuild below
            // reflect the account that just signed in.
            BackupManager backupManager = BackupManager.INSTANCE;
            backupManager.reloadConfig();

            // "backup-toggle" is the action given to createDialog in onPreferenceChange, so a
            // login started from the master switch finishes by turning backup on.
            if ("backup-toggle".equals(action)) {
                backupManager.setBackUpOn(true);
            }

            // Item 101 is replaced with a fresh SettingsItem before the rebuild, so its summary is
            // recomputed and a new preference is created for it.
            updateFolderPreference();
            rebuildPreferenceScreen();
        }

        @Override
        public void onSessionError(@Nullable String message) {
            // Only the storage item (104) is refreshed on a session error.
            PreferenceUtils.notifyPreferenceChanged(
                    preferenceItems.get(104).preference);
        }

        @Override
        public void onLogout() {
            LoginDialogHelper.showDialog(this);
        }

        @Override
        public void onSyncChanged(boolean enabled) {
            LoginDialogHelper.setCancelable(this, enabled);
        }

        @Override
        public void onCancel() {
            LoginDialogHelper.clearFlags(this);
        }

        @Override
        public void onRefresh() {
            LoginDialogHelper.dismissDialog(this);
        }

        @Override
        public void onPermissions(Set permissions) {
            LoginDialogHelper.applyFlags(this, permissions);
        }
    };

    @SuppressLint("MissingPermission")
    public BackupSettingsFragment() {
        // Observes the storage-stats URI and the backup-folders URI, so onDirectoryUpdate fires
        // when either changes.
        DirUpdateManager.observe(this, CloudUris.STATFS_URI, FileEntry.backupFoldersUri);
        //Preference de afisat
        //User setting
        SettingsItem sItem = new SettingsItem(100,
                R.string.fc_settings_back_up_title, 0, true);
        preferenceItems.put(100, sItem);

        // Item 101 is built by updateFolderPreference rather than inline because its summary
        // depends on the current backup folders and media flags.
        updateFolderPreference();

        sItem = new SettingsItem(102,
                R.string.fc_settings_mobile_data, 0, true);
        preferenceItems.put(102, sItem);
        sItem = new SettingsItem(103,
                R.string.fc_settings_roaming, 0, true);
        preferenceItems.put(103, sItem);
        sItem = new SettingsItem(104,
                R.string.fc_settings_back_up_item_text, 0, false);
        preferenceItems.put(104, sItem);

        sItem = new SettingsItem(105,
                R.string.pictures_folder, 0, true);
        preferenceItems.put(105, sItem);

        sItem = new SettingsItem(106,
                R.string.videos_folder, 0, true);
        preferenceItems.put(106, sItem);

        // Item 107 has both a title and a description resource; like the others it is a non-switch
        // when its last argument is false.
        sItem = new SettingsItem(107,
                R.string.fc_settings_back_up_free_storage,
                R.string.fc_settings_back_up_free_storage_description,
                false);

        preferenceItems.put(107, sItem);

        // Starts a backup scan as soon as the fragment is constructed, before any view exists.
        BackupManager.INSTANCE.startScan(false);
    }

    /**
     * Creates item 101 from plain strings instead of resource ids, so buildPreferences uses the
     * label and description text branches for it.
     */
    public final void updateFolderPreference() {
        String summary = buildFolderSummary();

        SettingsItem sItem = new SettingsItem(101,
                AppHelpers.getAppString(R.string.fc_settings_back_up_which_folder),
                summary,
                false);
        preferenceItems.put(101, sItem);
    }

    @Override
    public List<Preference> buildPreferences() {

        // Order of additions below fixes the on-screen order: master switch, images, videos,
        // folders, mobile data, roaming, storage info.
        List<SettingsItem> visibleItems = new ArrayList<>();

        List<Preference> displayPreferences = new ArrayList<>();

        // A message preference is always placed at the top, ahead of every item.
        Preference message = new MessagePreference(getLifecycleActivity());
        message.setTitle(R.string.backup_settings_message);
        displayPreferences.add(message);

        visibleItems.add(getItem(100));

        BackupManager backupManager = BackupManager.INSTANCE;

        // The checked state is read from the manager on every build, so the screen reflects the
        // config even if it changed elsewhere.
        getItem(100).checked = backupManager.isBackUpOn();
        boolean isBackupEnabled = getItem(100).checked;

        visibleItems.add(getItem(105));
        getItem(105).checked = backupManager.shouldBackUpImages();
        // Dependent items take their visible flag from the master switch; it later feeds
        // setEnabled, so they stay on screen but greyed out when backup is off.
        getItem(105).visible = isBackupEnabled;

        visibleItems.add(getItem(106));
        getItem(106).checked = backupManager.shouldBackUpVideos();
        getItem(106).visible = isBackupEnabled;

        visibleItems.add(getItem(101));
        getItem(101).visible = isBackupEnabled;

        visibleItems.add(getItem(102));
        getItem(102).checked = backupManager.shouldBackUpInMobileData();
        getItem(102).visible = isBackupEnabled;

        visibleItems.add(getItem(103));
        boolean shouldBackUpInRoaming;
        // Roaming is read directly from config under the manager's monitor, the same lock the
        // change handler holds when writing it.
        synchronized (backupManager) {
            shouldBackUpInRoaming = backupManager.config.shouldBackUpInRoaming;
        }
        getItem(103).checked = shouldBackUpInRoaming;
        getItem(103).visible = isBackupEnabled;

        visibleItems.add(getItem(104));

        // For each item, a header may be inserted first, then a preference is created, configured
        // and appended after it.
        for (SettingsItem sItem : visibleItems) {

            boolean addSpace = false;

            // Headers go before the storage item (104), the images switch (105) and the
            // mobile-data switch (102); addSpace records that a header precedes the item.
            if (sItem.resId == 104) {
                Preference divider = new MyBlankPreference(getLifecycleActivity());
                divider.setTitle(R.string.account_info_button);
                displayPreferences.add(divider);
                addSpace = true;
            }

            if (sItem.resId == 105) {
                Preference divider = new MyBlankPreference(getLifecycleActivity());
                divider.setLayoutResource(R.layout.backup_settings_screen_divider_layout);
                displayPreferences.add(divider);
                addSpace = true;
            }

            if (sItem.resId == 102) {
                Preference divider = new MyBlankPreference(getLifecycleActivity());
                divider.setTitle(R.string.fc_settings_back_up_category_when);
                displayPreferences.add(divider);
                addSpace = true;
            }

            // Items marked required become switch preferences; the rest become dialog preferences
            // if their id is 101, 104 or 107.
            if (sItem.required) {
                MySwitchButtonPreference pref = new MySwitchButtonPreference(
                        getPreferenceManager().getContext(), null, null);
                // A switch that follows a header does not allow a divider above it, since the
                // header already separates it.
                pref.dividerAllowedAbove = !addSpace;
                pref.setChecked(sItem.checked);
                sItem.preference = pref;
            } else {
                if (sItem.resId == 101 ||
                        sItem.resId == 104 ||
                        sItem.resId == 107) {
                    MyDialogPreference dialogPreference = new MyDialogPreference(
                            getPreferenceManager().getContext(),
                            sItem.resId,
                            addSpace
                    );
                    sItem.preference = dialogPreference;
                    if (sItem.resId == 107) {
                        dialogPreference.icon = DialogUtils.getDrawable(R.drawable.ic_storage_clean);
                        dialogPreference.endPadding = 24;
                    }
                } else {
                    // Any other non-switch id gets no preference and is skipped, so none of the
                    // configuration below runs on a null preference.
                    Debug.assertFailed();
                    continue;
                }
            }

            // The storage item uses its own layout and is appended without title, key, summary or
            // enabled state.
            if (sItem.resId == 104) {
                sItem.preference.setLayoutResource(R.layout.back_up_storage_item);
                sItem.preference.setOnPreferenceChangeListener(this);
                displayPreferences.add(sItem.preference);
                continue;
            }

            // A non-zero iconRes is applied as a title string resource; otherwise the label text
            // is used if present.
            if (sItem.iconRes != 0) {
                sItem.preference.setTitle(sItem.iconRes);
            } else if (sItem.label != null) {
                sItem.preference.setTitle(sItem.label);
            }

            // The key is the decimal id, e.g. "103" for roaming; onPreferenceChange parses it back
            // and setDependentEnabled looks preferences up by it.
            sItem.preference.setKey(String.valueOf(sItem.resId));

            // labelRes, when set, is resolved into description on each build; otherwise a preset
            // description string is used as the summary.
            if (sItem.labelRes != 0) {
                sItem.description = BaseApplication.getStringRes(sItem.labelRes);
                sItem.preference.setSummary(sItem.description);
            } else if (sItem.description != null) {
                sItem.preference.setSummary(sItem.description);
            }

            sItem.preference.setEnabled(sItem.visible);

            sItem.preference.setOnPreferenceChangeListener(this);
            displayPreferences.add(sItem.preference);
        }

        // While backup is on, each rebuild requests write-storage permission; the flag passed is
        // true when that permission is not currently held.
        if (isBackupEnabled) {
            boolean hasAllFilesAccessPermission = !BaseApplication.hasWriteStoragePermission();
            CommonUtils.requestPermission(getLifecycleActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 0,
                    new BackupPermissionCallback(hasAllFilesAccessPermission));
        }

        return displayPreferences;
    }

    @Override
    public void rebuildPreferenceScreen() {
        super.rebuildPreferenceScreen();
        FragmentActivity activity = requireActivity();
        // After the screen is rebuilt, the write-storage popup is shown whenever the handler
        // reports the permission is still required.
        if (WriteStoragePermissionHandler.isPermissionRequired(activity)) {
            PopupLauncher.showPopup(activity, WriteStoragePermissionHandler::new, null);
        }
    }


    @Override
    public void onDirectoryUpdate(@NonNull Uri statsUri, @Nullable Boolean isCacheUpdate, @Nullable Boolean isLastPage) {
        // Refreshes the storage item and recomputes the folder summary; both preferences must
        // already exist from buildPreferences.
        PreferenceUtils.notifyPreferenceChanged(getItem(104).preference);
        getItem(101).preference.setSummary(buildFolderSummary());
    }

    @Override
    public void onPreferenceAction(int resId, int action) {
        // Only the folder item reacts: it requests write-storage permission and lets
        // PermissionGrantedCallback continue once granted.
        if (resId == 101) {
            boolean hasAllFilesAccessPermission = !BaseApplication.hasWriteStoragePermission();
            CommonUtils.requestPermission(getLifecycleActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 0,
                    new PermissionGrantedCallback(this, hasAllFilesAccessPermission));
        }
    }

    /**
     * Returns null when neither images nor videos are backed up, or when no backup folder remains
     * after missing ones are removed.
     */
    public final String buildFolderSummary() {
        BackupManager backupManager = BackupManager.INSTANCE;
        boolean backupMedia = backupManager.shouldBackUpVideos() || backupManager.shouldBackUpImages();
        if (!backupMedia)
            return null;

        Map<String, Boolean> dirs = backupManager.getDirs();
        // Missing directories are removed from the map before counting, so the summary only names
        // folders that still exist.
        BackupDirSettingsFragment.removeMissingDirs(dirs);
        if (dirs.isEmpty())
            return null;

        Set<String> dirPaths = dirs.keySet();
        Iterator<String> iterator = dirPaths.iterator();
        int index = 0;
        // Safe because the map was checked non-empty; index counts how many folder names have been
        // taken, in the map's iteration order.
        String dirPath = iterator.next();
        index++;

        String dirName = new File(dirPath).getName();
        if (dirs.size() == 1)
            return dirName;

        // Reached only with at least two entries, so the second next() cannot run past the end.
        dirPath = iterator.next();
        index++;
        String dirName2 = new File(dirPath).getName();

        if (dirs.size() == 2)
            return BaseApplication.getFormattedString(R.string.back_up_device_folders_label_v2_two, dirName, dirName2);

        // With three or more folders the first two names are shown plus the rest as a count: for 5
        // folders, 5 - 2 = 3.
        return BaseApplication.getFormattedString(R.string.back_up_device_folders_label_v2, dirName, dirName2,
                dirs.size() - index);
    }

    @NonNull
    public final SettingsItem getItem(int key) {
        return preferenceItems.get(key);
    }

    /**
     * Any non-Boolean value, including null, is stored and returned as false.
     */
    public final boolean storeBooleanValue(int key, Object value) {
        boolean flag = false;
        if (value instanceof Boolean) {
            flag = (Boolean) value;
        }
        preferenceItems.get(key).checked = flag;
        return flag;
    }

    public void setSwitchChecked(int key, boolean value) {
        SettingsItem sItem = preferenceItems.get(key);
        // Only required items were built as switches, so other ids are ignored.
        if (sItem.required) {
            ((SwitchPreferenceCompat) sItem.preference).setChecked(value);
        }
    }

    /**
     * Requires the screen to contain the preferences keyed 102, 103, 105 and 106, as
     * buildPreferences creates them.
     */
    public final void setDependentEnabled(boolean value) {
        Preference roamingPref = getPreferenceScreen().findPreference(String.valueOf(103));
        Preference mobileDataPref = getPreferenceScreen().findPreference(String.valueOf(102));
        Preference autoUploadImagesPref = getPreferenceScreen().findPreference(String.valueOf(105));
        Preference autoUploadVideoPref = getPreferenceScreen().findPreference(String.valueOf(106));

        roamingPref.setEnabled(value);
        mobileDataPref.setEnabled(value);
        autoUploadImagesPref.setEnabled(value);
        autoUploadVideoPref.setEnabled(value);

        // Enabling backup also turns both media switches on.
        if (value) {
            ((MySwitchButtonPreference) autoUploadImagesPref).setChecked(true);
            ((MySwitchButtonPreference) autoUploadVideoPref).setChecked(true);
        }
    }

    /**
     * Persists the master flag, then enables or disables every dependent preference including the
     * folder item.
     */
    public final void setBackupEnabled(boolean value) {
        BackupManager backupManager = BackupManager.INSTANCE;

        backupManager.setBackUpOn(value);

        setDependentEnabled(value);
        getItem(101).preference.setEnabled(value);
    }

    /**
     * Called with the other media switch's key after one of them changes, so turning off the last
     * media type also turns backup off.
     */
    public final void syncMediaToggle(Object value, int key) {
        boolean flag = false;
        if (value instanceof Boolean) {
            flag = (Boolean) value;
        }

        // Turning a media type on never affects the master switch.
        if (flag) {
            return;
        }

        // If the other media switch is still on, backup keeps running with that type alone.
        MySwitchButtonPreference pref = ((MySwitchButtonPreference) getPreferenceScreen().findPreference(String.valueOf(key)));
        if (pref.isChecked()) {
            return;
        }

        MySwitchButtonPreference masterBackupSwitch =
                ((MySwitchButtonPreference) getPreferenceScreen().findPreference(String.valueOf(100)));

        // Both media types are now off: e.g. images switched off while videos was already off
        // clears the master switch, both config flags and the dependent items.
        masterBackupSwitch.setChecked(false);
        BackupManager backupManager = BackupManager.INSTANCE;

        backupManager.setBackUpOn(false);
        synchronized (backupManager) {
            backupManager.config.shouldBackUpImages = false;
            backupManager.saveConfig();
        }
        synchronized (backupManager) {
            backupManager.config.shouldBackUpVideos = false;
            backupManager.saveConfig();
        }

        setDependentEnabled(false);
        getItem(101).preference.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects loginCallback to this fragment at the ON_RESUME lifecycle event.
        new LifecycleLoginListener(this, Lifecycle.Event.ON_RESUME, loginCallback);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {
        boolean ret = true;
        // Keys are the decimal ids set in buildPreferences, e.g. "105" maps to the images case.
        int key = Integer.parseInt(pref.getKey());
        switch (key) {
            case 100:

                // Signed-out users get a login dialog instead; the switch value is not stored
                // until onLogin turns backup on.
                if (BaseApplication.getLoginService().isSignedIn()) {
                    boolean isBackupOn = storeBooleanValue(100, value);
                    // Enabling without write-storage permission shows the permission popup;
                    // BackupPermissionResultCallback handles the outcome instead of
                    // setBackupEnabled.
                    if (!BaseApplication.hasWriteStoragePermission() && isBackupOn) {
                        // Returning false rejects the change, so the switch stays off while the
                        // permission is still required.
                        ret = !WriteStoragePermissionHandler.isPermissionRequired(requireActivity());
                        PopupLauncher.showPopup(requireActivity(), WriteStoragePermissionHandler::new,
                                new BackupPermissionResultCallback(this));
                    } else {
                        setBackupEnabled(isBackupOn);
                    }

                } else {
                    // The login dialog carries the "backup-toggle" action that onLogin checks.
                    boolean enableLoginBtn = PrefUtils.isLoginMandatory();
                    BaseApplication.getLoginService().createDialog(true, enableLoginBtn,
                            "backup-toggle", 11, syncCallback, false);
                }
                // Recomputed in every branch, since the master switch state affects which folders
                // are summarised.
                getItem(101).preference.setSummary(buildFolderSummary());
                break;

            case 103:
                BackupManager backupManager = BackupManager.INSTANCE;
                boolean inRoaming = storeBooleanValue(key, value);
                // Written and saved under the manager's monitor, matching the synchronized read in
                // buildPreferences.
                synchronized (backupManager) {
                    backupManager.config.shouldBackUpInRoaming = inRoaming;
                    backupManager.saveConfig();
                }
                break;

            case 102:
                BackupManager.INSTANCE.setBackUpInMobileData(storeBooleanValue(key, value));
                break;

            case 105:
                boolean images = storeBooleanValue(key, value);
                synchronized (BackupManager.INSTANCE) {
                    BackupManager.INSTANCE.config.shouldBackUpImages = images;
                    BackupManager.INSTANCE.saveConfig();
                }
                // After saving the images flag, the videos switch (106) is checked so both off
                // means backup off.
                syncMediaToggle(value, 106);
                getItem(101).preference.setSummary(buildFolderSummary());
                break;

            case 106:
                boolean videos = storeBooleanValue(key, value);
                synchronized (BackupManager.INSTANCE) {
                    BackupManager.INSTANCE.config.shouldBackUpVideos = videos;
                    BackupManager.INSTANCE.saveConfig();
                }
                syncMediaToggle(value, 105);
                getItem(101).preference.setSummary(buildFolderSummary());
                break;
        }

        return ret;
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void onResume() {
        super.onResume();

        SettingsItem masterBackup = getItem(100);
        // If the item still shows backup on but the manager reports it off, the switch is cleared
        // and dependents disabled to match.
        if (masterBackup.checked && !BackupManager.INSTANCE.isBackUpOn()) {
            setSwitchChecked(100, false);
            setBackupEnabled(false);
        }
    }

    @Override
    public void onStart() {

        // The breadcrumb holds a single entry, the backup settings title linked to the backup URI.
        ArrayList<LocationInfo> path = new ArrayList<>();
        path.add(new LocationInfo(getResources().getString(R.string.fc_settings_back_up_title), FileEntry.backupUri));

        container.setBreadcrumbs(path, this);
        super.onStart();

        // The layout listener added here is removed in onStop, keeping the pair balanced across
        // start and stop.
        getContentContainer().addOnLayoutChangeListener(layoutChangeListener);
        updateWidthLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);
        // Resetting lastWidth to 0 makes the next start recompute the width layout from scratch.
        lastWidth = 0;
    }
}
