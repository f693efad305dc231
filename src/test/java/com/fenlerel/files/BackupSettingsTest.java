package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.fenlerel.filemano.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.accounts.files.FileEntry;
import app.backup.BackupManager;
import app.melvetor.home.DriveTileTest;
import app.eula.EulaUtils;

/** Automatic backup settings (job 6) and the folder change broadcast that refreshes them (job 40). */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void roamingSwitchIsSaved_folderChangeBroadcastRefreshesTheFolderRow() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        BackupManager bm = BackupManager.INSTANCE;
        bm.setBackUpOn(true);
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, LauncherStartTest.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        a.openUri(FileEntry.backupUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof BackupSettingsFragment);
        BackupSettingsFragment s = (BackupSettingsFragment) a.getCurrentFragment();

        TwoStatePreference roaming = s.getPreferenceScreen().findPreference("103");
        assertTrue(roaming.isEnabled());
        assertFalse(roaming.isChecked());
        // laid out at 360x640 dp: the message above the rows is shown, and the roaming row is tapped
        assertTrue(DriveTileTest.shows(s.getListView(), s.getString(R.string.backup_settings_message)));
        View row = null;
        for (int i = 0; i < s.getListView().getChildCount(); i++)
            if (DriveTileTest.shows(s.getListView().getChildAt(i), String.valueOf(roaming.getTitle())))
                row = s.getListView().getChildAt(i);
        assertTrue(row.findViewById(android.R.id.title).getHeight() > 0 && row.findViewById(androidx.preference.R.id.switchWidget).getHeight() > 0);
        assertTrue(row.performClick());
        assertTrue(roaming.isChecked());
        synchronized (bm) {
            assertTrue("roaming is kept in the backup configuration", bm.config.shouldBackUpInRoaming);
        }

        bm.updateDirs(Collections.singletonMap("/storage/emulated/0/DCIM/Camera", true), null, false);
        DirUpdateManager.broadcastUpdate(FileEntry.backupFoldersUri);
        shadowOf(Looper.getMainLooper()).idle();
        Preference folders = s.getPreferenceScreen().findPreference("101");
        assertEquals("Camera", String.valueOf(folders.getSummary()));
    }
}
