/*
 * Tests XApkInstaller and XApkInstallService against an archive that writeXApk builds in the cache
 * dir. The first test feeds a fake session to writeApksToSession and records what it receives. The
 * other two install SystemSession as the session shadow, which only stores the commit's
 * IntentSender. They then send a success status through that sender by hand and poll until the
 * result reaches the callback or the service stops itself.
 */
package com.fenlerel.files.xapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.xapk.installer.XApkInstallRunnable;

/**
 * Installing an .xapk (job 14): the split APKs of an archive the test writes go into the
 * installer session, the OBB files to Android/obb/PKG, and the result reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class XApkInstallerTest {
    /**
     * The package name appears in manifest.json, the base APK's entry name and the OBB path, so
     * the checks rebuild the expected names from it.
     */
    private static final String PKG = "com.example.game";

    /**
     * Each call overwrites game.xapk in the cache dir and fills every entry with short UTF-8 text,
     * so each entry's size is known in advance.
     */
    private File writeXApk(Context context) throws Exception {
        File f = new File(context.getCacheDir(), "game.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            String[][] entries = {
                    {"manifest.json", "{\"package_name\":\"" + PKG + "\"}"},
                    {PKG + ".apk", "base apk"},
                    {"config.en.apk", "split apk"},
                    {"Android/obb/" + PKG + "/main.1." + PKG + ".obb", "obb data"}};
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            // A bodiless directory entry sits beside the files; the session test expects only the
            // two .apk entries, so this entry, the manifest and the OBB must all be skipped.
            zip.putNextEntry(new ZipEntry("Android/obb/"));
            zip.closeEntry();
        }
        return f;
    }

    @Test
    public void onlyTheApkEntriesAreWrittenToTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XApkInstaller installer = new XApkInstaller(Uri.fromFile(writeXApk(context)), (ok, msg) -> { });
        // The test sets localXApk itself to the archive it just wrote before calling
        // writeApksToSession.
        installer.localXApk = new File(context.getCacheDir(), "game.xapk");
        Map<String, ByteArrayOutputStream> written = new LinkedHashMap<>();
        // The session's openWrite records each stream under "name:length" and its fsync does
        // nothing. "base apk" is 8 bytes and "split apk" 9, so the expected keys are PKG.apk:8 and
        // config.en.apk:9, which also checks the declared length.
        PackageInstaller.Session session = new PackageInstaller.Session(null) {
            @Override
            public OutputStream openWrite(String name, long offset, long length) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                written.put(name + ":" + length, out);
                return out;
            }

            @Override
            public void fsync(OutputStream out) {
            }
        };
        installer.writeApksToSession(session);
        assertEquals(2, written.size());
        assertArrayEquals("base apk".getBytes(StandardCharsets.UTF_8), written.get(PKG + ".apk:8").toByteArray());
        assertArrayEquals("split apk".getBytes(StandardCharsets.UTF_8), written.get("config.en.apk:9").toByteArray());
    }

    /** Robolectric's session answers a commit at once with no status; this one waits for the test's answer. */
    @Implements(PackageInstaller.Session.class)
    public static class SystemSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static so the test can reach the sender that the shadow captured; the third test resets
         * it to null because it polls until this is set.
         */
        static IntentSender statusReceiver;

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            SystemSession.statusReceiver = statusReceiver;
        }
    }

    @Test
    @Config(shadows = SystemSession.class)
    public void installCommitsASessionThenCopiesObbsAndReportsSuccess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard"); // the shared storage that holds Android/obb
        File xapk = writeXApk(context);
        // One-element arrays let the callback lambda hand its results back to the test.
        boolean[] success = {false};
        CharSequence[] message = {null};
        XApkInstaller installer = new XApkInstaller(Uri.fromFile(xapk), (ok, msg) -> {
            success[0] = ok;
            message[0] = msg;
        });
        // Run on the test thread; after it returns, a session exists and its commit has been
        // captured, but no result has been reported yet.
        new XApkInstallRunnable(installer).run();
        assertNotNull(installer.session);
        // False here, matching the final check that the source archive still exists.
        assertFalse(installer.deleteLocalOnFinish);

        // The system's answer to the commit: installed.
        SystemSession.statusReceiver.sendIntent(context, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, PKG), null, null);
        // The result reaches the callback through the main looper, so it is polled for up to 200
        // rounds of 20 ms, about four seconds.
        for (int i = 0; i < 200 && message[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(message[0]);
        assertTrue(message[0].toString(), success[0]);
        assertTrue(message[0].toString().contains("game.xapk"));
        // The OBB lands beside the app's own obb dir: its parent, then
        // com.example.game/main.1.com.example.game.obb, which is the archive path without the
        // leading Android/obb/.
        File obb = new File(context.getObbDir().getParentFile(), PKG + "/main.1." + PKG + ".obb");
        assertEquals("obb data", new String(Files.readAllBytes(obb.toPath()), StandardCharsets.UTF_8));
        assertTrue(xapk.isFile());
    }

    /** The service's result notice stays once the service that stopped itself is destroyed. */
    @Test
    @Config(shadows = SystemSession.class)
    public void theResultNotificationOutlivesTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // Cleared because the static may hold a sender from an earlier test, and the loop below
        // waits until it is non-null.
        SystemSession.statusReceiver = null;
        ServiceController<XApkInstallService> controller = Robolectric.buildService(XApkInstallService.class,
                new Intent(context, XApkInstallService.class).setData(Uri.fromFile(writeXApk(context)))).create();
        controller.startCommand(0, 1);
        // This loop sleeps without idling the main looper, so the commit is expected to come from
        // another thread.
        for (int i = 0; i < 200 && SystemSession.statusReceiver == null; i++)
            Thread.sleep(20);
        SystemSession.statusReceiver.sendIntent(context, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, PKG), null, null);
        // Polls until the service has called stopSelf, at most 200 rounds of 20 ms.
        for (int i = 0; i < 200 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the stopped service must leave the notification with id -800 posted, and its
        // text must name the archive.
        controller.destroy();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Notification result = shadowOf(nm).getNotification(-800);
        assertNotNull(result);
        assertTrue(String.valueOf(result.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("game.xapk"));
    }
}
