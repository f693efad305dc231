package com.fenlerel.libfilemng.fragment.chooser;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import account.settings.dialogs.SignInCustomDialog;
import account.settings.dialogs.SignInDialogsTest;
import app.accounts.files.FileEntry;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.ribbon.viewoptions.EntryViewHolder;
import app.privovia.PrivoViaTestSupport;

/** The folder chooser as a folder row's Copy to or Move to opens it (from a listing whose rows are compact): its crumbs, list and buttons are shown in the window, Copy here copies and Move here moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DirectoryChooserFragmentTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** A host that takes the chooser's answer (other tests open the chooser on it). */
    public static class Host extends app.core2.SecureActivity implements DirectoryChooserFragment.SaveTarget {
        Uri picked;
        int cancels;
        @Override public void onCreate(Bundle b) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
        }
        public void setSaveEnabled(boolean set) {}
        public boolean onFolderSelected(Uri folder) { picked = folder; return true; }
        public void cancelPick() { cancels++; }
        public boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName) { return false; }
        public boolean saveEntries(FileEntry[] entries) { return false; }
    }

    /** Each view is shown with a size, wholly inside its window. */
    public static void onScreen(View... views) {
        for (View v : views) {
            Rect r = new Rect();
            assertTrue(v + " is not shown", v.isShown() && v.getGlobalVisibleRect(r));
            assertTrue(v + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
            assertEquals(v + " is cut off", v.getHeight(), r.height());
        }
    }

    /**
     * The rows the listing shown has laid out in its window as the user sees them, once one of them is the named entry
     * (empty if none comes); each that the list holds whole is checked shown, with a size, within its window.
     */
    public static List<EntryViewHolder> shownRows(Supplier<Fragment> shown, String name) throws InterruptedException {
        for (int n = 0; n < 150; n++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView list = shown.get() instanceof DirFragment ? ((DirFragment) shown.get()).recyclerView : null;
            List<EntryViewHolder> rows = new ArrayList<>();
            for (int i = 0; list != null && !list.isLayoutRequested() && i < list.getChildCount(); i++)
                rows.add((EntryViewHolder) list.getChildViewHolder(list.getChildAt(i)));
            if (rows.stream().anyMatch(r -> r.entry != null && name.equals(r.entry.getName()))) {
                for (EntryViewHolder r : rows)
                    if (r.itemView.getTop() >= 0 && r.itemView.getBottom() <= list.getHeight()) // not scrolled partly out
                        onScreen(r.itemView);
                return rows;
            }
            Thread.sleep(20);
        }
        return new ArrayList<>();
    }

    /** The named row of a listing: shown, and compact (under 100 dp high). */
    public static EntryViewHolder compactRow(List<EntryViewHolder> rows, String name) {
        EntryViewHolder row = rows.stream().filter(r -> name.equals(r.entry.getName())).findFirst().orElse(null);
        assertNotNull("no row " + name, row);
        onScreen(row.itemView, row.getLabel());
        assertTrue(name + "'s row is " + row.itemView.getHeight() + " px",
                row.itemView.getHeight() < 100 * row.itemView.getResources().getDisplayMetrics().density);
        return row;
    }

    /**
     * In a new folder of the launcher holding a.txt, sub and ten more files, its rows are compact, eight or more to the
     * window; the row's item (a menu title) opens the chooser: gone where go goes (into sub), it is shown with its
     * confirm button labelled here, which is tapped; the task runs until done says so.
     */
    private static File intoSub(String prefix, int item, int here, Go go, java.util.function.Predicate<File> done) throws Exception {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File dir = StorageTestSupport.freshFile(prefix);
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "a.txt").createNewFile());
        for (int i = 0; i < 10; i++)
            assertTrue(new File(dir, "b" + i + ".txt").createNewFile());
        Fragment shown = StorageTestSupport.openInLauncher(dir);
        List<EntryViewHolder> rows = shownRows(() -> shown, "a.txt");
        compactRow(rows, "a.txt");
        compactRow(rows, "sub");
        assertTrue(rows.size() + " rows shown", rows.size() >= 8);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu((DirFragment) shown, "a.txt"), item);
        for (int i = 0; i < 100 && shown.getChildFragmentManager().getFragments().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        DirectoryChooserFragment chooser = (DirectoryChooserFragment) shown.getChildFragmentManager().getFragments().get(0);
        go.into(chooser);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // laid out again in its window
        onScreen(chooser.breadCrumbs, ((DirFragment) chooser.currentFragment).recyclerView, chooser.cancelButton, chooser.confirmView);
        assertEquals(chooser.getString(here), chooser.confirmView.getText().toString());

        assertTrue(chooser.confirmView.performClick());
        for (int i = 0; i < 300 && !done.test(dir); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        return dir;
    }

    interface Go { void into(DirectoryChooserFragment chooser) throws Exception; }

    private static final Go SUB = chooser -> FileListTapTest.tap(() -> chooser.currentFragment, "sub");

    @Test
    public void copyToFromARowCopiesIntoThePickedFolder() throws Exception {
        File dir = intoSub("copy-", R.string.dir_menu_copy_to, R.string.copy_here, SUB, d -> new File(d, "sub/a.txt").exists());
        assertTrue(new File(dir, "sub/a.txt").exists());
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void moveToFromARowMovesIntoThePickedFolder() throws Exception {
        File dir = intoSub("move-", R.string.dir_menu_move_to, R.string.move_here, SUB, d -> !new File(d, "a.txt").exists());
        assertTrue(new File(dir, "sub/a.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
    }

    /** A row's Save copy in the chooser, sub picked as its folder: a.txt is copied into sub and stays where it was. */
    @Test
    public void saveCopyFromTheChooserKeepsTheOriginal() throws Exception {
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File dir = StorageTestSupport.freshFile("save-copy-"), sub = new File(dir, "sub"), a = new File(dir, "a.txt");
        assertTrue(sub.mkdirs() && a.createNewFile());
        DirFragment shown = (DirFragment) StorageTestSupport.openInLauncher(dir);
        shownRows(() -> shown, "a.txt");
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(shown, "a.txt"), R.string.dir_menu_copy_to);
        for (int i = 0; i < 100 && shown.getChildFragmentManager().getFragments().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        DirectoryChooserFragment chooser = (DirectoryChooserFragment) shown.getChildFragmentManager().getFragments().get(0);
        chooser.menuHelper.onMenuItemSelected(new RoboMenuItem(R.id.save_copy), new FileListEntry(a));
        chooser.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sub)));
        for (int i = 0; i < 300 && !new File(sub, "a.txt").exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertTrue(new File(sub, "a.txt").exists());
        assertTrue("the original is gone", a.exists());
    }

    /**
     * Signed in through the drawer's form, Move to's first crumb: the roots hold the Cloud drive and the Secure vault;
     * Move here into the drive moves a.txt there.
     */
    @Test
    public void signedInMoveToReachesTheDriveAndTheVault() throws Throwable {
        connect.emailAccount("ann@example.test");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        SignInCustomDialog form = SignInDialogsTest.signIn(ConnectServerRule.launch(), "ann@example.test", "secret1");
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        File dir = intoSub("drive-", R.string.dir_menu_move_to, R.string.move_here, chooser -> {
            assertTrue(chooser.breadCrumbs.crumbsContainer.getChildAt(0).performClick());
            String drive = chooser.getString(R.string.fenlerel_cloud_title);
            List<EntryViewHolder> roots = shownRows(() -> chooser.currentFragment, drive);
            EntryViewHolder driveRow = compactRow(roots, drive);
            compactRow(roots, chooser.getString(R.string.fc_vault_title));
            assertTrue(driveRow.itemView.performClick());
        }, d -> !new File(d, "a.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertTrue(login.getFileService().list(FileId.root(login.getAccountId()), new ListOptions(null, 100)).get().getItems()
                .stream().anyMatch(r -> "a.txt".equals(r.getName())));
    }
}
