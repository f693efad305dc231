package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A paste into shared storage before the app has storage access is held as the host's pending
 * operation while the permission is asked for, and runs once it is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingPasteOpTest extends PrivoViaManagerTestBase {
    @Test
    public void pasteWaitsForTheStoragePermissionThenRuns() throws Exception {
        // The browser's first frame is drawn: from then on its posted steps run at once.
        View window = host.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File a = write(new File(dir, "a.txt"), "hello");
        File target = new File(Environment.getExternalStorageDirectory(), "Download/pending-" + System.nanoTime());
        assertTrue(target.mkdirs());
        PrivoViaManager m = host.getTaskManager();
        m.saveClipboard(false, com.fenlerel.filemano.R.plurals.number_copy_items,
                new Uri[]{Uri.fromFile(a)}, Uri.fromFile(dir), true, false);
        PasteArgs args = new PasteArgs();
        args.targetFolder.uri = Uri.fromFile(target);
        // A device where all-files access is not granted yet: the app op falls back to the permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);

        m.pasteFromClipboard(args, listener);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertNotNull("no storage permission was asked for", asked);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertTrue(results.isEmpty());
        assertFalse(new File(target, "a.txt").exists());

        // The user grants storage access (all-files access on Android 11+).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Object[] r = runToResult();
        assertEquals(PrivoViaManager.OpType.Paste, r[0]);
        assertEquals(PrivoViaManager.OpResult.Success, r[1]);
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), "UTF-8"));
        assertTrue(a.exists());
    }
}

