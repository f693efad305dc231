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
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.openUri(FileEntry.remoteFilesUri, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AccountFilesFragment f = (AccountFilesFragment) host.getCurrentFragment();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && names.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(names), names.containsAll(List.of(app.getString(R.string.dropbox_title),
                app.getString(R.string.box_net_title), app.getString(R.string.onedrive_title))));

        AddAccountEntry dropbox = (AddAccountEntry) f.adapter.entries.get(names.indexOf(app.getString(R.string.dropbox_title)));
        f.openEntryDefault(dropbox);
        Intent signIn = shadowOf(BaseApplication.get()).getNextStartedActivity(); // started from the app's first application
        assertEquals(AccountAuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(AccountType.DropBox.name(), signIn.getStringExtra(AccountAuthActivity.EXTRA_TYPE));
    }
}
