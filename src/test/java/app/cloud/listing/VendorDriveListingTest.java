package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.office.onlineDocs.AccountFilesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/** The vendor's drive opened from the launcher lists through its paged loader. */
@RunWith(RobolectricTestRunner.class)
public class VendorDriveListingTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void theDriveRootLoadsItsNextPageWhenScrolledToTheBottom() throws Throwable {
        ConnectServerRule.online(BaseApplication.get());
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        String account = login.getAccountId();
        for (int i = 0; i <= 100; i++)   // one more than the server's page of 100
            login.getFileService().mkdir(FileId.root(account), String.format("d%03d", i)).get();

        FileBrowserActivity host = ConnectServerRule.launch();
        host.openUri(CloudUris.buildRootUri(account), null, null);   // as the drawer's drive entry does
        shadowOf(Looper.getMainLooper()).idle();
        AccountFilesFragment f = (AccountFilesFragment) host.getCurrentFragment();
        assertTrue(f.getLoader() instanceof CloudSearchLoader);
        assertEquals(100, shown(f, 100).size());

        f.recyclerView.scrollToPosition(99);   // the user drags the list to its bottom
        List<String> names = shown(f, 101);
        assertEquals(101, names.size());
        assertEquals("d100", names.get(100));
    }

    /** The rows on the screen once n are there (or after 10 s). */
    static List<String> shown(AccountFilesFragment f, int n) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && names.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        return names;
    }
}
