/*
 * Robolectric tests of the file properties dialog and of its permissions adapter, run against the
 * server that ConnectServerRule provides. The drive-backed tests sign an account in, upload a
 * small text file, open the dialog from a chat message or from the drive listing's entry menu, and
 * then wait for the dialog's details field before checking its views. One test builds the dialog
 * with an unknown FileId and pumps the main looper until the error view shows. The last two tests
 * drive PermissionsAdapter and its access spinner with hand-built Details and inflated views.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.ui.SpinnerProUIOnlyNotify;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.cloud.listing.CloudUris;
import app.connect.api.StreamingFilesIO;
import app.files.FileUtils2;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/** File properties (job 5): a dialog opened with a FileId (a chat file, a file of the vendor drive's listing) asks the drive for the file's details. */
@RunWith(RobolectricTestRunner.class)
public class FilePropertiesDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private static AppCompatActivity activity() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup() runs onCreate, since AppCompat widgets refuse to
        // inflate without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    /**
     * Seven bytes of UTF-8; the expected size text is formatted from this length, so changing the
     * content changes that string too.
     */
    private static final byte[] TEXT = "minutes".getBytes(StandardCharsets.UTF_8);

    /** Ann signed in, with notes.txt (TEXT) in her drive's root. */
    private FileResult signedInWithNotes() throws Exception {
        // The account is created through the rule first so the sign-in below has an account to
        // find.
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // signIn returns null on success, so a failed sign-in stops the test here instead of at
        // the upload.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // Uploads into the signed-in account's root with an explicit length of TEXT.length; the
        // returned FileResult supplies the account, key and creation time the assertions use.
        return new StreamingFilesIO(login.getFileService()).scFileOnly(FileId.root(login.getAccountId()), "notes.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(TEXT), TEXT.length));
    }

    /** A file found by a search of the chats opens its properties from its FileId alone, as the owner sees them. */
    @Test
    public void fileOfAChatMessageShowsItsDetailsFromTheDrive() throws Exception {
        FileResult notes = signedInWithNotes();
        // The message carries only a FileId built from the upload's account and key, so everything
        // the dialog shows must come from the drive.
        MessageItem message = new MessageItem.Builder().file(new FileId(notes.getAccount(), notes.getKey())).build();

        MessagesListFragment.openMessage(activity(), message);
        FilePropertiesDialog dialog = (FilePropertiesDialog) ShadowDialog.getLatestDialog();
        // Details load asynchronously; await polls until the dialog's details field is set, and
        // only then are the views filled.
        ConnectServerRule.await(() -> dialog.details != null);

        assertEquals("notes.txt", dialog.titleText.getText().toString());
        // The expected text uses the same formatter over the same 7 bytes, so the check does not
        // depend on how sizes are written.
        assertEquals(FileUtils2.formatFileSize(TEXT.length), dialog.sizeText.getText().toString());
        assertEquals(View.VISIBLE, dialog.createdLayout.getVisibility());
        // The created row is visible and holds the upload's creation time run through the dialog's
        // own formatDate.
        assertEquals(FilePropertiesDialog.formatDate(notes.getCreated().getTime()), dialog.createdText.getText().toString());
        // After a successful load both the progress bar and the error view are gone.
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        assertEquals(View.GONE, dialog.errorText.getVisibility());
    }

    /** Properties from a file's menu in the listing of the vendor drive: the drive's details of that file. */
    @Test
    public void propertiesOfADriveFileFromItsListingShowTheDriveDetails() throws Exception {
        // The same login service instance supplies the account id for the listing URI below.
        LoginController login = (LoginController) BaseApplication.getLoginService();
        signedInWithNotes();
        BrowserTestSupport.finishOnboarding();
        FileBrowserActivity browser = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().visible().get();
        // Runs the work the activity posted on start before the browser is asked to open a URI.
        ShadowLooper.idleMainLooper();
        browser.openUri(CloudUris.buildRootUri(login.getAccountId()), null, null);
        ShadowLooper.idleMainLooper();
        DirFragment drive = (DirFragment) browser.getCurrentFragment();
        // The listing is loaded off the main thread; waiting for exactly one entry makes sure the
        // uploaded file is present before its menu is looked up.
        ConnectServerRule.await(() -> drive.lastResult != null && drive.lastResult.allEntries != null && drive.lastResult.allEntries.size() == 1);

        // Opens the row menu of the entry named notes.txt and taps its properties item.
        com.fenlerel.libfilemng.fragment.base.EntryMenuTest.tap(com.fenlerel.libfilemng.fragment.base.EntryMenuTest.openEntryMenu(drive, "notes.txt"),
                R.string.dir_menu_properties);
        FilePropertiesDialog dialog = (FilePropertiesDialog) ShadowDialog.getLatestDialog();
        ConnectServerRule.await(() -> dialog.details != null);
        assertEquals("notes.txt", dialog.titleText.getText().toString());
        assertEquals(FileUtils2.formatFileSize(TEXT.length), dialog.sizeText.getText().toString());
    }

    @Test
    public void fileIdAloneLoadsTheDetailsAndShowsTheirError() throws Exception {
        // The test signs no one in and the key is unknown, so the details request ends in an
        // error.
        FilePropertiesDialog dialog = new FilePropertiesDialog(activity(), null, new FileId("acc-9", "no-such-file"));
        // Up to 200 rounds of 50 ms, about ten seconds, each one idling the main looper so a
        // result delivered to it can reach the views.
        for (int i = 0; i < 200 && dialog.errorText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());
        // Only a non-empty message is required; its wording is not checked.
        assertTrue(dialog.errorText.getText().length() > 0);
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        // the activity theme sets no msFullscreenDialogTheme: the full-screen dialog theme is used
        android.util.TypedValue background = new android.util.TypedValue();
        // Resolves the window background through the dialog's own context theme; resolveRefs true
        // makes data hold the final colour value.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(android.graphics.Color.WHITE, background.data);
    }

    /** A person's row (an account share) bound to the row view that showed a group: it shows that person's access and name on the avatar. */
    @Test
    public void accountRowInARecycledRowShowsItsOwnAccess() {
        // a1 owns the file and is also passed below as the adapter's current account id.
        AccountProfile ann = new AccountProfile("a1"), bob = new AccountProfile("b2");
        ann.setName("Ann");
        bob.setName("Bob");
        GroupProfile trip = new GroupProfile();
        trip.setName("Trip");
        trip.setTotalMembers(2);
        trip.setMembers(Arrays.asList(ann, bob));
        Details details = new Details();
        details.setOwnerProfile(ann);
        // The group share with write access has no account; the second item is one member of that
        // group with read access.
        details.setPermissions(Arrays.asList(new Details.PermissionsTableItem(null, trip, false, FilePropertiesDialog.WRITE_ACCESS),
                new Details.PermissionsTableItem(bob, trip, false, FilePropertiesDialog.READ_ACCESS)));
        PermissionsAdapter adapter = new PermissionsAdapter(details, activity(), "a1", new FileId("a1", "k1"), true);
        // One holder from view type 0 is reused for both binds, as a recycled row would be.
        PermissionsAdapter.PermissionViewHolder row = (PermissionsAdapter.PermissionViewHolder) adapter.onCreateViewHolder(new FrameLayout(adapter.context), 0);
        // Per the test's description, position 1 is the group's row, so the holder carries the
        // group's write access when it is bound again.
        adapter.onBindViewHolder(row, 1);

        adapter.onBindViewHolder(row, 2);

        // The spinner's item ids are resource ids: the member's read access must select can_view,
        // not the write access left from the group row.
        assertEquals(R.id.can_view, row.accessSpinner.getSelectedItemId());
        assertEquals("Bob", row.avatarView.getContactName());
    }

    /** The access spinner of a properties row given the adapter that it already has: it keeps it. */
    @Test
    public void accessSpinnerTakesItsOwnAdapterAgain() {
        // Inflated with a null parent; only the spinner inside the layout is used.
        SpinnerProUIOnlyNotify access = LayoutInflater.from(activity()).inflate(R.layout.file_access_info, null).findViewById(R.id.spinner_access);
        PermissionsAdapter.AccessSpinnerAdapter adapter = new PermissionsAdapter.AccessSpinnerAdapter(access.getContext());
        access.setAdapter(adapter);

        // Passing the adapter the spinner already holds must neither drop nor replace it.
        access.setAdapter(adapter);

        assertEquals(adapter, access.getAdapter());
    }
}
