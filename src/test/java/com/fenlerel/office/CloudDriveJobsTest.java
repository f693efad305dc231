/*
 * Runs cloud-storage tasks through the launcher against local HTTP servers for Dropbox, OneDrive
 * and Google Drive, plus a paste into the app's own full Cloud drive. serve starts a server,
 * remembers it and points the service's host entry in HOSTS_PREFS at its port, and dropbox signs
 * an account in through a token. After each test, signOutAndStop signs out, deletes the three
 * account URIs used here and stops every server started. Most waits are polls:
 * ConnectServerRule.await, or bounded loops with short sleeps.
 */
package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import app.ribbon.viewoptions.EntryViewHolder;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.accounts.files.FileEntry;
import app.billing.purchase.FreeLicenseRule;
import app.cloud.listing.CloudUris;
import app.connect.api.LoginController;
import app.convert.job.ConverterActivityTest;
import app.eula.EulaUtils;
import app.privovia.PrivoViaTestSupport;
import app.vault.crypto.VaultMoveTest;
import com.fenlerel.connect.common.files.FileResult;
import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;
import app.navdrawer.NavDrawerHostTest;
import app.ribbon.viewoptions.EntryAdapter;
import app.ribbon.viewoptions.ThumbnailCache;
import fi.iki.elonen.NanoHTTPD;
import replacement.dropbox.DropboxReplacementServer;
import replacement.gdrive.DriveReplacementServer;
import replacement.onedrive.OneDriveReplacementServer;

