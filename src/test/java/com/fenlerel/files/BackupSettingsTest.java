package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.fenlerel.updatemanager.DirUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.accounts.files.FileEntry;
import app.backup.BackupManager;
import app.eula.EulaUtils;

/** Automatic backup settings (job 6) and the folder change broadcast that refreshes them (job 40). */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {

    @Test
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
        roaming.performClick();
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
