/*
 * Builds a content URI for a file in external storage, starts DownloadApkActivity with it in the
 * uri and ext extras, and polls until the activity has started another activity for a result. It
 * checks that intent's action and MIME type, that its data resolves back to the copy in tempDir,
 * and the copy's bytes. It then delivers RESULT_OK and runs the activity through to destroy.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.backup.UriOps;

/** APK copy-then-install: the APK behind a content URI is copied to a temp folder and handed to the installer; the installer's return finishes the screen and drops the copy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkActivityTest {

    @Test
    public void copiesTheApkThenOpensTheInstaller() throws Exception {
        // A small payload; only its exact bytes matter, compared after the copy.
        byte[] apk = {0x50, 0x4b, 3, 4, 9, 9};
        File src = new File(Environment.getExternalStorageDirectory(), "tool.apk");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(apk);
        }
        // getOpenableUri turns the file URI into a content URI, as the assert on the scheme
        // requires.
        Uri content = UriOps.getOpenableUri(Uri.fromFile(src), null);
        assertEquals("content", content.getScheme());
        // as FileOpener asks for it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadApkActivity.class);
        start.putExtra("uri", content.toString());
        start.putExtra("ext", "apk");

        ActivityController<DownloadApkActivity> c = Robolectric.buildActivity(DownloadApkActivity.class, start).setup();
        DownloadApkActivity a = c.get();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult started = null;
        // The installer is not started synchronously during setup, so the test polls up to 200
        // rounds of 20 ms, idling the main looper each time.
        for (int n = 0; n < 200 && started == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadow.getNextStartedActivityForResult();
        }
        assertNotNull("the installer was not started", started);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // The copy keeps the source's file name inside tempDir.
        File copy = new File(a.tempDir, "tool.apk");
        assertTrue(copy.isFile());
        // The installer gets a URI that, once resolved with the true flag, is the file URI of the
        // copy.
        assertEquals(Uri.fromFile(copy), UriOps.resolveContentUri(started.intent.getData(), true));
        try (InputStream in = new FileInputStream(copy)) {
            byte[] got = new byte[apk.length];
            // A single read is expected to return the whole six-byte file.
            assertEquals(apk.length, in.read(got));
            assertArrayEquals(apk, got);
        }

        // Delivers the installer's result to the activity, which should then finish.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The temp folder is expected to be gone only after the full pause, stop and destroy
        // sequence.
        assertFalse(a.tempDir.exists());
    }
}
