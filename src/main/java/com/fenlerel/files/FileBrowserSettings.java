/*
 * Builds and drives a settings screen for the file browser. The constructor fills settingsItems
 * with one SettingsItem per setting, keyed by an int id. buildPreferences then picks which items
 * to show from licence, device and feature checks, loads their current values and turns each into
 * a Preference whose key is that id as a string. Switch changes come back through
 * onPreferenceChange, which parses the key, persists the value and updates the item; clicks on
 * action items arrive at onPreferenceAction. The static loggingState and logcatRecorder carry the
 * log-recording state across rebuilds and across instances of the fragment.
 */
package com.fenlerel.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.MediaMountedReceiver;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.ThemeSettingDialogFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.helpers.AppHelpers;
import app.activation.ActivationController;
import app.about.HiddenFilesSettings;
import app.about.LogcatRecorder;
import app.about.LogcatStarter;
import app.about.NotificationPrefs;
import app.about.OfficeDefaultPrefs;
import app.about.OfflineFiles;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import connect.login.RemoteConfig;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.billing.credit.ConversionCredits;
import app.backup.FcMediaPrefs;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.ImageViewerPrefs;
import app.backup.UsbToggleTask;
import e.k.navigation.open.FileBrowserHost;
import app.billing.purchase.LicenseManager;
import app.login.PrefUtils;
import app.actions.OverlayManager;
import app.actions.ResetPreferenceRunnable;
import app.overlay.api.OverlayConfig;
import app.files.PermissionUtils;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class FileBrowserSettings extends PreferencesFragment implements Preference.OnPreferenceChangeListener, ActivationController.ActivationListener, ThemeSettingDialogFragment.ThemeChoiceListener {

    /**
     * Created anew on every buildPreferences call with this fragment as listener. The redeem_code
     * action calls runCodeCheck on it, so the screen must have been built first; the result
     * returns through onActivationChecked.
     */
    public ActivationController activationController;
    /**
     * Counts changes to the check_for_updates switch. onCreate resets it to 0, and the test-mode
     * flag is written again on every change after the tenth.
     */
    public int clickCount = 0;

    /**
     * Set by startLogging from LogcatRecorder.instance and never cleared here. While it is
     * non-null, the sync item is shown even when no user is logged in.
     */
    public static LogcatRecorder logcatRecorder;
    public static final String downloadProtectionUrl = RemoteConfig.getWebServerUrl() + "/download-protection";
    /**
     * 1 keeps the logging item off the screen, 2 shows it with the start title, and 3 means
     * recording is running and shows the stop-and-send title. Being static, the state survives the
     * fragment being recreated.
     */
    public static int loggingState = 1;

    /**
     * One entry per setting, keyed by the same ids used as preference keys. Several constants
     * below share a value, so lookups through either name reach the same entry: image_viewer and
     * use_image_viewer are both 19, usb_otg_autostart and autostart are both 21, and the two
     * office constants are both 4.
     */
    public HashMap<Integer, SettingsItem> settingsItems = new HashMap<>();
    /**
     * Counts changes to the autostart switch. Five changes while loggingState is 1 start log
     * recording; the counter is per fragment instance.
     */
    public int autoStartCount = 0;

    /**
     * Creates all fifteen items once. Later rebuilds only overwrite their description and checked
     * fields, so the same objects, and the preference each last held, persist across rebuilds.
     */
    public FileBrowserSettings() {
        super();

        settingsItems.put(change_theme, new SettingsItem(change_theme, R.string.change_theme_menu, 0, false));
        settingsItems.put(image_viewer, new SettingsItem(image_viewer, R.string.open_with_image_viewer, 0, true));
        settingsItems.put(open_media_with_fc, new SettingsItem(open_media_with_fc, R.string.open_media_files_with_fc, 0, true));
        settingsItems.put(use_office_by_default,
                new SettingsItem(use_office_by_default, R.string.use_office_by_default, 0, true));
        settingsItems.put(show_hidden_files,
                new SettingsItem(show_hidden_files, R.string.fc_premium_feature_show_hidden_files, 0, true));
        settingsItems.put(usb_otg_autostart,
                new SettingsItem(usb_otg_autostart, R.string.usb_otg_autoplay_title, R.string.usb_otg_autoplay_desc, true));
        settingsItems.put(start_logging, new SettingsItem(start_logging, R.string.pref_start_logging, 0, false));
        settingsItems.put(sync_settings,
                new SettingsItem(sync_settings, R.string.sync_settings_menu, R.string.sync_settings_desc, false));
        settingsItems.put(convert_files, new SettingsItem(convert_files, R.string.fc_convert_files_preference, 0, true));
        settingsItems.put(redeem_code,
                new SettingsItem(redeem_code, R.string.redeem_code, R.string.redeem_code_desc_fc, false));
        settingsItems.put(push_notifications,
                new SettingsItem(push_notifications, R.string.push_notifications, 0, true));
        settingsItems.put(check_for_updates,
                new SettingsItem(check_for_updates, R.string.check_for_updates, 0, true));
        settingsItems.put(revert_to_purchased_version,
                new SettingsItem(revert_to_purchased_version, R.string.fc_revert_to_purchased_version, 0, false));
        settingsItems.put(check_for_compatible,
                new SettingsItem(check_for_compatible, R.string.check_for_updates_setting, 0, false));
        settingsItems.put(open_backup_file,
                new SettingsItem(open_backup_file, R.string.fc_settings_back_up_item_text, 0, false));
    }

    /**
     * Returns the list shown on screen, in order. It includes category header rows, which are
     * MyBlankPreference objects and are not stored on any item.
     */
    @Override
    public List<Preference> buildPreferences() {
        activationController = new ActivationController(getLifecycleActivity(), this, 2);

        // Items are collected in display order. Header insertion in the loop below depends on this
        // order, for example the browsing header before the theme item.
        ArrayList<SettingsItem> current = new ArrayList<>();
        ArrayList<Preference> preferences = new ArrayList<>();

        // The theme row is left out on legacy devices. When it is shown, its summary is the
        // current theme name, not a fixed resource.
        if (!MonetizationUtils.isLegacyDevice()) {
            current.add(settingsItems.get(change_theme));
            settingsItems.get(change_theme).description = ThemeSettingDialogFragment.getCurrentThemeName();
        }

        current.add(settingsItems.get(image_viewer));
        settingsItems.get(image_viewer).checked = ImageViewerPrefs.isUseImageViewer();

        current.add(settingsItems.get(open_media_with_fc));
        settingsItems.get(open_media_with_fc).checked = FcMediaPrefs.shouldUseFcForMediaFiles();

        // The office-by-default switch needs file manager features, the offer-other-products flag
        // and a non-TV device.
        if (FileManagerUtils.isFmFeaturesEnabled() && OverlayConfig.isOfferOtherProducts() && !DeviceUtils.isTelevisionMode()) {
            current.add(settingsItems.get(use_office_by_default));
            settingsItems.get(use_office_by_default).checked = OfficeDefaultPrefs.isUseOffice();
        }

        if (FileManagerUtils.isFmFeaturesEnabled() &&
                OverlayConfig.isUpgradeAvailable() &&
                PremiumFeatures.HIDDEN_FILES_FOLDERS.isAvailable())
        {
            current.add(settingsItems.get(show_hidden_files));
            settingsItems.get(show_hidden_files).checked = HiddenFilesSettings.isShowHiddenEnabled();
        }

        // The USB OTG autostart switch is shown only when the device supports OTG; its checked
        // state comes from MediaMountedReceiver.
        if (!DeviceUtils.isUsbOtgUnavailable())
        {
            current.add(settingsItems.get(usb_otg_autostart));
            settingsItems.get(usb_otg_autostart).checked = MediaMountedReceiver.isAutostartEnabled();
        }

        // The conversion switch needs a licence, refreshSettings, storage permission and remaining
        // credits. The stored int defaults to 1, so a user who never touched it sees the switch
        // on; any nonzero value reads as checked.
        if (FileManagerUtils.isLicensed() && OverlayConfig.refreshSettings() &&
                PermissionUtils.hasStoragePermission())
        {
            ConversionCredits creditsHelper = new ConversionCredits(null, getLifecycleActivity());
            if (creditsHelper.hasCredits())
            {
                current.add(settingsItems.get(convert_files));
                settingsItems.get(convert_files).description = BaseApplication.getStringRes(R.string.fc_convert_files_preference_wifi);
                settingsItems.get(convert_files).checked = BaseApplication.get()
                        .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                        .getInt("convert_file_setting", 1) != 0;
            }
        }

        // Redeem is offered only when an upgrade to premium is possible and licenseLevel is not 2.
        if (LicenseManager.getInstance().getLicenseChecker().canUpgradeToPremium() &&
                LicenseManager.getInstance().licenseLevel != 2)
        {
            current.add(settingsItems.get(redeem_code));
        }

        // OverlayConfig.settings is cast to OverlayManager here, so that object must be an
        // OverlayManager whenever the screen is built.
        if (((OverlayManager) OverlayConfig.settings).getOverlay().isPushNotificationsSupported())
        {
            current.add(settingsItems.get(push_notifications));
            settingsItems.get(push_notifications).checked = NotificationPrefs.isPushEnabled();
        }

        // Check for updates needs both update support and visibility, while check_for_compatible
        // below needs only update support. The second can therefore appear without the first.
        if (OverlayConfig.supportsUpdateCheck() && OverlayConfig.isCheckForUpdatesVisible()) {
            current.add(settingsItems.get(check_for_updates));
            settingsItems.get(check_for_updates).checked = AvatarView.UpdatesPrefs.isEnabled();
        }

        if (LicenseManager.LicenseExtra.hasDownloadProtection(LicenseManager.getInstance().extraData)) {
            current.add(settingsItems.get(revert_to_purchased_version));
        }

        if (OverlayConfig.supportsUpdateCheck()) {
            current.add(settingsItems.get(check_for_compatible));
        }

        if (OfflineFiles.isBackupAvailable()) {
            current.add(settingsItems.get(open_backup_file));
        }

        // Both items are always collected, but the loop may still drop them: logging when
        // loggingState is 1, and sync when nobody is logged in and no recorder exists.
        current.add(settingsItems.get(start_logging));
        current.add(settingsItems.get(sync_settings));

        // Ensures only one Other header is added, placed before whichever of redeem_code or
        // push_notifications comes first. If redeem_code is absent, the header lands above push
        // notifications instead.
        boolean otherCategoryAdded = false;

        for (SettingsItem item : current) {

            // Set when a header row has just been added. The next preference then draws no divider
            // above itself; switches get it as dividerAllowedAbove = !first, and the other types
            // receive it in their constructors.
            boolean first = false;

            // The title shown is taken from iconRes further down, so the logging row's text is
            // switched here. At state 2 it reads start logging and at state 3 stop and send; state
            // 1 skips the row entirely.
            if (item.resId == start_logging) {
                if (loggingState == 1) {
                    continue;
                } else if (loggingState == 2) {
                    settingsItems.get(start_logging).iconRes = R.string.pref_start_logging;
                } else {
                    settingsItems.get(start_logging).iconRes = R.string.pref_stop_logging_and_send;
                }
            }


            if (item.resId == change_theme) {
                Preference preference = new MyBlankPreference(getLifecycleActivity());
                preference.setTitle(R.string.browsing_files_category);
                preferences.add(preference);
                first = true;
            }

            if (item.resId == convert_files) {
                Preference preference = new MyBlankPreference(getLifecycleActivity());
                preference.setTitle(R.string.convert_files_category);
                preferences.add(preference);
                first = true;
            }

            if (!otherCategoryAdded && (item.resId == redeem_code || item.resId == push_notifications)) {
                Preference preference = new MyBlankPreference(getLifecycleActivity());
                preference.setTitle(R.string.other_category);
                preferences.add(preference);
                first = true;
                otherCategoryAdded = true;
            }

            Preference preference;

            // Items marked required become switches seeded with item.checked. applyPreferenceState
            // later casts exactly these items to TwoStatePreference.
            if (item.required) {
                preference = new MySwitchButtonPreference(getPreferenceManager().getContext(), null, null);
                ((MySwitchButtonPreference)preference).dividerAllowedAbove = !first;
                ((TwoStatePreference)preference).setChecked(item.checked);
            } else if(item.resId == change_theme) {
                // Clicking the theme row sends an analytics event tagged with the Settings source
                // and opens the theme dialog. The chosen theme comes back through onThemeChosen.
                preference = new ChangeThemePreference(getPreferenceManager().getContext(), item.resId, first);
                preference.setLayoutResource(R.layout.switch_theme_layout);
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        FirebaseEvent event = Analytics.newEvent("fc_theme_switched");
                        event.putParam("fc_theme_switched_from", "Settings");
                        event.send();
                        new ThemeSettingDialogFragment().show(
                                getChildFragmentManager(), "themeSettings");
                        return true;
                    }
                });
            } else if (item.resId == start_logging) {
                preference = new MyDialogPreference(getPreferenceManager().getContext(), item.resId, first);
            } else if (item.resId == sync_settings) {
                // Sync is offered to logged-in users, or while a log recorder exists. Otherwise
                // the row is skipped with continue, before its preference is created or stored.
                if (BaseApplication.getLoginService().isLoggedIn() || logcatRecorder != null) {
                    preference = new MyDialogPreference(getPreferenceManager().getContext(), item.resId, first);
                } else {
                    continue;
                }
            } else if (item.resId == redeem_code || item.resId == check_for_compatible || item.resId == revert_to_purchased_version || item.resId == open_backup_file) {
                // These action rows have no stored value; onPreferenceAction has a branch for each
                // of their ids.
                preference = new MyDialogPreference(getPreferenceManager().getContext(), item.resId, first);
            } else {
                preference = new EditTextPreference(getLifecycleActivity());
            }

            // The key is the decimal id, for example "2" for show_hidden_files. onPreferenceChange
            // parses it back with Integer.parseInt.
            preference.setTitle(item.iconRes);
            preference.setKey(String.valueOf(item.resId));

            // A nonzero labelRes always wins and overwrites description on each build. Otherwise a
            // description set earlier, such as the theme name or conversion text, is used, and
            // with neither the summary is left unset.
            if (item.labelRes != 0) {
                item.description = getLifecycleActivity().getString(item.labelRes);
                preference.setSummary(item.description);
            } else if (item.description != null) {
                preference.setSummary(item.description);
            }

            // The preference's enabled state comes from item.visible; applyPreferenceState uses
            // the same mapping, so both paths agree.
            preference.setEnabled(item.visible);
            preference.setOnPreferenceChangeListener(this);

            preferences.add(preference);
            // Stored so refreshPreference and applyPreferenceState can update this row in place
            // without rebuilding the whole screen.
            item.preference = preference;
        }

        return preferences;
    }

    /**
     * Converts the chosen theme value to an index into the theme name list, then refreshes only
     * the theme row's summary.
     */
    @Override
    public void onThemeChosen(int checkedItem) {
        settingsItems.get(change_theme).description =
                ThemeSettingDialogFragment.getThemeNames()[ThemeSettingDialogFragment.themeToIndex(checkedItem)];
        refreshPreference(change_theme);
    }

    /**
     * Dispatches clicks on action rows by id; ids without a branch are ignored.
     */
    @Override
    public void onPreferenceAction(int resId, int action) {
        if (resId == sync_settings) {
            // Marks the login state and flags a sync request on the licence manager, then tells
            // the user the sync started.
            PrefUtils.updateLoginState(true);
            LicenseManager.getInstance().setSyncRequested(true);
            Toast.makeText(getContext(), R.string.data_sync_started, Toast.LENGTH_SHORT).show();
        } else if (resId == check_for_compatible) {
            // An empty updates URL triggers a debug assertion instead of opening anything. A
            // missing handler app is caught and reported with a toast.
            try {
                Activity activity = getLifecycleActivity();

                if (OverlayConfig.supportsUpdateCheck()) {
                    String url = MonetizationUtils.getUpdatesUrl(MonetizationUtils.UpdatesOrigin.Settings);
                    if (!TextUtils.isEmpty(url)) {
                        ActivityUtils.openUpdatesLink(activity, activity.getString(R.string.office_suite), url,
                                "MenuUpdates", false, "UpdateFromSettings");
                    } else {
                        Debug.check(false);
                    }
                }
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getLifecycleActivity(), R.string.noApplications, Toast.LENGTH_SHORT).show();
            }
        } else if (resId == start_logging) {
            // At state 2 recording starts, and startLogging moves to state 3. The screen is
            // rebuilt so the row's title switches to stop and send.
            if (loggingState == 2) {
                startLogging();
                rebuildPreferenceScreen();
            } else if (loggingState == 3) {
                // The state is reset to 2 before stopping, so the rebuild below shows the start
                // title again even if no recorder exists.
                loggingState = 2;

                if (logcatRecorder != null) {
                    // The recording flag is cleared before the filler lines are written and before
                    // the logcat process is destroyed.
                    logcatRecorder.logging = false;
                    // Filler lines push any buffered log output into the file before it is sent
                    for (int i = 0; i < 1000; i++) { LogcatRecorder.log(i + " Flushing data to file!!! Flushing data to file!!! Flushing data to file!!! Flushing data to file!!!"); }

                    if (logcatRecorder.process != null) logcatRecorder.process.destroy();

                    LogcatRecorder sender = logcatRecorder;
                    if (sender.file != null && sender.file.exists()) {
                        // The log file is offered through a chooser as a text attachment. Its URI
                        // goes through FileOps.getOpenableUri and carries read and write grant
                        // flags.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "File Commander log");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "FYI");
                        Uri uri = Uri.fromFile(sender.file);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, FileOps.getOpenableUri(uri, null));
                        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(emailIntent, BaseApplication.get().getString(R.string.send_log_to_support_msg));
                        // NEW_TASK is needed because the chooser is started from the application
                        // context rather than an activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        CommonUtils.startActivitySafely(BaseApplication.get(), chooser);
                        // The file is only scheduled for deletion when the process exits, so it
                        // stays readable while the receiving app uses it.
                        sender.file.deleteOnExit();
                    } else {
                        AppHelpers.showToastMessage("Sorry, can't find log to send", 0);
                    }
                }

                // Runs even when no recorder was found, so the row always returns to its start
                // title.
                rebuildPreferenceScreen();
            }
        } else if (resId == revert_to_purchased_version) {
            Activity activity = getLifecycleActivity();
            // Builds the download-protection page address. The email parameter is added only when
            // a stored address exists, and a missing browser is reported with a toast.
            Uri.Builder builder = Uri.parse(downloadProtectionUrl).buildUpon();
            OverlayConfig.getIapRequestCode();
            builder.appendQueryParameter("pid", "1156");
            String downloadProtectionMail = app.core.LoginUtilsActivity.getDownloadProtectionMail();
            if (downloadProtectionMail != null) {
                builder.appendQueryParameter("email", downloadProtectionMail).build();
            }
            Intent browse = new Intent(Intent.ACTION_VIEW, builder.build());
            try {
                activity.startActivity(browse);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.noApplications, Toast.LENGTH_SHORT).show();
            }
        } else if (resId == redeem_code) {
            activationController.runCodeCheck(6);
        } else if (resId == open_backup_file) {
            // The host activity is cast to FileBrowserHost, so this row works only inside an
            // activity that implements it; it opens the backup location by its URI.
            Activity activity = getLifecycleActivity();
            FileBrowserHost fileBrowserHost = (FileBrowserHost)activity;
            Uri uri = FileEntry.backupUri;
            fileBrowserHost.openUri(uri, null, null);
        }
    }

    /**
     * Any non-Boolean value counts as false. For example Boolean.TRUE stores and returns true,
     * while null stores and returns false. The item must exist in settingsItems.
     */
    public boolean updateChecked(int resId, Object newValue) {
        boolean checked = newValue instanceof Boolean ? (Boolean) newValue : false;
        settingsItems.get(resId).checked = checked;
        return checked;
    }

    /**
     * RECHECK_ALL reapplies every item, and applyPreferenceState skips those that have no
     * preference yet. A single id is reapplied only if its item and preference exist.
     */
    public final void refreshPreference(int resId) {
        if (resId == RECHECK_ALL) {
            for (SettingsItem item : settingsItems.values()) {
                applyPreferenceState(item);
            }
        } else {
            SettingsItem item = settingsItems.get(resId);
            if (item != null && item.preference != null) {
                applyPreferenceState(item);
            }
        }
    }

    /**
     * Pushes the item's fields into its Preference: item.visible drives enabled and item.enabled
     * drives visibility. The checked state is applied only to required items, which
     * buildPreferences created as switches.
     */
    public final void applyPreferenceState(SettingsItem item) {
        if (item.preference == null) return;
        item.preference.setEnabled(item.visible);
        item.preference.setVisible(item.enabled);
        item.preference.setSummary(item.description);
        if (item.required) ((TwoStatePreference)item.preference).setChecked(item.checked);
    }

    /**
     * Only the model is changed; the caller must call refreshPreference for the switch to show it.
     */
    public void setItemChecked(int resId, boolean checked) {
        SettingsItem item = settingsItems.get(resId);
        if (item.required) item.checked = checked;
    }

    @Override
    public void refreshState() {}

    /**
     * Returning true lets the switch take the new value, and false rejects it. Every branch first
     * records the value in the item through updateChecked, except the premium-gated path.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int key = Integer.parseInt(preference.getKey());

        // The value is persisted before the easter-egg counter is updated.
        if (key == check_for_updates) {
            PrefsUtil.putBoolean2("checkForUpdatesAbstractPrefs", "isEnabled", updateChecked(key, newValue));
            // Toggling this setting ten times unlocks the IAP test mode
            clickCount++;
            if (clickCount > 9) {
                PrefsUtil.putBoolean2("filebrowser_settings", "iapTestMode", true);
                Toast.makeText(getContext(), "IAP test mode activated!", Toast.LENGTH_SHORT).show();
            }
        } else if (USE_OFFICE_BY_DEFAULT == key) {
            OfficeDefaultPrefs.setUseOffice(updateChecked(key, newValue));
        } else if (show_hidden_files == key) {
            // Non-premium users are sent to the premium screen. The setting is forced off in
            // storage and on the item, and the row is refreshed; returning false stops the switch
            // from flipping.
            if (LicenseManager.getInstance().isPremium()) {
                HiddenFilesSettings.setShowHiddenEnabled(updateChecked(key, newValue));
            } else {
                PremiumFeatures.startPremiumScreen(getLifecycleActivity(), PremiumFeatures.HIDDEN_FILES_FOLDERS);
                HiddenFilesSettings.setShowHiddenEnabled(false);
                setItemChecked(key, false);
                refreshPreference(key);
                return false;
            }
        } else if (key == push_notifications) {
            boolean enabled = updateChecked(key, newValue);
            // NotificationPrefs.prefs is created on first use, so the write below never gets a
            // null prefs object.
            if (NotificationPrefs.prefs == null) {
                NotificationPrefs.prefs = PrefsUtil.getPrefs("notification_manager");
            }
            PrefsUtil.putBoolean(NotificationPrefs.prefs, "push_notifications", enabled);
        } else if (key == ENABLE_OS) {
            PrefsUtil.putBoolean2("filebrowser_settings", "EnableOSSyncInFC", updateChecked(key, newValue));
        } else if (key == use_image_viewer) {
            boolean enabled = updateChecked(key, newValue);
            // Lock on the helper class so the in-memory flag, the has-setting marker and the
            // stored value change together for other code that locks the same class; apply writes
            // asynchronously.
            synchronized (ImageViewerPrefs.class) {
                ImageViewerPrefs.INSTANCE.useImageViewer = enabled;
                ImageViewerPrefs.hasImageViewerSetting = true;
                SharedPreferences.Editor editor = BaseApplication.get()
                        .getSharedPreferences("use_image_viewer_by_default", Context.MODE_PRIVATE).edit();
                editor.putBoolean("should_use_image_viewer", enabled);
                editor.apply();
            }
        } else if (key == use_fc_to_open_media_files) {
            boolean enabled = updateChecked(key, newValue);
            // Same pattern as the image viewer branch: memory flag, has-preference marker and
            // stored boolean are updated under the class lock.
            synchronized (FcMediaPrefs.class) {
                FcMediaPrefs.INSTANCE.useFcForMediaFiles = enabled;
                FcMediaPrefs.hasPreference = true;
                SharedPreferences.Editor editor = BaseApplication.get()
                        .getSharedPreferences("use_fc_for_media_files_by_default", Context.MODE_PRIVATE).edit();
                editor.putBoolean("should_use_fc_for_media_files", enabled);
                editor.apply();
            }
        } else if (key == autostart) {
            // The choice is persisted and applied by UsbToggleTask on the shared thread pool, off
            // the UI thread.
            boolean enabled = updateChecked(key, newValue);
            PrefsUtil.putBoolean2("autostart_storage_mounted", "is_enabled", enabled);
            new UsbToggleTask(enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            // Toggling this setting five times reveals the logging option
            if (++autoStartCount > 4 && loggingState == 1) {
                startLogging();
                rebuildPreferenceScreen();
            }
        } else if (key == convert_files) {
            // Stored as 1 or 0, matching the int read in buildPreferences. The summary is reset to
            // the Wi-Fi text and the row is refreshed.
            if (updateChecked(key, newValue)) {
                BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE).edit().putInt("convert_file_setting", 1).apply();
            } else {
                BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE).edit().putInt("convert_file_setting", 0).apply();
            }
            settingsItems.get(convert_files).description = BaseApplication.getStringRes(R.string.fc_convert_files_preference_wifi);
            refreshPreference(convert_files);
        }

        return true;
    }

    /**
     * Returns early at state 3, so a second call never starts another recorder. The recorder runs
     * through LogcatStarter on a new cached thread pool, and the user gets a toast.
     */
    public final void startLogging() {
        if (loggingState == 3) {
            return;
        }

        loggingState = 3;
        logcatRecorder = LogcatRecorder.instance;
        Executors.newCachedThreadPool().execute(new LogcatStarter(logcatRecorder));
        Toast.makeText(getContext(), R.string.pref_logging_started_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivationChecked(boolean isPremium) {
        if (isPremium) {
            Activity activity = getLifecycleActivity();
            if (activity != null) {
                activity.runOnUiThread(new ResetPreferenceRunnable(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The easter-egg counter starts from zero each time the fragment is created.
        clickCount = 0;
    }

    /**
     * Left empty because the rows come from buildPreferences rather than an XML resource.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the container background that onViewCreated replaced. This needs the activity
        // to still be attached at this point.
        getLifecycleActivity().findViewById(R.id.content_container).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ms_backgroundColor));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The breadcrumb trail has a single Settings entry pointing at the settings URI.
        ArrayList<LocationInfo> crumbs = new ArrayList<>();
        crumbs.add(new LocationInfo(getResources().getString(R.string.settings), FileEntry.settingsUri));

        container.setBreadcrumbs(crumbs, FileBrowserSettings.this);

        AppCompatActivity activity = (AppCompatActivity) getLifecycleActivity();

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout listener is added here and removed in onStop, so it is attached only while
        // visible. updateWidthLayout runs once at once, without waiting for a layout change.
        getContentContainer().addOnLayoutChangeListener(layoutChangeListener);
        updateWidthLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared content container is given the settings background, which onDestroy later
        // puts back.
        final View contentContainer = getLifecycleActivity().findViewById(R.id.content_container);
        final int backgroundColor = getContext().getResources().getColor(R.color.color_f1f1f1_303030);
        contentContainer.setBackgroundColor(backgroundColor);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);

        View frameView = getLifecycleActivity().findViewById(R.id.list);

        // Nested scrolling is turned off only when the list view exists and is a RecyclerView.
        if (frameView != null && frameView instanceof RecyclerView)
            ((RecyclerView)frameView).setNestedScrollingEnabled(false);

        // On API 24 and later, a zero-delay post runs after the current layout pass. It requests
        // layout again and reapplies the background once the view is attached.
        if (Build.VERSION.SDK_INT >= 24) {
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                    contentContainer.setBackgroundColor(backgroundColor);
                }
            }, 0);
        }

        // Runs last, so the null divider replaces the transparent drawable set above.
        setDivider(null);
        setDividerHeight(0);
    }

    /**
     * Ids used as map keys and as preference keys, which must parse as ints. Several names share a
     * value, and RECHECK_ALL, at -1, matches no item.
     */
    static final int sync_settings = 7;
    static final int use_office_by_default = 4;
    static final int image_viewer = 19;
    static final int open_media_with_fc = 23;
    static final int check_for_updates = 14;
    static final int push_notifications = 11;
    /**
     * Same value as use_office_by_default; onPreferenceChange uses this name.
     */
    static final int USE_OFFICE_BY_DEFAULT = 4;
    static final int ENABLE_OS = 18;
    static final int redeem_code = 8;
    static final int check_for_compatible = 9;
    static final int show_hidden_files = 2;
    static final int start_logging = 22;
    /**
     * Same value as image_viewer; onPreferenceChange uses this name.
     */
    static final int use_image_viewer = 19;
    static final int use_fc_to_open_media_files = 23;
    static final int autostart = 21;
    static final int convert_files = 20;
    static final int open_backup_file = 25;
    static final int revert_to_purchased_version = 24;
    /**
     * Same value as autostart, so the switch built for this item is handled by the autostart
     * branch.
     */
    static final int usb_otg_autostart = 21;
    static final int change_theme = 5;
    static final int RECHECK_ALL = -1;
}
