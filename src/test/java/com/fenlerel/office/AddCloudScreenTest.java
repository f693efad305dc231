/*
 * Opens the drawer's add-cloud listing in the launcher and taps one service to get the sign-in
 * intent. addCloudAndTap does the setup, polls the listing until every wanted title appears, taps
 * the requested one and returns the started intent. The test here checks that a tap on Dropbox
 * starts sign-in for the Dropbox account type, and other tests can call the helper with their own
 * titles.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.office.onlineDocs.AccountFilesFragment;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.filesList.AddAccountEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.core2.BaseApplication;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The drawer's "add cloud" entry (remotefiles://) lists the services; a tap on one starts its sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AddCloudScreenTest {
    @Test
    public void addCloudListsTheServicesAndATapStartsTheSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first title is the one tapped, and the other two need only appear in the listing.
        Intent signIn = addCloudAndTap(app.getString(R.string.dropbox_title),
                app.getString(R.string.box_net_title), app.getString(R.string.onedrive_title));
        // The type extra tells the sign-in screen which service to use.
        assertEquals(AccountType.DropBox.name(), signIn.getStringExtra(AccountAuthActivity.EXTRA_TYPE));
    }

    /**
     * The launcher (terms accepted) opens the drawer's "add cloud" entry; once the service titled
     * {@code title} and the {@code alsoListed} ones are listed, a tap on the first starts the
     * sign-in screen: its intent, started from the app's first application.
     */
    public static Intent addCloudAndTap(String title, String... alsoListed) throws InterruptedException {
        // Both flags are written before the activity is built, so the launcher goes straight to
        // the browser.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The remote-files URI opens the account listing, which is an AccountFilesFragment.
        host.openUri(FileEntry.remoteFilesUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AccountFilesFragment f = (AccountFilesFragment) host.getCurrentFragment();

        List<String> wanted = new ArrayList<>(List.of(alsoListed));
        wanted.add(title);
        List<String> names = new ArrayList<>();
        // Polls up to 100 rounds of 50 ms. Each round idles the main looper, then rebuilds the
        // shown names from the loader's last result and the adapter's entries, and the loop stops
        // once every wanted title is present.
        for (int i = 0; i < 100 && !names.containsAll(wanted); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(names), names.containsAll(wanted));

        // The title's position in names is used as the index into adapter.entries, which assumes
        // both lists are in the same order. The cast requires the tapped entry to be an
        // AddAccountEntry.
        f.openEntryDefault((AddAccountEntry) f.adapter.entries.get(names.indexOf(title)));
        // The sign-in is started from the application, so its intent is read from the
        // application's shadow and not the host's.
        Intent signIn = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertEquals(AccountAuthActivity.class.getName(), signIn.getComponent().getClassName());
        return signIn;
    }
}
