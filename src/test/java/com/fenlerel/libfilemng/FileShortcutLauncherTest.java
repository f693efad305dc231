/*
 * Writes a text file under external storage, pins a shortcut to it through
 * BasicDirFragment.createShortcut, and reads the pinned shortcut's intent back from
 * ShortcutManager. That intent launches FileShortcutLauncherActvitiy directly. The test then polls
 * for the activity it starts, checks the VIEW intent's type and file-name extra, and expects the
 * launcher to be finishing.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.backup.FileOpener;
import app.backup.UriOps;

/** A home-screen shortcut to a document: pinning it gives the launcher activity, which opens the file in an outside app and finishes. */
@RunWith(RobolectricTestRunner.class)
public class FileShortcutLauncherTest {

    @Test
    public void thePinnedShortcutOpensTheFileAndFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "shortcut");
        // mkdirs must return true, so the folder must not already exist.
        assertTrue(dir.mkdirs());
        File doc = new File(dir, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("hello".getBytes("UTF-8"));
        }
        // Arguments are the file's entry, its parent folder's URI and an 8x8 icon.
        BasicDirFragment.createShortcut(UriOps.getEntry(Uri.fromFile(doc), null), Uri.fromFile(dir),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Exactly one shortcut is pinned, so the one read back belongs to this file.
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(FileShortcutLauncherActvitiy.class.getName(), shortcut.getComponent().getClassName());

        // This static is shared across the process; it is set before the launch so that state left
        // by an earlier open does not affect this one.
        FileOpener.lastOpenTime = -9000L;
        ActivityController<FileShortcutLauncherActvitiy> c = Robolectric.buildActivity(FileShortcutLauncherActvitiy.class, shortcut).setup();
        ShadowActivity shadow = shadowOf(c.get());
        Intent started = null;
        // Polls up to 100 rounds of 20 ms, idling the main looper each round until an activity
        // start appears.
        for (int n = 0; n < 100 && started == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadow.getNextStartedActivity();
        }
        assertNotNull("nothing started", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The MIME type follows from the .txt name.
        assertEquals("text/plain", started.getType());
        // The outside app receives the bare file name in this extra.
        assertEquals("notes.txt", started.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"));
        assertTrue(c.get().isFinishing());
    }
}
