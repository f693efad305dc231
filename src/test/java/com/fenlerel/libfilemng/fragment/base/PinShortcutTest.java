/*
 * Builds a local folder holding a subfolder named "Trips", opens that folder in the launcher and
 * taps Create shortcut in the subfolder's entry menu. The test then reads the pinned shortcuts
 * back from ShortcutManager and checks four things on the one that was pinned: its label, that its
 * intent's data resolves to the subfolder, and both shortcut flags.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import app.backup.UriOps;
import java.util.List;

/** "Create shortcut" on a folder of a local listing pins a home-screen shortcut that browses that folder. */
@RunWith(RobolectricTestRunner.class)
public class PinShortcutTest {
    @Test
    public void folderShortcutIsPinnedAndBrowsesTheFolder() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("pin-");
        File trips = new File(dir, "Trips");
        assertTrue(trips.mkdirs());
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        // The message is the shown fragment's string form, so a failure names the screen that
        // opened instead.
        assertTrue(String.valueOf(shown), shown instanceof DirFragment);

        EntryMenuTest.tap(EntryMenuTest.openEntryMenu((DirFragment) shown, "Trips"), R.string.dir_menu_create_shortcut);

        ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
        // Exactly one shortcut is expected, so the test fails if none is pinned and also if more
        // than one is.
        assertEquals(1, pinned.size());
        ShortcutInfo s = pinned.get(0);
        assertEquals("Trips", String.valueOf(s.getShortLabel()));
        Intent open = s.getIntent();
        // The shortcut carries the folder's openable (content) uri, which resolves back to the folder.
        assertEquals(Uri.fromFile(trips), UriOps.resolveUri(open.getData()));
        assertTrue(open.getBooleanExtra("is-dir-shortcut", false));
        assertTrue(open.getBooleanExtra("is-shortcut", false));
        // Idles the main looper so anything the tap posted runs before the test ends.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