/** Dropbox, OneDrive and Google Drive from the launcher's drawer: New folder, pictures' thumbnails, New folder in "Shared with me"; a paste into a full Cloud drive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudDriveJobsTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();
    /**
     * Collects every server started by serve, so each one is stopped after the test.
     */
    private final List<NanoHTTPD> servers = new ArrayList<>();

    @After
    public void signOutAndStop() {
        if (BaseApplication.getLoginService().isSignedIn())
            BaseApplication.getLoginService().signOut();
        // All three account URIs are deleted whether or not the test made them, so no account
        // carries over to the next test.
        for (String acc : new String[]{"dropbox/Ann%20Lee", "skydrive/Bob%20Ray", AccountType.Google.authority + "/ann%40gmail.test"})
            AccountMethods.get().deleteAccount(Uri.parse("account://" + acc));
        servers.forEach(NanoHTTPD::stop);
    }

    private <S extends NanoHTTPD> S serve(S server, String authority) throws Exception {
        server.start();
        servers.add(server);
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString(authority, "127.0.0.1:" + server.getListeningPort()).commit();
        return server;
    }

    /** Ann's Dropbox holding these pictures, signed in with the token its sign-in screen hands back. */
    private DropBoxAcc2 dropbox(DropboxReplacementServer server, File root, String... pictures) throws Exception {
        // The server maps the token to the account name, which the account then reads back during
        // sign-in.
        serve(server, "dropbox").addToken("tok-ann", "Ann Lee");
        for (String f : pictures)
            picture(new File(root, f));
        // The account is saved only after the token is handled, which is why the code waits for it
        // before looking it up.
        new DropBoxAcc2(null).onTokenReceived("tok-ann");
        Uri uri = Uri.parse("account://dropbox/Ann%20Lee");
        ConnectServerRule.await(() -> AccountMethods.get().accountExist(uri));
        return (DropBoxAcc2) AccountMethods.get().findAccount(uri);
    }

    /**
     * Writes a 64×48 PNG, creating parent folders first so nested paths work.
     */
    private static void picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads the names straight from the adapter, which reflects what the screen shows.
     */
    private static List<String> shown(DirFragment screen) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : screen.adapter.entries)
            names.add(e.getName());
        return names;
    }

    /** Dropbox › ⋮ › New folder: a taken name is refused; a new one is made on the server and listed. */
    @Test
    public void aNewDropboxFolderIsListed() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox-server");
        assertTrue(new File(root, "Docs").mkdirs());
        DropBoxAcc2 acc = dropbox(new DropboxReplacementServer(root, 2), root, "a.png");
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, acc.toUri());
        DirFragment screen = ToolbarMenuTest.listed(a);
        AlertDialog dialog = ToolbarMenuTest.typeName(screen, R.id.menu_new_folder, "Docs");
        // Docs already exists, so the OK button stays disabled for that name.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.new_name)).setText("Reports");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        ConnectServerRule.await(() -> shown(screen).contains("Reports"));
        assertTrue(new File(root, "Reports").isDirectory());
        // The listing is expected to hold the existing folder, the new folder and the picture, in
        // this order.
        assertEquals(List.of("Docs", "Reports", "a.png"), shown(screen));
    }

    /** Dropbox and OneDrive (through its sign-in screen), each opened from the drawer: a picture's row shows its thumbnail. */
    @Test
    public void picturesShowTheirThumbnailsOnDropboxAndOneDrive() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File root = new File(files, "dropbox-server");
        DropBoxAcc2 acc = dropbox(new DropboxReplacementServer(root, 2), root, "beach.png");
        // The OneDrive server is given a token for its user before the sign-in screen runs, and
        // the account is saved once sign-in completes.
        serve(new OneDriveReplacementServer(new File(files, "onedrive-server"), 2), AccountType.SkyDrive.authority).signIn("tok-bob", "Bob Ray");
        picture(new File(files, "onedrive-server/sea.png"));
        OneDriveAccount added = new OneDriveAccount(null);   // as Add cloud › OneDrive starts the sign-in
        AccountAuthActivity.prepareAccount(added);
        Robolectric.buildActivity(AccountAuthActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountAuthActivity.class)
                .putExtra(AccountAuthActivity.EXTRA_ACCOUNT, added.toString()).putExtra(AccountAuthActivity.EXTRA_TYPE, AccountType.SkyDrive.name())
                .putExtra(AccountAuthActivity.EXTRA_MODE, AccountAuthActivity.AccAuthMode.Login.name())).setup();
        Uri bob = Uri.parse("account://skydrive/Bob%20Ray");
        // Waits until the OneDrive account is saved, because the drawer tap needs it.
        ConnectServerRule.await(() -> AccountMethods.get().accountExist(bob));
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, acc.toUri());
        assertThumbnailShown(a, "beach.png");
        NavDrawerHostTest.tap(a, bob);
        assertThumbnailShown(a, "sea.png");
    }

    private static void assertThumbnailShown(NorveTroBrowserWithDrawer a, String name) throws Exception {
        ToolbarMenuTest.listed(a);
        EntryViewHolder row = null;
        Object shown = null;
        // Each round refetches the row, since rows can be rebound. On the first check row is null,
        // but shown is also null, so the instanceof test is false and && skips row.entry. The loop
        // stops when the drawable is a BitmapDrawable and the thumbnail cache holds the entry's
        // key, or after 100 rounds of 20 ms.
        for (int i = 0; i < 100 && !(shown instanceof BitmapDrawable && EntryAdapter.thumbnailCache.bitmapsByKey.containsKey(ThumbnailCache.keyOf(row.entry))); i++) {
            row = FileListTapTest.row(a, name);
            shown = row.thumbnailView != null ? row.thumbnailView.getDrawable() : null;
            Thread.sleep(20);
        }
        assertTrue(name + ": " + shown, shown instanceof BitmapDrawable && EntryAdapter.thumbnailCache.bitmapsByKey.containsKey(ThumbnailCache.keyOf(row.entry)));
    }

    /** Google Drive › Shared with me › ⋮ › New folder "Mine": the drive refuses, the app says so, and no folder is made. */
    @Test
    public void aFolderInSharedWithMeIsRefused() throws Exception {
        DriveReplacementServer drive = serve(new DriveReplacementServer(2), AccountType.Google.authority);
        drive.addToken("tok-ann", "ann@gmail.test");
        drive.put(null, "from-bob.txt", new byte[]{1}, true);
        GoogleAccount2 acc = new GoogleAccount2(null);
        // isValid with the user, token and refresh value fills in the account, which is then saved
        // directly, without a sign-in screen.
        assertTrue(acc.isValid("ann@gmail.test", "tok-ann", "refresh"));
        AccountMethods.get().save(acc);
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, acc.toUri());
        FileListTapTest.tap(a, "Shared with me");
        DirFragment screen = ToolbarMenuTest.listed(a);
        AlertDialog named = ToolbarMenuTest.typeName(screen, R.id.menu_new_folder, "Mine");
        assertTrue(named.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // The error dialog is detected as soon as the latest dialog is no longer the naming
        // dialog.
        ConnectServerRule.await(() -> ShadowDialog.getLatestDialog() != named);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        TextView said = error.findViewById(R.id.text);
        // The text must be laid out with a width above zero as well as non-empty, so a zero-size
        // view fails.
        assertTrue(said.getText() + " " + said.getWidth() + " px", said.isShown() && said.getWidth() > 0 && said.getText().length() > 0);
        // The server holds no folder named Mine in the shared-with-me area, and the listing is
        // unchanged.
        assertNull(drive.find("shared_with_me", "Mine"));
        assertEquals(List.of("from-bob.txt"), shown(screen));
    }

    /** A free user's Cloud drive, full: a local picture's ⋮ › Copy, then Cloud drive › Photos › Paste: nothing is stored, and the app says the drive is full. */
    @Test
    public void aPasteIntoAFullCloudDriveSaysItIsFull() throws Exception {
        connect.phoneAccount("+359888000333");
        // A null result means that the phone sign-in succeeded.
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "+359888000333", "secret1"));
        // Returns the Photos folder of a Cloud drive with no free space left, and the final check
        // lists it.
        FileResult photos = ConverterActivityTest.fullDriveWithPhotos();
        PrivoViaServiceImpl tasks = VaultMoveTest.storageAndTasks();
        File dir = StorageTestSupport.freshFile("pics-");
        picture(new File(dir, "hills.jpg"));
        EulaUtils.accept();
        DirFragment local = (DirFragment) StorageTestSupport.openInLauncher(dir);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(local, "hills.jpg"), R.string.dir_menu_copy);
        NorveTroBrowserWithDrawer a = (NorveTroBrowserWithDrawer) local.requireActivity();
        // The drawer's Cloud drive entry is the root URI built from the signed-in user's account
        // id.
        NavDrawerHostTest.tap(a, CloudUris.buildRootUri(BaseApplication.getLoginService().getAccountId()));
        FileListTapTest.tap(a, "Photos");
        String error = a.getString(R.string.error_dialog_title), full = a.getString(R.string.not_enought_storage_for_temp_files_title);
        // Looks for a showing AlertDialog whose title is the error title. The title check skips
        // the trial offer that is also shown to a free user.
        Supplier<AlertDialog> answer = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && d.findViewById(androidx.appcompat.R.id.alertTitle) instanceof TextView && error.contentEquals(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText()))
                .map(d -> (AlertDialog) d).findFirst().orElse(null); // the paste's answer (beside the trial offer shown to a free user)
        ToolbarMenuTest.tap(ToolbarMenuTest.listed(a), R.id.menu_paste);
        // Paste starts the progress activity, and building it here is what lets the copy task
        // start.
        Intent progress = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivoViaProgressActivity.class.getName(), progress.getComponent().getClassName());
        Robolectric.buildActivity(PrivoViaProgressActivity.class, progress).setup(); // the paste's progress screen, as the app opens it
        // Runs the started tasks for at most 300 rounds, stopping once the error dialog appears.
        for (int i = 0; i < 300 && answer.get() == null; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        AlertDialog said = answer.get();
        assertNotNull("no answer to the paste", said);
        TextView message = said.findViewById(android.R.id.message);
        // The message has to be laid out and end with the not-enough-storage text.
        assertTrue(message.getText() + " " + message.getWidth() + " px", message.isShown() && message.getWidth() > 0 && message.getText().toString().endsWith(full));
        assertTrue(said.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        // Lists Photos on the server to confirm that no file named hills.jpg was stored.
        assertTrue(BaseApplication.getLoginService().getFileService().list(photos, null).get().getItems().stream().noneMatch(f -> "hills.jpg".equals(f.getName())));
    }
}
