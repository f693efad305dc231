/*
 * Both tests show DirectoryChooserFragment in PickFile mode on the root uri inside a host
 * activity. They idle the main looper so the chooser builds its inner fragment, then run that
 * fragment's loader synchronously. They collect each entry's uri as a string to check which
 * locations are listed. The first test also checks the inner fragment's type. The second sets
 * onlyLocal before the fragment is made and first confirms that no storage roots exist.
 */
package com.fenlerel.libfilemng.fragment.root;

import static org.junit.Assert.*;

import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/** Locations root: the file picker opens on root:// and lists FTP, the local network and the libraries (added by the app's LibraryRootsPopulator). */
@RunWith(RobolectricTestRunner.class)
public class RootDirFragmentTest {
    @Test
    public void filePickerRootListsLocationsAndLibraries() throws Throwable {
        // setup() drives the host through its lifecycle, so its fragment manager can show the
        // chooser dialog.
        DirectoryChooserFragmentTest.Host host = Robolectric.buildActivity(DirectoryChooserFragmentTest.Host.class).setup().get();
        DirectoryChooserFragment f = DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFile, FileEntry.rootUri);
        f.show(host.getSupportFragmentManager(), null);
        // Idling commits the show transaction; currentFragment is only filled in after that.
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(f.currentFragment), f.currentFragment instanceof RootDirFragment);

        LoadResult r = f.currentFragment.createLoader().loadInBackground();
        // The error's stack trace serves as the failure message, so a failed load shows its cause;
        // with no error, the check passes.
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Set<String> uris = new HashSet<>();
        for (FileEntry e : r.allEntries) uris.add(e.getUri().toString());
        // Only these four uris must be present; other entries in the list do not fail the test.
        for (android.net.Uri expected : new android.net.Uri[]{FileEntry.ftpUri, FileEntry.smbUri, LibraryType.image.uri, LibraryType.document.uri})
            assertTrue(expected + " not in " + uris, uris.contains(expected.toString()));
    }

    /** A picker of local files only (as for a ringtone) lists its libraries when no storage is mounted. */
    @Test
    public void localOnlyPickerWithNoStorageListsLibraries() throws Throwable {
        DirectoryChooserFragmentTest.Host host = Robolectric.buildActivity(DirectoryChooserFragmentTest.Host.class).setup().get();
        // onlyLocal is set on the args before newInstance, since the fragment is built from them.
        ChooserArgs args = DirectoryChooserFragment.createArgs(ChooserMode.PickFile, FileEntry.rootUri, false, null, null);
        args.onlyLocal = true;
        DirectoryChooserFragment f = DirectoryChooserFragment.newInstance(args);
        f.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        // This precondition makes sure the libraries below are listed without any mounted storage;
        // if roots existed, the test would not cover that case.
        assertEquals(0, app.prinevan.FileHelpers.getStorageRoots().length);

        // Unlike the first test, the inner fragment's type is not asserted here; only its loader's
        // output is checked.
        LoadResult r = f.currentFragment.createLoader().loadInBackground();
        assertNull(android.util.Log.getStackTraceString(r.error), r.error);
        Set<String> uris = new HashSet<>();
        for (FileEntry e : r.allEntries) uris.add(e.getUri().toString());
        assertTrue(uris.toString(), uris.contains(LibraryType.image.uri.toString()));
    }
}
