/*
 * Opens the remote shares uri in a browser launched on a fresh folder and checks that the screen
 * shown is RemoteSharesFragment. Its loader, run directly, yields no entry names, and the add
 * toolbar item starts an activity whose component class is the named remote file access entry.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.ribbon.viewoptions.LoadResult;

/**
 * Remote shares: rshares:// opens the remote shares screen; off a Sony device it lists nothing, and
 * "add" hands the share over to Sony's remote file access app, which owns adding, editing and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSharesFragmentTest {
    @Test
    public void remoteSharesScreenHandsAddToTheRemoteAccessApp() throws Throwable {
        // Storage access and a real, newly made folder let the launcher open on a local directory
        // before the test moves to the shares uri.
        StorageTestSupport.grantStorage();
        File dir = StorageTestSupport.freshFile("rs-");
        assertTrue(dir.mkdirs());
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        browser.openUri(FileEntry.rsharesUri, null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(browser.getCurrentFragment()), browser.getCurrentFragment() instanceof RemoteSharesFragment);
        RemoteSharesFragment shares = (RemoteSharesFragment) browser.getCurrentFragment();

        // loadInBackground runs synchronously on the test thread, so the result is read without
        // waiting on the loader framework.
        LoadResult r = shares.createLoader().loadInBackground();
        assertTrue(StorageTestSupport.names(r, r.allEntries, new java.util.ArrayList<>()).isEmpty());

        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drains every earlier started intent, so the one read next can only be the
        // one that add fired.
        ToolbarMenuTest.tap(shares, R.id.menu_add);
        Intent started = Shadows.shadowOf(browser).getNextStartedActivity();
        assertNotNull("add opened nothing", started);
        // Only the component's class name is compared; the package is not checked.
        assertEquals("com.sonymobile.remotefileaccess.ui.activity.RemoteFileAccessEntry", started.getComponent().getClassName());
    }
}
