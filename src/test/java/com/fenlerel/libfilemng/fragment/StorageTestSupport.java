package com.fenlerel.libfilemng.fragment;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Collection;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.accounts.files.FileEntry;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import app.prinevan.FileHelpers;
import app.ribbon.viewoptions.LoadResult;
import prefs.sync.PrefsUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Local storage for the file-listing tests: the storage permissions, the primary volume, a fresh folder name. */
public final class StorageTestSupport {
    private StorageTestSupport() {
    }

    /** Grants the app READ_ and WRITE_EXTERNAL_STORAGE. */
    public static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Mounts the external storage folder as the primary volume (Robolectric starts with none). */
    public static void mountPrimaryVolume() {
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        Shadows.shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
    }

    /** A new name under external storage, prefix plus a unique number; nothing is made. */
    public static File freshFile(String prefix) {
        return new File(Environment.getExternalStorageDirectory(), prefix + System.nanoTime());
    }

    /** Checks that the listing met no error and adds the names of the given entries of it to {@code names}. */
    public static <C extends Collection<String>> C names(LoadResult r, List<FileEntry> entries, C names) {
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        for (FileEntry e : entries) names.add(e.getName());
        return names;
    }

    /**
     * Starts the launcher with a VIEW intent on a local folder, onboarding done as the app stores it (EULA
     * accepted, free plan chosen), and returns the screen it shows.
     */
    public static Fragment openInLauncher(File folder) {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        NorveTroBrowserWithDrawer host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host.getCurrentFragment();
    }

    /**
     * A task handed to the service by the browser's task manager: the service runs it, its progress
     * notification opens the browser, and the browser's progress screen is started and set up.
     */
    public static void openProgressScreen(ActivityController<NorveTroBrowserWithDrawer> browser, PrivoViaServiceImpl service,
                                          String notHandedOver) throws InterruptedException {
        openProgressScreen(browser, service, notHandedOver, -1);
    }

    /** As above, through the notification of the task with taskId (any task's for -1) when several run. */
    public static void openProgressScreen(ActivityController<NorveTroBrowserWithDrawer> browser, PrivoViaServiceImpl service,
                                          String notHandedOver, int taskId) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("taskId")) start = i;
        assertNotNull(notHandedOver, start);
        service.onStartCommand(start, 0, 1);
        tapProgressNotification(browser, taskId);
    }

    /** The progress notification of the task with taskId (any task's for -1) tapped: it opens the browser, and the browser's progress screen is started and set up. */
    public static void tapProgressNotification(ActivityController<NorveTroBrowserWithDrawer> browser, int taskId) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent progress = null;
        for (int n = 0; n < 200 && progress == null; n++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Notification nt : Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
                if (nt.contentIntent != null && PrivoViaProgressActivity.ACTION_PROGRESS.equals(Shadows.shadowOf(nt.contentIntent).getSavedIntent().getAction())
                        && (taskId == -1 || Shadows.shadowOf(nt.contentIntent).getSavedIntent().getIntExtra("taskId", -1) == taskId))
                    progress = Shadows.shadowOf(nt.contentIntent).getSavedIntent();
        }
        assertNotNull("no progress notification", progress);
        browser.newIntent(progress);
        Intent screen = null;
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PrivoViaProgressActivity.class.getName())) screen = i;
        assertNotNull("the browser did not open the progress screen", screen);
        Robolectric.buildActivity(PrivoViaProgressActivity.class, screen).setup();
    }
}
