package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.about.OfflineFiles;
import app.accounts.files.FileEntry;
import app.backup.BackupManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.eula.EulaUtils;

/** Backup folder list (job 7): the backed-up folders are listed as switches, and a switch takes its folder out of the set. */
@RunWith(RobolectricTestRunner.class)
public class BackupDirSettingsTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void foldersAreListedAndSwitchingOneOffTakesItOutOfTheBackup() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        assertTrue(camera.mkdirs() && screenshots.mkdirs());
        BackupManager bm = BackupManager.INSTANCE;
        bm.setBackUpOn(true);
        Map<String, Boolean> dirs = new HashMap<>();
        dirs.put(camera.getPath(), true);
        dirs.put(screenshots.getPath(), true);
        bm.updateDirs(dirs, camera.getPath(), false);

        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, LauncherStartTest.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // backup is a feature of the signed-in account
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        ConnectServerRule.await(OfflineFiles::isBackupAvailable);
        a.openUri(FileEntry.backupFoldersUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof BackupDirSettingsFragment);
        BackupDirSettingsFragment s = (BackupDirSettingsFragment) a.getCurrentFragment();

        PreferenceScreen screen = s.getPreferenceScreen();
        TwoStatePreference cameraSwitch = null;
        int folders = 0;
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (!(screen.getPreference(i) instanceof TwoStatePreference))
                continue;
            folders++;
            if ("Camera".contentEquals(screen.getPreference(i).getTitle()))
                cameraSwitch = (TwoStatePreference) screen.getPreference(i);
        }
        assertEquals(2, folders);
        assertTrue(cameraSwitch.isChecked());

        cameraSwitch.performClick();
        assertFalse(cameraSwitch.isChecked());
        assertEquals(Boolean.FALSE, bm.getDirs().get(camera.getPath()));
        assertEquals(Boolean.TRUE, bm.getDirs().get(screenshots.getPath()));
    }
}
