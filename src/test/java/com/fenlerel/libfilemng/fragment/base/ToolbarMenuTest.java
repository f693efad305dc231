package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.dialog.FtpServerDialog;
import com.fenlerel.libfilemng.fragment.dialog.SmbServerDialog;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.privovia.PrivoViaTestSupport;
import app.billing.purchase.FreeLicenseRule;
import app.navdrawer.NavDrawerHostTest;
import app.files.misc.ServerDatabase;
import app.recents.RecentFilesStore;
import e.k.p0.trash.TrashManager;

/** The toolbar items and entry menus of the special screens: empty and restore the bin, restore one entry, clear recents,
 * add an FTP or LAN server, edit a saved one. The saved servers and Recent files are opened by their drawer rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolbarMenuTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** Opens the location as the drawer does and returns the screen once its listing is in. */
    static DirFragment open(Uri uri) throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("tb-");
        assertTrue(dir.mkdirs());
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        browser.openUri(uri, null, null);
        return listed(browser);
    }

    /** Taps the drawer's row of the location in the launcher and returns the screen once its listing is in. */
    public static DirFragment fromDrawer(Uri uri) throws Exception {
        NorveTroBrowserWithDrawer launcher = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(launcher, uri);
        return listed(launcher);
    }

    /** The screen shown in the browser, once its listing is in. */
    public static DirFragment listed(FileBrowserActivity browser) throws Exception {
        EntryMenuTest.idle(1);
        DirFragment shown = (DirFragment) browser.getCurrentFragment();
        for (int i = 0; i < 300 && shown.lastResult == null; i++)
            EntryMenuTest.idle(1);
        EntryMenuTest.idle(2);
        return shown;
    }

    /** Taps a toolbar item as the user does: on the toolbar, or in the overflow popup when it does not fit. */
    public static void tap(DirFragment screen, int id) throws Exception {
        // The toolbar is rebuilt for the screen shown (MenuHost; base.DirFragment.attachTo is joined).
        screen.requireActivity().invalidateOptionsMenu();
        EntryMenuTest.idle(1);
        tap(screen, shadowOf(screen.requireActivity()).getOptionsMenu(), id);
    }

    /** Taps the item of this menu (the toolbar's or the selection bar's), or of its overflow popup when it does not fit. */
    public static void tap(DirFragment screen, Menu menu, int id) throws Exception {
        MenuItem item = menu.findItem(id);
        assertNotNull(screen.getResources().getResourceEntryName(id) + " is not in the toolbar", item);
        if (item.isVisible()) {
            assertTrue(menu.performIdentifierAction(id, 0));
        } else {
            EntryMenuTest.tap(overflow(menu), item.getTitle().toString());
        }
        EntryMenuTest.idle(2);
    }

    /** Copies the file name ("hello") of a new Internal storage folder with the selection bar, as the user does; gives the browser. */
    public static FileBrowserActivity copyInInternalStorage(String name) throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("copy-");
        assertTrue(dir.mkdirs());
        java.nio.file.Files.write(new File(dir, name).toPath(), "hello".getBytes());
        DirFragment local = (DirFragment) StorageTestSupport.openInLauncher(dir);
        EntryMenuTest.tapInSelectionBar(local, R.id.menu_copy, name);
        return (FileBrowserActivity) local.requireActivity();
    }

    /** Taps Paste in the screen's toolbar and runs the paste's task until {@code landed}. */
    public static void paste(DirFragment screen, PrivoViaServiceImpl tasks, BooleanSupplier landed) throws Exception {
        tap(screen, R.id.menu_paste);
        for (int i = 0; i < 300 && !landed.getAsBoolean(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
    }

    /** A folder of Internal storage copied by the selection bar and pasted by Internal storage's toolbar (from the drawer) lands with its file. */
    @Test
    public void aCopiedFolderIsPastedWithItsFile() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("copy-");
        assertTrue(new File(dir, "Sub").mkdirs());
        java.nio.file.Files.write(new File(dir, "Sub/in.txt").toPath(), "hello".getBytes());
        Fragment local = StorageTestSupport.openInLauncher(dir);
        File copy = app.main.filemng.fragment.ftp.FtpFileOutTest.copyIntoInternalStorage((NorveTroBrowserWithDrawer) local.requireActivity(), "Sub/in.txt", 5);
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(copy.toPath())));
    }

    /** Taps the item (New file, New folder) in the screen's toolbar and types the name into the dialog it shows; gives the dialog. */
    public static AlertDialog typeName(DirFragment screen, int id, String name) throws Exception {
        tap(screen, id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_name)).setText(name);
        EntryMenuTest.idle(1);
        return dialog;
    }

    /** Lets the app run until {@code done} (at most about 6 s). */
    public static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            EntryMenuTest.idle(2);
    }

    /** Taps the ⋮ of this menu and returns the rows its popup offers. */
    static List<TextView> overflow(Menu menu) throws Exception {
        assertTrue(menu.findItem(R.id.overflow).getActionView().performClick());
        EntryMenuTest.idle(1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        List<TextView> offered = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            offered.add((TextView) rows.getChildAt(i));
        return offered;
    }

    /** What the toolbar's ⋮ offers on the screen shown, as its popup lists it once tapped. */
    public static List<String> overflow(DirFragment screen) throws Exception {
        screen.requireActivity().invalidateOptionsMenu();
        EntryMenuTest.idle(1);
        List<String> offered = new ArrayList<>();
        for (TextView row : overflow(shadowOf(screen.requireActivity()).getOptionsMenu()))
            offered.add(row.getText().toString());
        return offered;
    }

    private static File trashed(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + System.nanoTime() + ".txt");
        try (FileOutputStream os = new FileOutputStream(file)) { os.write("text".getBytes()); }
        assertTrue(new TrashManager().moveToTrash(new FileListEntry(file)));
        file.delete();
        return file;
    }

    @Test
    public void emptyTheBinFromItsToolbar() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        trashed("old-");
        DirFragment bin = open(FileEntry.trashUri);
        assertTrue(String.valueOf(bin), bin instanceof TrashFragment);
        tap(bin, R.id.menu_trash_empty);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && new TrashManager().listTrashFiles(null).length > 0; i++)
            EntryMenuTest.idle(2);
        assertEquals(0, new TrashManager().listTrashFiles(null).length);
    }

    @Test
    public void aFreeUserRestoresNothing() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File file = trashed("kept-");
        tap(open(FileEntry.trashUri), R.id.menu_trash_restore_all);
        EntryMenuTest.idle(20);
        assertFalse(file.exists());
        assertEquals(1, new TrashManager().listTrashFiles(null).length);
    }

    /** A premium user's Restore in a bin entry's own menu puts the file back where it was. */
    @Test
    public void restoreAnEntryFromItsMenuInTheBin() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        FreeLicenseRule.grantYearlyPremium();
        File file = trashed("back-");
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(open(FileEntry.trashUri), file.getName()), R.string.trash_restore);
        for (int i = 0; i < 100 && !file.exists(); i++)
            EntryMenuTest.idle(2);
        assertTrue(file.exists());
        assertEquals(0, new TrashManager().listTrashFiles(null).length);
    }

    /** Saves the FTP server "loopback" (127.0.0.1) and opens the saved FTP servers. */
    private static DirFragment savedFtpServer() throws Exception {
        // Android's crypto (Bouncy Castle) takes the saved password's salt
        java.security.Security.removeProvider(org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
        java.security.Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
        ServerDatabase.instance.saveServer(new FtpServer(NetworkServer.Type.FTP, "127.0.0.1", 2121, "user", "pw", false,
                "UTF-8", "loopback", FtpServer.ConnectionMode.Passive, FtpServer.EncryptionMode.Explicit));
        return fromDrawer(FileEntry.ftpUri);
    }

    /** Edit in a saved FTP server's menu opens it in the server dialog; the name typed there is saved. */
    @Test
    public void editASavedFtpServerFromItsMenu() throws Exception {
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(savedFtpServer(), "loopback"), R.string.dir_menu_edit);
        EntryMenuTest.idle(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.host)).getText().toString());
        ((EditText) dialog.findViewById(R.id.showas)).setText("office");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EntryMenuTest.idle(2);
        List<NetworkServer> saved = ServerDatabase.instance.getAllServers();
        assertEquals(1, saved.size());
        assertEquals("office", saved.get(0).displayName);
    }

    /** One saved server selected: the selection bar offers its Edit, which opens the server's dialog and ends the selection. */
    @Test
    public void editASavedServerFromTheSelectionBar() throws Exception {
        DirFragment servers = savedFtpServer();
        EntryMenuTest.tapInSelectionBar(servers, R.id.edit, "loopback");
        assertEquals("127.0.0.1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.host)).getText().toString());
        assertNull("the bar stays", ((FileBrowserActivity) servers.requireActivity()).toolbarController.actionMode);
    }

    /** Scan network with no connection: the list says so, and the toolbar offers Scan network again. */
    @Test
    public void scanNetworkWithNoConnection() throws Exception {
        DirFragment lan = fromDrawer(FileEntry.smbUri);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(lan, R.id.menu_lan_scan);
        String noNetwork = lan.getString(R.string.http_server_no_network);
        for (int i = 0; i < 300 && !app.melvetor.home.DriveTileTest.shows(lan.requireView(), noNetwork); i++)
            EntryMenuTest.idle(1);
        assertTrue(app.melvetor.home.DriveTileTest.shows(lan.requireView(), noNetwork));
        tap(lan, R.id.menu_lan_scan);
    }

    @Test
    public void clearRecentsFromTheToolbar() throws Exception {
        StorageTestSupport.grantStorage();
        File opened = StorageTestSupport.freshFile("seen-");
        assertTrue(opened.createNewFile());
        RecentFilesStore.markRecentlyOpened(new FileListEntry(opened));
        DirFragment recents = fromDrawer(FileEntry.srfUri);
        assertTrue(String.valueOf(recents), recents instanceof FcRecentsFragment);
        assertEquals(1, recents.lastResult.allEntries.size());
        tap(recents, R.id.menu_clear_recent);
        // cleared for good when the undo bar goes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(new FcRecentsFragment().createLoader().loadInBackground().allEntries.isEmpty());
    }

    @Test
    public void addServerItemsOpenTheirDialogs() throws Exception {
        assertTrue(showsDialog(fromDrawer(FileEntry.ftpUri), R.id.menu_ftp_add, FtpServerDialog.class));
        assertTrue(showsDialog(fromDrawer(FileEntry.smbUri), R.id.menu_lan_add, SmbServerDialog.class));
    }

    private static boolean showsDialog(DirFragment servers, int id, Class<?> dialog) throws Exception {
        tap(servers, id);
        for (Fragment f : servers.getChildFragmentManager().getFragments())
            if (dialog.isInstance(f))
                return true;
        return false;
    }
}
