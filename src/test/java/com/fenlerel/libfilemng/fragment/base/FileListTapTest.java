package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.NorveTroSaver;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipDirFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.files.misc.ServerDatabase;
import app.navdrawer.NavDrawerHostTest;
import app.recents.RecentFilesStore;
import app.ribbon.viewoptions.EntryViewHolder;

/**
 * A folder's list in the launcher: a tap enters a folder or a ZIP and opens a file (once, however fast it is
 * tapped again; the file then stands in the recent files, a file whose open was dropped or that was picked in
 * the chooser does not), a long press selects with a count in the action mode, an empty folder shows its empty
 * text, and the search item searches the folder by the typed text (a found file's menu opens its folder, Back shows
 * the results again); in grid, a file's cell shows its date and size; the toolbar offers New file; a file row's ⋮
 * lies on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTapTest {
    private File dir;
    private FileBrowserActivity host;

    @Before
    public void folder() throws Exception {
        // the view mode that a test switches for all folders stays in the prefs of this test process
        prefs.sync.PrefsUtil.getPrefs("com.fenlerel.office.DefaultViewPrefs").edit().clear().commit();
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        dir = StorageTestSupport.freshFile("tap-");
        assertTrue(new File(dir, "sub").mkdirs());
        for (String n : new String[]{"a.txt", "b.txt", "c.jpg"})
            try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
                out.write(n.getBytes());
            }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "sub/x.zip")))) {
            zip.putNextEntry(new ZipEntry("inner.txt"));
            zip.write(1);
        }
    }

    private DirFragment open(File folder) {
        host = (FileBrowserActivity) StorageTestSupport.openInLauncher(folder).getActivity();
        return (DirFragment) host.getCurrentFragment();
    }

    public static EntryViewHolder row(FileBrowserActivity host, String name) throws InterruptedException {
        return row(host::getCurrentFragment, name);
    }

    /** The row of the named entry in the listing shown, once it is loaded and laid out, scrolled to (null if none). */
    public static EntryViewHolder row(Supplier<Fragment> shown, String name) throws InterruptedException {
        for (int n = 0; n < 150; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the search waits 500 ms for more typing
            if (shown.get() instanceof DirFragment) {
                DirView list = ((DirFragment) shown.get()).recyclerView;
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    EntryViewHolder r = (EntryViewHolder) list.findViewHolderForAdapterPosition(i);
                    if (r != null && r.entry != null && name.equals(r.entry.getName()))
                        return r;
                }
                if (n % 10 == 9) // not among the rows laid out: scrolled on, as a user would
                    list.scrollBy(0, 400);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The named row or grid cell of these, as laid out: its size is shown, with a width, inside the row, beside its description (below it in a grid cell). */
    public static void assertSizeShown(List<EntryViewHolder> rows, String name) {
        View row = rows.stream().filter(r -> name.equals(r.entry.getName())).findFirst().get().itemView;
        View size = row.findViewById(R.id.file_size), desc = row.findViewById(R.id.list_item_description);
        int left = 0;
        for (View v = size; v != row; v = (View) v.getParent())
            left += v.getLeft();
        assertTrue("description " + desc.getWidth() + " px, size " + size.getWidth() + " px at " + left + " in " + row.getWidth(),
                size.isShown() && size.getWidth() > 0 && desc.getWidth() > 0 && left >= 0 && left + size.getWidth() <= row.getWidth());
    }

    public static void tap(FileBrowserActivity host, String name) throws InterruptedException {
        tap(host::getCurrentFragment, name);
    }

    public static void tap(Supplier<Fragment> shown, String name) throws InterruptedException {
        EntryViewHolder r = row(shown, name);
        assertNotNull("no row " + name, r);
        assertTrue(r.itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapEntersAFolderAndAZip() throws Exception {
        open(dir);
        tap(host, "sub");
        assertEquals(Uri.fromFile(new File(dir, "sub")), ((DirFragment) host.getCurrentFragment()).getUri2());
        tap(host, "x.zip");
        assertTrue(String.valueOf(host.getCurrentFragment()), host.getCurrentFragment() instanceof ZipDirFragment);
        assertNotNull("the archive's content", row(host, "inner.txt"));
    }

    @Test
    public void inTheChooserATapEntersAFolderAndPicksAFile() throws Exception {
        BrowserTestSupport.finishOnboarding();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra("path", Uri.fromFile(dir));
        NorveTroSaver saver = Robolectric.buildActivity(NorveTroSaver.class, pick).setup().get();
        Supplier<Fragment> shown = () -> saver.chooser.currentFragment;
        tap(shown, "sub");
        assertEquals(Uri.fromFile(new File(dir, "sub")), saver.chooser.currentFragment.getUri2());
        tap(shown, "x.zip"); // a file pick does not browse archives: the archive is the picked file
        for (int n = 0; n < 100 && !saver.isFinishing(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        Intent answer = shadowOf(saver).getResultIntent();
        assertEquals("x.zip", answer.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("application/zip", answer.getType());
        assertTrue("a picked file is no recent file", RecentFilesStore.getRecentFiles().isEmpty());
    }

    /** Starts an FTP server on loopback over fs (user "user", password "pw") and saves it in the app as "loopback". */
    public static FakeFtpServer savedFtpServer(UnixFakeFileSystem fs) {
        return savedFtpServer(fs, "user", "loopback");
    }

    /** As above, for the given user, saved as name. */
    public static FakeFtpServer savedFtpServer(UnixFakeFileSystem fs, String user, String name) {
        FakeFtpServer server = new FakeFtpServer();
        server.setFileSystem(fs);
        server.addUserAccount(new UserAccount(user, "pw", "/"));
        server.setServerControlPort(0);
        server.start();
        // Android's crypto (Bouncy Castle) takes the saved password's salt; the JDK's SunJCE refuses it
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        ServerDatabase.instance.saveServer(new FtpServer(NetworkServer.Type.FTP, "127.0.0.1", server.getServerControlPort(),
                user, "pw", false, "UTF-8", name, FtpServer.ConnectionMode.Passive, FtpServer.EncryptionMode.Explicit));
        return server;
    }

    @Test
    public void twoSavedFtpServersOnOneHostEachListTheirOwnFiles() throws Exception {
        UnixFakeFileSystem fs = new UnixFakeFileSystem(), fs2 = new UnixFakeFileSystem();
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/notes.txt", "some text"));
        fs2.add(new org.mockftpserver.fake.filesystem.FileEntry("/photo.txt", "a photo"));
        FakeFtpServer server = savedFtpServer(fs), server2 = savedFtpServer(fs2, "ann", "nas");
        try {
            open(dir);
            host.openUri(FileEntry.ftpUri, null, null); // the drawer's FTP row
            tap(host, "loopback");
            assertNotNull("the first server's files", row(host, "notes.txt"));
            host.openUri(FileEntry.ftpUri, null, null);
            tap(host, "nas");
            assertNotNull("the second server's files", row(host, "photo.txt"));
            assertNull("the first server's files on the second", row(host, "notes.txt"));
        } finally {
            server.stop();
            server2.stop();
        }
    }

    @Test
    public void aTapOnASavedFtpServerListsItsFiles() throws Exception {
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new org.mockftpserver.fake.filesystem.FileEntry("/notes.txt", "some text"));
        FakeFtpServer server = savedFtpServer(fs);
        try {
            open(dir);
            host.openUri(FileEntry.ftpUri, null, null); // the drawer's FTP row
            tap(host, "loopback");
            assertNotNull("the server's files", row(host, "notes.txt"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTapOpensAFileOnceAndRecordsItInRecents() throws Exception {
        open(dir);
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        EntryViewHolder a = row(host, "a.txt");
        EntryViewHolder b = row(host, "b.txt");
        assertTrue(a.itemView.performClick());
        assertTrue(a.itemView.performClick()); // a double tap
        assertTrue(b.itemView.performClick()); // and another file at once: dropped, so not a recent file
        Intent viewer = null;
        for (int n = 0; n < 100 && viewer == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("nothing opened a.txt", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("a.txt", viewer.getStringExtra("com.fenlerel.office.OfficeIntent.FILE_NAME"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the second tap opened it again", shadowOf(host).getNextStartedActivity());

        host.openUri(FileEntry.srfUri, null, null); // the drawer's recent files
        assertNotNull("a.txt is not in the recent files", row(host, "a.txt"));
        assertNull(row(host, "sub"));
        assertEquals(1, RecentFilesStore.getRecentFiles().size());
    }

    @Test
    public void longPressSelectsWithTheCountInTheActionMode() throws Exception {
        open(dir);
        assertTrue(row(host, "a.txt").itemView.performLongClick());
        assertTrue(row(host, "b.txt").itemView.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no action mode", host.toolbarController.actionMode);
        assertEquals(2, host.toolbarController.selectedCount);
        assertEquals("2", host.toolbarController.actionMode.getTitle().toString());

        // pressed again by mistake: unselected, the count follows, and with none left the action mode ends
        assertTrue(row(host, "b.txt").itemView.performLongClick());
        assertEquals(1, host.toolbarController.selectedCount);
        assertTrue(row(host, "a.txt").itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.toolbarController.selectedCount);
        assertNull(host.toolbarController.actionMode);
    }

    /** Internal storage from the launcher's drawer, switched to grid by its toolbar: a file's cell shows its date and size whole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aGridCellShowsTheFileSize() throws Exception {
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "notes.txt"))) {
            out.write(new byte[5]);
        }
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        assertFalse(DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, "notes.txt").isEmpty());
        DirFragment storage = (DirFragment) a.getCurrentFragment();
        ToolbarMenuTest.tap(storage, R.id.menu_switch_view_mode);
        assertSame(DirViewMode.Grid, storage.getCurrentViewMode());
        List<EntryViewHolder> cells = DirectoryChooserFragmentTest.shownRows(a::getCurrentFragment, "notes.txt");
        assertSizeShown(cells, "notes.txt");
        View cell = cells.stream().filter(r -> "notes.txt".equals(r.entry.getName())).findFirst().get().itemView;
        for (int id : new int[]{R.id.list_item_description, R.id.file_size}) { // the date and the size are read whole
            TextView t = cell.findViewById(id);
            assertEquals(t.getText() + " in " + t.getWidth() + " px", 0, t.getLayout().getEllipsisCount(0));
        }
    }

    /** The window of the popup that shows this row, as the window manager laid it out: wholly on the screen. */
    public static View popupWithinScreen(View row) {
        View window = row.getRootView();
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        assertTrue(window.getHeight() + " px at " + at[1], at[1] >= 0 && at[1] + window.getHeight() <= window.getResources().getDisplayMetrics().heightPixels);
        return window;
    }

    /**
     * Internal storage from the launcher: a file row's ⋮, opened in the upper half, lies on the screen; opened in the
     * lower half, where it grows upwards from its row, it is no taller than the room above the row.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFileRowsMenuFitsTheScreen() throws Exception {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"})
            assertTrue(new File(Environment.getExternalStorageDirectory(), name).createNewFile());
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        DirFragment listing = ToolbarMenuTest.listed(a);
        List<TextView> rows = EntryMenuTest.openEntryMenu(listing, "a.txt");
        popupWithinScreen(rows.get(0));
        rows = EntryMenuTest.openEntryMenu(listing, "d.txt");
        View icon = ((app.share.DropDownPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).anchorView;
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        assertTrue(at[1] + " px", at[1] > icon.getResources().getDisplayMetrics().heightPixels / 2);
        int height = rows.get(0).getRootView().getHeight();
        assertTrue(height + " px over a row at " + at[1], height <= at[1] + 2 * icon.getHeight());
    }

    /** Internal storage from the launcher: the toolbar's ⋮ opens a popup as wide as its rows, and its List or grid row works. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theToolbarsOverflowIsWideEnoughToTap() throws Exception {
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        EntryMenuTest.idle(2);
        DirFragment storage = (DirFragment) a.getCurrentFragment();
        List<TextView> rows = ToolbarMenuTest.overflow(shadowOf(a).getOptionsMenu());
        View window = rows.get(0).getRootView(); // as the window manager laid it out
        for (TextView row : rows)
            assertTrue(row.getText() + " " + row.getWidth() + " px in " + window.getWidth(), row.getWidth() > 0 && row.getRight() <= window.getWidth());
        EntryMenuTest.tap(rows, R.string.dir_menu_view_mode);
        EntryMenuTest.idle(2);
        assertSame(DirViewMode.Grid, storage.getCurrentViewMode());
    }

    /** A folder's toolbar ⋮ offers New file. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aFolderOffersNewFile() throws Exception {
        List<String> offered = ToolbarMenuTest.overflow(open(dir));
        assertTrue(offered.toString(), offered.contains(host.getString(R.string.dir_menu_new_file)));
    }

    @Test
    public void anEmptyFolderShowsItsEmptyText() throws Exception {
        File empty = StorageTestSupport.freshFile("empty-");
        assertTrue(empty.mkdirs());
        DirFragment f = open(empty);
        for (int n = 0; n < 100 && f.emptyView.getVisibility() != View.VISIBLE; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_folder), f.emptyText.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void searchFindsTheTypedNameInTheFolder() throws Exception {
        DirFragment folder = open(dir);
        assertNotNull(row(host, "a.txt"));
        // the crumbs are shown in the app bar, and the list starts below it
        DirectoryChooserFragmentTest.onScreen(host.findViewById(R.id.breadcrumbs));
        assertTrue(host.findViewById(R.id.content_container).getTop() >= host.findViewById(R.id.app_bar_layout).getBottom());
        ToolbarMenuTest.tap(folder, R.id.menu_find);
        assertTrue(String.valueOf(host.getCurrentFragment()), host.getCurrentFragment() instanceof DeepSearchFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out again
        DirectoryChooserFragmentTest.onScreen(host.getSearchBox());

        host.getSearchBox().setText("x.z");
        assertNotNull("x.zip in sub/ was not found", row(host, "x.zip"));
        assertEquals(1, names(host).size());

        // a name that matches nothing: "no matches"
        host.getSearchBox().setText("qqq");
        DirFragment f = (DirFragment) host.getCurrentFragment();
        for (int n = 0; n < 150 && f.emptyView.getVisibility() != View.VISIBLE; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_matches), f.emptyText.getText().toString());

        // a found file's menu: Open containing folder opens the folder that holds it
        host.getSearchBox().setText("x.z");
        assertNotNull(row(host, "x.zip"));
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(f, "x.zip"), R.string.dir_menu_open_containing_folder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(new File(dir, "sub")), ((DirFragment) host.getCurrentFragment()).getUri2());

        // Back: the results again, under the search box with the typed name
        back(host);
        ToolbarMenuTest.until(() -> host.getCurrentFragment() == f);
        assertNotNull(row(host, "x.zip"));
        assertSame(f, host.getCurrentFragment());
        DirectoryChooserFragmentTest.onScreen(host.getSearchBox());
        assertEquals("x.z", host.getSearchBox().getText().toString());
    }

    /** The Back key, pressed and released. */
    public static void back(FileBrowserActivity host) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            host.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    private static List<String> names(FileBrowserActivity host) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : ((DirFragment) host.getCurrentFragment()).adapter.entries)
            names.add(e.getName());
        return names;
    }
}
