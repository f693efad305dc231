/*
 * Drives the backup folder list through the launcher activity under Robolectric. The helper backUp
 * seeds BackupManager.INSTANCE with backup on and two folder entries. Each test then signs in
 * against the rule's server, waits until OfflineFiles reports backup available, and opens
 * FileEntry.backupFoldersUri. It then works the switches and reads the result back from
 * bm.getDirs(). The first test turns a switch off; the second turns one on and waits for the
 * delayed check to start an upload.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.dorleria.backup.BackupCheckServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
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
    /**
     * The rule gives each test its own server, which the sign-in and the account calls below talk
     * to.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void foldersAreListedAndSwitchingOneOffTakesItOutOfTheBackup() throws Exception {
        // Both paths sit under the emulated public storage folders, so getPath() yields the same
        // keys that BackupManager stores and getDirs() returns.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // otherChosen is true here, so both folders start chosen and the Camera switch must begin
        // checked.
        BackupManager bm = backUp(camera, screenshots, true);

        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, LauncherStartTest.launch()).setup().get();
        // Idling the main looper runs the launcher's posted start-up work before the account steps
        // begin.
        shadowOf(Looper.getMainLooper()).idle();
        // backup is a feature of the signed-in account
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // signIn returns null on success; any non-null value is the failure, which the assert then
        // shows.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // await polls until the predicate holds, so the folder list is opened only once backup is
        // available to the signed-in account.
        ConnectServerRule.await(OfflineFiles::isBackupAvailable);
        a.openUri(FileEntry.backupFoldersUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's string is the failure message, naming what was shown instead of the
        // folder list.
        assertTrue(String.valueOf(a.getCurrentFragment()), a.getCurrentFragment() instanceof BackupDirSettingsFragment);
        BackupDirSettingsFragment s = (BackupDirSettingsFragment) a.getCurrentFragment();

        PreferenceScreen screen = s.getPreferenceScreen();
        TwoStatePreference cameraSwitch = null;
        // Only two-state preferences count as folder rows; any other preference on the screen is
        // skipped.
        int folders = 0;
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (!(screen.getPreference(i) instanceof TwoStatePreference))
                continue;
            folders++;
            if ("Camera".contentEquals(screen.getPreference(i).getTitle()))
                cameraSwitch = (TwoStatePreference) screen.getPreference(i);
        }
        // One row per folder seeded by backUp gives two; a missing or duplicated row changes the
        // count.
        assertEquals(2, folders);
        assertTrue(cameraSwitch.isChecked());

        // The assertions right after the click read BackupManager without idling, so the switch's
        // change must reach it synchronously.
        cameraSwitch.performClick();
        assertFalse(cameraSwitch.isChecked());
        // Turning Camera off keeps its path in the map with FALSE rather than removing it, and
        // Screenshots stays TRUE.
        assertEquals(Boolean.FALSE, bm.getDirs().get(camera.getPath()));
        assertEquals(Boolean.TRUE, bm.getDirs().get(screenshots.getPath()));
    }

    /** A folder of photos switched on, the screen left open: the check that starts 10 s later uploads its photo. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFolderSwitchedOnIsBackedUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File trip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        // otherChosen is false, so Trip starts switched off and the tap below is what turns it on.
        BackupManager bm = backUp(camera, trip, false);
        File photo = new File(trip, "IMG_1.jpg");
        // A three-byte file is enough for the check to find; the bytes themselves are not checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ConnectServerRule.online(app);
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        connect.emailAccount("ann@example.com");
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        ConnectServerRule.await(OfflineFiles::isBackupAvailable);
        a.openUri(FileEntry.backupFoldersUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((BackupDirSettingsFragment) a.getCurrentFragment()).getListView();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop just above drains the services started so far, so the next started service read
        // after the wait comes from the check.
        assertTrue(SettingsOpenTest.row(list, "Trip").performClick());
        assertEquals(Boolean.TRUE, bm.getDirs().get(trip.getPath()));

        // The real 10.5 s sleep covers the check's 10 s delay with half a second to spare, and
        // idling afterwards runs what became due.
        Thread.sleep(10500); // the user waits with the screen open
        shadowOf(Looper.getMainLooper()).idle();
        // uploadStartedBy turns the started service's intent into the upload intent; its
        // "bakf.path" extra must name the photo, the only file in Trip.
        Intent upload = BackupCheckServiceTest.uploadStartedBy(shadowOf(app).getNextStartedService());
        assertEquals(photo.getPath(), upload.getStringExtra("bakf.path"));
    }

    /** Backup on for two folders, the first chosen, the second as given. */
    private static BackupManager backUp(File chosen, File other, boolean otherChosen) {
        // mkdirs returns false when a folder already exists, so this assert also fails if either
        // folder was left from before.
        assertTrue(chosen.mkdirs() && other.mkdirs());
        BackupManager bm = BackupManager.INSTANCE;
        bm.setBackUpOn(true);
        Map<String, Boolean> dirs = new HashMap<>();
        dirs.put(chosen.getPath(), true);
        dirs.put(other.getPath(), otherChosen);
        bm.updateDirs(dirs, chosen.getPath(), false);
        return bm;
    }
}
