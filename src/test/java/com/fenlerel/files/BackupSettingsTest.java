/*
 * Follows a signed-in user from the drawer's Settings to the backup settings screen, then checks
 * its rows and how they refresh. The test scrolls the settings list until the Back up row is shown
 * and taps it. It then toggles the roaming switch by tapping its laid-out row and reads the saved
 * flag from BackupManager's config under its lock. Finally it scrolls to the end to check the
 * storage row and that no row is blank, and changes the folder set and broadcasts, so the folder
 * row's summary follows.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.accounts.files.FileEntry;
import app.backup.BackupManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.melvetor.home.DriveTileTest;
import app.navdrawer.NavDrawerHostTest;
import app.util.DensityUtils;

/**
 * Automatic backup settings (job 6), opened by a signed-in user from the drawer's Settings and its Back up row: each
 * row says what it is, the account's storage row at the end too; and the folder change broadcast that refreshes them (job 40).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** Whether the view shows some text with a size. */
    private static boolean showsText(View v) {
        // A view counts only when it is shown, has a height and holds non-empty text; a
        // zero-height or empty TextView does not count.
        if (v instanceof TextView && v.isShown() && v.getHeight() > 0 && ((TextView) v).getText().length() > 0)
            return true;
        // Groups are searched depth first, and the search stops at the first child that shows
        // text.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (showsText(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void roamingSwitchIsSaved_folderChangeBroadcastRefreshesTheFolderRow() throws Exception {
        BackupManager bm = BackupManager.INSTANCE;
        bm.setBackUpOn(true);
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        connect.emailAccount("ann@example.com");
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));

        NavDrawerHostTest.tap(a, FileEntry.settingsUri);
        FileBrowserSettings settings = (FileBrowserSettings) a.getCurrentFragment();
        RecyclerView settingsList = settings.getListView();
        String backUp = settings.getString(R.string.fc_settings_back_up_item_text);
        // Each pass scrolls half the list's height and idles so new rows get bound, for at most 20
        // passes.
        for (int i = 0; i < 20 && !DriveTileTest.shows(settingsList, backUp); i++) {
            settingsList.scrollBy(0, settingsList.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SettingsOpenTest.row(settingsList, backUp).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof BackupSettingsFragment);
        BackupSettingsFragment s = (BackupSettingsFragment) a.getCurrentFragment();
        RecyclerView list = s.getListView();

        // The rows are looked up by the keys "103" (roaming) and "101" (folders); roaming starts
        // enabled and off.
        TwoStatePreference roaming = s.getPreferenceScreen().findPreference("103");
        assertTrue(roaming.isEnabled());
        assertFalse(roaming.isChecked());
        // laid out at 360x640 dp: the message above the rows is shown, and the roaming row is tapped
        assertTrue(DriveTileTest.shows(list, s.getString(R.string.backup_settings_message)));
        View row = SettingsOpenTest.row(list, String.valueOf(roaming.getTitle()));
        // Both the title and the switch widget must have a height, so the row is really laid out
        // at this size and not just bound.
        assertTrue(row.findViewById(android.R.id.title).getHeight() > 0 && row.findViewById(androidx.preference.R.id.switchWidget).getHeight() > 0);
        assertTrue(row.performClick());
        assertTrue(roaming.isChecked());
        // The flag is read while holding bm's lock, which keeps the read in step with any writer
        // that takes the same lock.
        synchronized (bm) {
            assertTrue("roaming is kept in the backup configuration", bm.config.shouldBackUpInRoaming);
        }

        // at the end, the account's storage row names the drive; no row is blank (a divider is a thin line)
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling lets the scroll finish binding the last rows before their heights are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SettingsOpenTest.row(list, ErrorUtils.getCloudTitle()).findViewById(R.id.back_up_storage_item));
        // A child up to 2 dp high counts as a divider; any taller child must show some text.
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue("row " + i + " is blank", list.getChildAt(i).getHeight() <= DensityUtils.dpToPx(2) || showsText(list.getChildAt(i)));

        // The folder set is changed directly and announced on backupFoldersUri; once the looper
        // runs the broadcast, the summary of key "101" reads "Camera".
        bm.updateDirs(Collections.singletonMap("/storage/emulated/0/DCIM/Camera", true), null, false);
        DirUpdateManager.broadcastUpdate(FileEntry.backupFoldersUri);
        shadowOf(Looper.getMainLooper()).idle();
        Preference folders = s.getPreferenceScreen().findPreference("101");
        assertEquals("Camera", String.valueOf(folders.getSummary()));
    }
}
