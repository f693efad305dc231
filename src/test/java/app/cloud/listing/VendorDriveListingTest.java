/*
 * Checks the cloud drive screen against the loopback connect server. One test fills the drive root
 * with 101 folders and expects the first 100 to show. After the list is scrolled to its end, it
 * expects the 101st, so the paged loader must fetch a second page. The other test opens a folder
 * under the drive from the drawer and checks the toolbar title, the icon crumb and the text
 * crumbs, then opens chats and checks the title again. shown() polls the loader's last result
 * until enough rows appear.
 */
package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.office.onlineDocs.AccountFilesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.melvetor.home.DriveTileTest;
import app.navdrawer.NavDrawerHostTest;

/** The vendor's drive opened from the launcher lists through its paged loader, and is titled by its name. */
@RunWith(RobolectricTestRunner.class)
public class VendorDriveListingTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** Ann signed in: her account id. */
    private String signedIn() throws InterruptedException {
        // The rule only starts the server, so going online, making the account and signing in are
        // done here for each test.
        ConnectServerRule.online(BaseApplication.get());
        connect.emailAccount("ann@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // signIn returns the error, so null means the sign-in succeeded.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        return login.getAccountId();
    }

    @Test
    public void theDriveRootLoadsItsNextPageWhenScrolledToTheBottom() throws Throwable {
        String account = signedIn();
        // Zero padding makes name order equal to number order, so d100 is the last row, the only
        // one past the first page.
        for (int i = 0; i <= 100; i++)   // one more than the server's page of 100
            BaseApplication.getLoginService().getFileService().mkdir(FileId.root(account), String.format("d%03d", i)).get();

        FileBrowserActivity host = ConnectServerRule.launch();
        host.openUri(CloudUris.buildRootUri(account), null, null);   // as the drawer's drive entry does
        // Idling the main looper lets the open and the first load settle before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AccountFilesFragment f = (AccountFilesFragment) host.getCurrentFragment();
        // The root must be listed through CloudSearchLoader, the loader this test relies on for
        // paging.
        assertTrue(f.getLoader() instanceof CloudSearchLoader);
        // Only the first page is there: 100 of the 101 folders.
        assertEquals(100, shown(f, 100).size());

        f.recyclerView.scrollToPosition(99);   // the user drags the list to its bottom
        // Row 99 is the last row of the first page, so the list now waits for the 101st row.
        List<String> names = shown(f, 101);
        assertEquals(101, names.size());
        // Index 100 is the 101st row, the one that only the second page holds.
        assertEquals("d100", names.get(100));
    }

    /** The drive from the drawer, then its Docs: titled by the drive's name as the drawer names it, the crumbs from its icon to Docs; the chats from the drawer: titled Chats. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDriveAndTheChatsAreTitledByTheirNames() throws Throwable {
        String account = signedIn();
        BaseApplication.getLoginService().getFileService().mkdir(FileId.root(account), "Docs").get();
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        NavDrawerHostTest.tap(a, CloudUris.buildRootUri(account));
        FileListTapTest.tap(a, "Docs");
        Toolbar bar = a.findViewById(R.id.inner_action_bar);
        // The message is the title actually shown, so a failure prints it.
        assertTrue(bar.getTitle().toString(), DriveTileTest.shows(bar, a.getString(R.string.fenlerel_cloud_title)));
        ViewGroup crumbs = a.breadCrumbs.crumbsContainer;
        // The first crumb must be an ImageView, and a width above zero shows it was laid out, not
        // merely added.
        assertTrue(crumbs.getChildAt(0) instanceof ImageView && crumbs.getChildAt(0).getWidth() > 0);
        assertEquals(R.drawable.ic_mobidrive_white, shadowOf(((ImageView) crumbs.getChildAt(0)).getDrawable()).getCreatedFromResId());
        List<String> texts = new ArrayList<>();
        // Only TextView children are collected, so the icon is skipped and the root adds no text
        // crumb, leaving just Docs.
        for (int i = 0; i < crumbs.getChildCount(); i++)
            if (crumbs.getChildAt(i) instanceof TextView)
                texts.add(((TextView) crumbs.getChildAt(i)).getText().toString());
        assertEquals(List.of("Docs"), texts);

        // The same toolbar instance is read again after switching to chats.
        NavDrawerHostTest.tap(a, FileEntry.chatsUri);
        assertTrue(bar.getTitle().toString(), DriveTileTest.shows(bar, a.getString(R.string.chats_fragment_title)));
    }

    /** The rows on the screen once n are there (or after 10 s). */
    static List<String> shown(AccountFilesFragment f, int n) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // At most 200 rounds of 50 ms, about 10 s. The loop stops as soon as n names are there,
        // and a shortfall surfaces as a wrong size in the caller's assert.
        for (int i = 0; i < 200 && names.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // lastResult stays null until the loader's first delivery, so the names are read only
            // after that.
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        return names;
    }
}
