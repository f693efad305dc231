/*
 * Runs the app against the loopback connect server and checks that a search started at the cloud
 * drive's root reaches into subfolders. The test makes an account, signs in through the drawer's
 * sign-in form, and uploads one file to the root and one into a new Work folder. It then opens the
 * root from the drawer, types a query into the search box and expects the subfolder's file. A
 * query that matches nothing must show the no-matches text in the empty view.
 */
package app.cloud.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

import account.settings.dialogs.SignInCustomDialog;
import account.settings.dialogs.SignInDialogsTest;
import app.connect.api.ConnectServerRule;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import app.navdrawer.NavDrawerHostTest;
import files.FileService;

/** Signed in through the drawer's form: the Cloud drive's Search, typed at the drive's top, finds a file in a folder below it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DriveSearchTest {
    /**
     * The rule starts the server before each test and stops it after, so every network call below
     * goes to it.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @After
    public void signOut() {
        // Sign-in state is held by the application's login service, reached statically rather than
        // through the activity, so it is cleared here so that a later test does not start signed
        // in.
        if (BaseApplication.getLoginService().isSignedIn())
            BaseApplication.getLoginService().signOut();
    }

    @Test
    public void searchAtTheDrivesTopFindsAFileInAFolder() throws Throwable {
        connect.emailAccount("ann@example.test");
        // The application gets a validated Wi-Fi network before the activity starts.
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        SignInCustomDialog form = SignInDialogsTest.signIn(a, "ann@example.test", "secret1");
        // Sign-in ends asynchronously. This waits, polling every 50 ms and idling the main looper,
        // until the service is signed in and the form has closed.
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        FileService files = BaseApplication.getLoginService().getFileService();
        String account = BaseApplication.getLoginService().getAccountId();
        upload(files, FileId.root(account), "notes.txt");
        // mkdir returns a future. get() blocks until the folder exists and yields its id, so the
        // upload targets a folder that is already there.
        upload(files, (FileId) files.mkdir(FileId.root(account), "Work").get(), "plan.docx");

        NavDrawerHostTest.tap(a, CloudUris.buildRootUri(account));
        // Seeing the root's own file shows that the listing loaded before the search starts.
        assertNotNull(FileListTapTest.row(a, "notes.txt"));
        ToolbarMenuTest.tap((DirFragment) a.getCurrentFragment(), R.id.menu_find);
        DirectoryChooserFragmentTest.onScreen(a.getSearchBox());
        a.getSearchBox().setText("plan");
        // plan.docx sits only in Work, so finding it from the root proves the search looks below
        // its starting folder.
        DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, "plan.docx"), "plan.docx");

        // a name that matches nothing: "no matches"
        a.getSearchBox().setText("qqq");
        // The fragment is captured once, so the wait below polls the instance that shows the empty
        // result.
        DirFragment found = (DirFragment) a.getCurrentFragment();
        // The empty view appears only after the search finishes, so it is polled rather than read
        // at once.
        ToolbarMenuTest.until(() -> found.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.no_matches), found.emptyText.getText().toString());
        DirectoryChooserFragmentTest.onScreen(found.emptyText);
    }

    /** A one-byte file of this name put on the drive in the folder. */
    private static void upload(FileService files, FileId folder, String name) throws Throwable {
        // The content is a single zero byte with a declared length of 1, since the test compares
        // names only.
        new StreamingFilesIO(files).scFileOnly(folder, name, new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
    }
}
