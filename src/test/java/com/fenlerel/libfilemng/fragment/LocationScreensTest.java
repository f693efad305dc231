/*
 * Opens a fresh local folder in the launcher with storage granted, then has the same
 * FileBrowserActivity open each special FileEntry uri in turn. After each openUri the main looper
 * idles, and the current fragment must be an instance of the class paired with that uri. Because
 * all cases share one browser, each check sees the fragment left by its own openUri call and not
 * by an earlier one.
 */
package com.fenlerel.libfilemng.fragment;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment;
import com.fenlerel.libfilemng.fragment.ftp.FtpServerFragment;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;

/**
 * The location screens that FCApp's UriFragmentFactory hook supplies: the browser opens recycle bin, favorites,
 * recent files and the FTP server list from their uris (as the drawer rows open them; SmbServerFragmentTest opens smb://).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
    @Test
    public void specialUrisOpenTheirScreens() throws Exception {
        StorageTestSupport.grantStorage();
        File dir = StorageTestSupport.freshFile("loc-");
        assertTrue(dir.mkdirs());
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();

        // Each row pairs a uri (element 0, cast to Uri) with the fragment class expected for it
        // (element 1, cast to Class).
        Object[][] cases = {
                {FileEntry.trashUri, TrashFragment.class},
                {FileEntry.bookmarksUri, BookmarksFragment.class},
                {FileEntry.srfUri, FcRecentsFragment.class},
                {FileEntry.ftpUri, FtpServerFragment.class},
        };
        for (Object[] c : cases) {
            // The last two arguments of openUri are passed as null.
            browser.openUri((Uri) c[0], null, null);
            // Idling lets the fragment transaction complete before getCurrentFragment is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = browser.getCurrentFragment();
            // The failure message names both the uri and the fragment actually shown.
            assertTrue(c[0] + " showed " + shown, ((Class<?>) c[1]).isInstance(shown));
        }
    }
}
