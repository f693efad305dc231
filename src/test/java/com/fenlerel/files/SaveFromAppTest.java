/*
 * Runs the saver activity end to end on a mounted primary volume with storage permissions. Helpers
 * open the saver from an intent, tap through Internal storage into a folder, and run the queued
 * copy tasks until it finishes, checking the toast that names the folder. Shared files and text
 * are saved with the confirm button, while refused names keep the button off. Signed-in tests sign
 * in through the browser's form against the server rule before sharing. Other tests cover the root
 * list's row sizes, a free user's bookmark, the wallpaper failure toast and the Manage in file
 * manager intent. The @After signs out so the login state does not carry into the next test.
 */
package com.fenlerel.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import account.settings.dialogs.SignInCustomDialog;
import account.settings.dialogs.SignInDialogsTest;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.privovia.PrivoViaTestSupport;
import app.ribbon.viewoptions.EntryViewHolder;

/**
 * The picker other apps start: a pick as Android sends it opens on the root list, whose rows are shown and whose
 * Internal storage row goes in, its folders' rows compact;
 * a sent file is copied into the folder the user goes to (its confirm button labelled),
 * sent text into the file the user names, and the picker closes; a free user adds no favorite from its row menu;
 * an entry's Manage in file manager opens its folder in the browser;
 * in the wallpaper picker a tapped image whose setting fails is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveFromAppTest {
    /**
     * The license rule keeps the user free, which the bookmark test relies on.
     */
    @org.junit.Rule
    public final app.billing.purchase.FreeLicenseRule license = new app.billing.purchase.FreeLicenseRule();
    /**
     * The server rule backs the accounts, sign-in and drive files that the signed-in tests use.
     */
    @org.junit.Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** The picker as the intent opens it, gone into the folder by taps on Internal storage and its row. */
    private static NorveTroSaver openIn(Intent intent, File folder) throws Exception {
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, intent).setup().get();
        // The idle lets the chooser's first list load before any row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.function.Supplier<androidx.fragment.app.Fragment> shown = () -> saver.chooser.currentFragment;
        // Rows are found by label only in the Internal storage list, so the folder must be a
        // direct child of that storage.
        FileListTapTest.tap(shown, "Internal storage");
        FileListTapTest.tap(shown, folder.getName());
        return saver;
    }

    /** Runs the paste until the picker closes: no error dialog came over the picker, and it says where the file went. */
    private static void saved(NorveTroSaver saver, com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks, File folder) throws Exception {
        // Each pass runs the tasks the copy service has started. The loop stops once the saver
        // finishes, and the bound of 300 passes turns a stuck copy into the failed assertion below
        // instead of a hang.
        for (int i = 0; i < 300 && !saver.isFinishing(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertTrue("the picker stays open", saver.isFinishing());
        // The latest dialog must still be the chooser's own, so any error dialog shown over it
        // fails this check.
        assertSame("an error showed", saver.chooser.getDialog(), org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The expected toast comes from the plural string for one file plus the folder's name; for
        // a folder named inbox-x, it is the singular form naming inbox-x.
        assertEquals(saver.getResources().getQuantityString(R.plurals.files_saved_to, 1, 1, folder.getName()),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Signed in through the drawer's form, a text shared to the app: the picker as it opens. */
    private NorveTroSaver signedInSharing() throws Exception {
        // The account is created on the server before the form submits the same email.
        connect.emailAccount("ann@example.test");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        SignInCustomDialog form = SignInDialogsTest.signIn(ConnectServerRule.launch(), "ann@example.test", "secret1");
        // Waits for both the sign-in and the form closing, so the saver built next sees a
        // signed-in user.
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        return Robolectric.buildActivity(NorveTroSaver.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy bread")).setup().get();
    }

    @Before
    public void eulaAccepted() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        // Storage is granted, the primary volume is mounted and registered as an external
        // directory, and all-files access is granted before each test.
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** A signed-in test signs out while its server still runs, so the next test starts signed out. */
    @org.junit.After
    public void signedOut() {
        // Signs out only when signed in, so tests that never sign in are left untouched.
        if (BaseApplication.getLoginService().isSignedIn())
            BaseApplication.getLoginService().signOut();
    }

    @Test
    public void aSentFileIsSavedIntoTheChosenFolder() throws Exception {
        // The sent file lives outside the target folder, so saving it writes a second file into
        // the inbox.
        File outside = StorageTestSupport.freshFile("sent-");
        assertTrue(outside.mkdirs());
        File sent = new File(outside, "new.txt");
        try (FileOutputStream os = new FileOutputStream(sent)) { os.write("hello".getBytes()); }
        File inbox = StorageTestSupport.freshFile("inbox-");
        assertTrue(inbox.mkdirs());
        // An existing file keeps the target folder non-empty before the save.
        assertTrue(new File(inbox, "old.txt").createNewFile());
        // The copy service is bound before the saver opens, so its paste runs as tasks the test
        // can step through.
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent));
        NorveTroSaver saver = openIn(send, inbox);
        // A shared stream asks only for a folder, so the confirm button reads OK.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ok), saver.chooser.confirmView.getText().toString());
        assertFalse("a folder pick has no file name box", saver.chooser.fileNameEdit.isShown());
        assertTrue(saver.chooser.confirmView.isEnabled());
        assertTrue(saver.chooser.confirmView.performClick());
        saved(saver, tasks, inbox);
        assertTrue("inbox now holds: " + Arrays.toString(inbox.list()), new File(inbox, "new.txt").exists());
        assertTrue("the shared file was moved", sent.exists());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sharedTextIsSavedAsTheFileTheUserNames() throws Exception {
        File inbox = StorageTestSupport.freshFile("notes-");
        assertTrue(inbox.mkdirs());
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();

        NorveTroSaver saver = openIn(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy milk"), inbox);
        android.widget.EditText name = saver.chooser.fileNameEdit;
        DirectoryChooserFragmentTest.onScreen(name, saver.chooser.confirmView);
        name.setText(".txt"); // a hidden name is refused
        // A name that is only an extension is refused, so confirm stays off until a real name is
        // typed.
        assertFalse(saver.chooser.confirmView.isEnabled());
        name.setText("list.txt");
        assertTrue(saver.chooser.confirmView.performClick());
        saved(saver, tasks, inbox);
        // The shared text must become the whole content of the named file.
        assertEquals("buy milk", new String(java.nio.file.Files.readAllBytes(new File(inbox, "list.txt").toPath())));
    }

    /** The keyboard's Done on a refused name saves nothing, as the greyed confirm button does. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void doneOnARefusedNameSavesNothing() throws Exception {
        File inbox = StorageTestSupport.freshFile("done-");
        assertTrue(inbox.mkdirs());
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();

        NorveTroSaver saver = openIn(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy milk"), inbox);
        saver.chooser.fileNameEdit.setText(".txt");
        // Done from the keyboard goes through the same name check as the button. The 20 task
        // passes give any save that did start time to run.
        saver.chooser.fileNameEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 20; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse("the picker closed", saver.isFinishing());
        // The folder must stay empty afterwards: nothing was written under the refused name or any
        // other.
        assertEquals("[]", Arrays.toString(inbox.list()));
    }

    /** The Documents library row, narrowed to the one storage, saves into that storage's folder. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sharedTextIsSavedIntoTheDocumentsLibrary() throws Exception {
        com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy bread")).setup().get();
        // Tapped on the root list, the Documents row opens the library, which saves into its local
        // documents folder.
        FileListTapTest.tap(() -> saver.chooser.currentFragment, saver.getString(R.string.documents_folder));
        // The expected path is a fresh path with .txt added. Only its name is typed, so the
        // library must save into the same folder that freshFile uses.
        File saved = new File(StorageTestSupport.freshFile("lib-") + ".txt");
        saver.chooser.fileNameEdit.setText(saved.getName());
        assertTrue(saver.chooser.confirmView.performClick());
        // saved() uses the folder only for its name in the toast, so a File holding the bare
        // documents name is enough.
        saved(saver, tasks, new File(saver.getString(R.string.documents_folder)));
        assertEquals("buy bread", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    /**
     * Signed in (through the drawer's form), the Documents library lists its sources: the storage's row, empty, is grey
     * and a tap on it opens nothing; Save stays off there, with a name typed, as the sources are no folder.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signedInTheDocumentsLibrarysSourcesTakeNoSave() throws Exception {
        NorveTroSaver saver = signedInSharing();
        java.util.function.Supplier<androidx.fragment.app.Fragment> shown = () -> saver.chooser.currentFragment;
        FileListTapTest.tap(shown, saver.getString(R.string.documents_folder));
        // The local storage row is labelled with its count, (0) here because it holds no
        // documents.
        java.util.List<EntryViewHolder> sources = DirectoryChooserFragmentTest.shownRows(shown, "Internal storage (0)");
        // The drive row only has to be present; its label ends with the tap-to-load hint.
        DirectoryChooserFragmentTest.compactRow(sources, saver.getString(R.string.fenlerel_cloud_title) + " (" + saver.getString(R.string.tap_to_load) + ")");
        EntryViewHolder storage = DirectoryChooserFragmentTest.compactRow(sources, "Internal storage (0)");
        assertFalse("the empty storage's row is enabled", storage.itemView.isEnabled());
        // The click on the grey row must leave the chooser on the Documents library URI.
        storage.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LibraryType.document.uri, saver.chooser.currentFragment.getUri2());
        saver.chooser.fileNameEdit.setText("bread.txt");
        DirectoryChooserFragmentTest.onScreen(saver.chooser.fileNameEdit, saver.chooser.confirmView);
        // The sources list is not a folder, so confirm stays off even with a valid name typed.
        assertFalse("Save is on at the library's sources", saver.chooser.confirmView.isEnabled());
    }

    /**
     * Signed in, the Documents library's Cloud drive row lists the drive's documents, a search over the whole drive and
     * no folder: with a name typed, Save stays off there.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signedInTheDocumentsLibrarysCloudDriveTakesNoSave() throws Exception {
        NorveTroSaver saver = signedInSharing();
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // A one-byte text file is uploaded to the account's root, so the drive lists a document.
        new StreamingFilesIO(login.getFileService()).scFileOnly(FileId.root(login.getAccountId()), "notes.txt",
                new UploadEntry("text/plain", new java.io.ByteArrayInputStream(new byte[1]), 1));
        java.util.function.Supplier<androidx.fragment.app.Fragment> shown = () -> saver.chooser.currentFragment;
        FileListTapTest.tap(shown, saver.getString(R.string.documents_folder));
        String drive = saver.getString(R.string.fenlerel_cloud_title) + " (" + saver.getString(R.string.tap_to_load) + ")";
        // Tapping the drive row loads it, and the listing must then show notes.txt.
        assertTrue(DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(shown, drive), drive).itemView.performClick());
        DirectoryChooserFragmentTest.compactRow(DirectoryChooserFragmentTest.shownRows(shown, "notes.txt"), "notes.txt");
        saver.chooser.fileNameEdit.setText("drivenote.txt");
        DirectoryChooserFragmentTest.onScreen(saver.chooser.fileNameEdit, saver.chooser.confirmView);
        assertFalse("Save is on at the drive's documents", saver.chooser.confirmView.isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPickAsAndroidSendsItOpensOnTheRootListWhoseRowsAreShown() throws Exception {
        File inbox = StorageTestSupport.freshFile("pickroot-");
        assertTrue(inbox.mkdirs());
        for (int i = 0; i < 10; i++)
            assertTrue(new File(inbox, "f" + i + ".txt").createNewFile());
        android.app.Application application = RuntimeEnvironment.getApplication();
        // CATEGORY_OPENABLE and the package give the form in which a system picker sends the
        // request; it must resolve to the saver.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).setPackage(application.getPackageName());
        assertEquals(NorveTroSaver.class.getName(), application.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, pick).setup().get();
        java.util.function.Supplier<androidx.fragment.app.Fragment> shown = () -> saver.chooser.currentFragment;

        java.util.List<EntryViewHolder> roots = DirectoryChooserFragmentTest.shownRows(shown, "Internal storage");
        assertEquals(app.accounts.files.FileEntry.rootUri, saver.chooser.currentFragment.getUri2());
        // Every root row must have been laid out with a height; the failure message names the row.
        for (EntryViewHolder r : roots)
            assertTrue(r.entry.getName() + "'s row is 0 px", r.itemView.getHeight() > 0);
        EntryViewHolder storage = DirectoryChooserFragmentTest.compactRow(roots, "Internal storage");
        assertTrue(storage.itemView.performClick());
        java.util.List<EntryViewHolder> folders = DirectoryChooserFragmentTest.shownRows(shown, inbox.getName());
        DirectoryChooserFragmentTest.compactRow(folders, inbox.getName()).itemView.performClick();
        java.util.List<EntryViewHolder> files = DirectoryChooserFragmentTest.shownRows(shown, "f0.txt");
        DirectoryChooserFragmentTest.compactRow(files, "f0.txt");
        // Ten files were made, and at least seven rows must be shown in the 640dp-high window.
        assertTrue(files.size() + " rows shown", files.size() >= 7);
    }

    @Test
    public void aFreeUserAddsNoFavoriteFromThePickersRowMenu() throws Exception {
        File inbox = StorageTestSupport.freshFile("pickfav-");
        assertTrue(inbox.mkdirs());
        assertTrue(new File(inbox, "a.txt").createNewFile());
        NorveTroSaver saver = openIn(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), inbox);
        // Adds a bookmark from the row menu. The looper is then idled 30 times with short sleeps
        // so that any background work can post back.
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu((DirFragment) saver.chooser.currentFragment, "a.txt"), R.string.dir_menu_add_bookmark);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No bookmark may exist for the file afterwards, since the user holds a free license.
        assertFalse(app.favorites.BookmarkManager.isBookmarked(Uri.fromFile(new File(inbox, "a.txt"))));
    }

    @Test
    public void aTappedImageThatCannotBeSetIsReported() throws Exception {
        File photos = StorageTestSupport.freshFile("walls-");
        assertTrue(photos.mkdirs());
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // A real 4x4 PNG is written so that the tapped file decodes as an image.
        try (FileOutputStream os = new FileOutputStream(new File(photos, "sea.png"))) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); }
        // ACTION_SET_WALLPAPER opens the saver as a wallpaper picker, where tapping an image tries
        // to set it.
        NorveTroSaver saver = openIn(new Intent(Intent.ACTION_SET_WALLPAPER), photos);
        FileListTapTest.tap(() -> saver.chooser.currentFragment, "sea.png");
        // Robolectric's WallpaperManager shadow does not load on this android-all (no WallpaperDescription
        // class), so setting the wallpaper fails here: the picker says so and stays open for another pick.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.dropbox_stderr);
        // Polls up to 300 times with 10 ms sleeps, about three seconds in all, until the failure
        // toast appears.
        for (int i = 0; i < 300 && !failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(failed, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(saver.isFinishing());
    }

    @Test
    public void anEntrysManageInFileManagerOpensItsFolderInTheBrowser() throws Exception {
        File inbox = StorageTestSupport.freshFile("manage-");
        assertTrue(new File(inbox, "sub").mkdirs());
        android.content.pm.PackageInfo fileManager = new android.content.pm.PackageInfo();
        // A package under the first known file-manager name is installed before the saver opens.
        fileManager.packageName = app.core.KnownAppPackages.getFileManagerPackages()[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fileManager);

        NorveTroSaver saver = openIn(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(inbox, "sub"))), inbox);
        DirFragment list = (DirFragment) saver.chooser.currentFragment;
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(list, "sub"), R.string.dir_menu_manage_in_file_manager);
        Intent browser = shadowOf(saver).getNextStartedActivity();
        assertNotNull("nothing opened", browser);
        // The browser is addressed through its Private alias class name.
        assertEquals("com.fenlerel.files.NorveTroBrowserWithDrawer.Private", browser.getComponent().getClassName());
        // The intent's data is the parent folder and scrollToUri names the entry, so the browser
        // opens on the inbox with sub as the entry to scroll to.
        assertEquals(inbox.getAbsolutePath(), new File(browser.getData().getPath()).getAbsolutePath());
        assertEquals("sub", new File(((Uri) browser.getParcelableExtra("scrollToUri")).getPath()).getName());
    }
}
