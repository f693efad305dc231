/*
 * Checks that opening an .xapk file from the file browser starts the install service and shows a
 * progress dialog. The test writes a small file into an "apps" folder and launches the browser
 * activity on that folder. It then checks that the registered open helper is an XApkInstallHandler
 * and drains the services already started. Finally it opens the file and polls for the next
 * started service, expecting XApkInstallService, the file's URI and a fragment tagged
 * install_started_dialog.
 */
package com.fenlerel.files.xapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.backup.UriOps;
import app.xapk.installer.XApkInstallHandler;

/**
 * Opening a .xapk from the browser (job 14): the handler FCApp registers starts XApkInstallService
 * on the file and shows the install progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class XApkInstallHandlerTest {

    @Test
    public void openingAnXapkStartsTheInstallService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "apps");
        // mkdirs returns false when the folder already exists, so this assertion relies on each
        // test getting a fresh files directory.
        assertTrue(dir.mkdirs());
        File xapk = new File(dir, "game.xapk");
        try (FileOutputStream out = new FileOutputStream(xapk)) {
            // Only four bytes are written; the test checks which service is started and with what
            // data, not what gets installed.
            out.write(new byte[]{'P', 'K', 5, 6});
        }
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        launch.setComponent(new ComponentName(app, NorveTroBrowserWithDrawer.class));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().get();
        // Idling runs work posted during activity setup before the assertion on
        // FileOpener.fileOpenHelper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FileOpener.fileOpenHelper instanceof XApkInstallHandler);
        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran

        FileEntry entry = UriOps.getEntry(Uri.fromFile(xapk), null);
        FileOpener.lastOpenTime = -9000L;
        host.openUri(Uri.fromFile(xapk), entry, xapk.getName(), null);
        Intent started = null;
        // Up to 100 rounds of 20 ms, about two seconds, each idling the main looper; if nothing
        // starts, started stays null and assertNotNull fails.
        for (int n = 0; n < 100 && started == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(XApkInstallService.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(xapk), started.getData());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("install_started_dialog"));
    }
}
