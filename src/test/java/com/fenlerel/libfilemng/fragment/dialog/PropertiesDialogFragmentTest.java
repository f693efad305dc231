package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.recents.RecentFilesStore;
import com.fenlerel.libfilemng.entry.FileListEntry;

/** Properties of a file, a folder and a selection, from a row's ⋮ or the selection bar in Internal storage:
 * each value under its label, the folder's files and subfolders counted and their sizes summed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PropertiesDialogFragmentTest {

    private static void write(File f, int size) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) { os.write(new byte[size]); }
    }

    /** The launcher on a new Internal storage folder holding a.txt (6 B) and Folder (x.txt, sub/b.bin: 1500 B). */
    private static DirFragment listing() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("props-");
        assertTrue(new File(dir, "Folder/sub").mkdirs());
        write(new File(dir, "a.txt"), 6);
        write(new File(dir, "Folder/x.txt"), 1000);
        write(new File(dir, "Folder/sub/b.bin"), 500);
        return (DirFragment) StorageTestSupport.openInLauncher(dir);
    }

    /** The label shows its words, on the screen, and the value after it shows something. */
    private static void labelled(Dialog d, int label, int words, int value) {
        labelled(d, label, d.getContext().getString(words), value);
    }

    private static void labelled(Dialog d, int label, String words, int value) {
        TextView l = d.findViewById(label), v = d.findViewById(value);
        assertEquals(words, l.getText().toString());
        assertTrue(l.isShown() && l.getHeight() > 0);
        assertTrue(v.getText().length() > 0 && v.isShown() && v.getHeight() > 0);
    }

    /** Whether a progress circle turns in this view. */
    private static boolean spins(View v) {
        if (v instanceof ProgressBar)
            return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (spins(((ViewGroup) v).getChildAt(i)))
                return true;
        return false;
    }

    /** The row's ⋮ › Properties on that screen: the Path shown once found, under its label. */
    public static String shownPath(DirFragment screen, String row) throws Exception {
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(screen, row), R.string.dir_menu_properties);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        ToolbarMenuTest.until(() -> !spins(d.getWindow().getDecorView()));
        labelled(d, R.id.properties_path_label, "Path", R.id.properties_path);
        return ((TextView) d.findViewById(R.id.properties_path)).getText().toString();
    }

    /** Recent files (from the drawer) lists a file outside its folder: the row's Properties shows the file's path in its folder
     * (as the first commit shows a library row's: its folders, then its name), not the name alone. */
    @Test
    public void aRecentFilesPropertiesShowItsPath() throws Exception {
        File dir = StorageTestSupport.freshFile("props-"), plan = new File(dir, "plan.txt");
        assertTrue(dir.mkdirs() && plan.createNewFile());
        RecentFilesStore.markRecentlyOpened(new FileListEntry(plan));
        try {
            assertEquals(plan.getPath(), shownPath(ToolbarMenuTest.fromDrawer(FileEntry.srfUri), "plan.txt"));
        } finally { // the recents store outlives the test
            plan.delete();
        }
    }

    @Test
    public void aFilesPropertiesNameEachValue() throws Exception {
        DirFragment shown = listing();
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(shown, "a.txt"), R.string.dir_menu_properties);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(new File(shown.getUri2().getPath(), "a.txt").getPath(), ((TextView) d.findViewById(R.id.properties_path)).getText().toString());
        labelled(d, R.id.file_properties_type_label, R.string.sortBy_type, R.id.file_properties_type);
        labelled(d, R.id.properties_date_label, R.string.pdf_menu_date, R.id.properties_date);
        labelled(d, R.id.properties_location_label, "Location", R.id.properties_location_text);
        labelled(d, R.id.properties_path_label, "Path", R.id.properties_path);
        labelled(d, R.id.properties_size_label, R.string.sortBy_size, R.id.properties_size);
        assertEquals(app.files.FileUtils2.formatFileSize(6), ((TextView) d.findViewById(R.id.properties_size)).getText().toString());
        assertFalse(spins(d.getWindow().getDecorView()));
    }

    /** The folder is scanned in the background; its spinners show until the counts are final. */
    @Test
    public void folderPropertiesCountItemsAndSize() throws Exception {
        DirFragment shown = listing();
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(shown, "Folder"), R.string.dir_menu_properties);
        shown.getChildFragmentManager().executePendingTransactions(); // the dialog is made; the scan's end waits for the main looper
        Dialog d = ShadowDialog.getLatestDialog();
        View spinner = d.findViewById(R.id.progressItems);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.progressSize).getVisibility());
        ToolbarMenuTest.until(() -> spinner.getVisibility() == View.GONE);
        assertFalse(spins(d.getWindow().getDecorView()));

        String items = ((TextView) d.findViewById(R.id.folder_properties_items)).getText().toString();
        String size = ((TextView) d.findViewById(R.id.properties_size)).getText().toString();
        String nDirs = d.getContext().getResources().getQuantityString(R.plurals.n_dirs, 1, 1);
        String nFiles = d.getContext().getResources().getQuantityString(R.plurals.n_files, 2, 2);
        assertTrue(items, items.contains(nDirs) && items.contains(nFiles));
        assertEquals(app.files.FileUtils2.formatFileSize(1500), size);
        labelled(d, R.id.properties_location_label, "Location", R.id.properties_location_text);
        labelled(d, R.id.properties_path_label, "Path", R.id.properties_path);
        labelled(d, R.id.properties_size_label, R.string.sortBy_size, R.id.properties_size);
    }

    /** Two rows selected, the selection bar's Properties: the files of both counted, under the Size label; no circle turns once counted. */
    @Test
    public void aSelectionsPropertiesShowTheSizeLabel() throws Exception {
        DirFragment shown = listing();
        EntryMenuTest.tapInSelectionBar(shown, R.id.properties, "a.txt", "Folder");
        Dialog d = ShadowDialog.getLatestDialog();
        View spinner = d.findViewById(R.id.progressSize);
        ToolbarMenuTest.until(() -> spinner.getVisibility() == View.GONE);
        labelled(d, R.id.properties_size_label, R.string.sortBy_size, R.id.properties_size);
        assertEquals(app.files.FileUtils2.formatFileSize(1506), ((TextView) d.findViewById(R.id.properties_size)).getText().toString());
        assertFalse(d.findViewById(R.id.properties_path_label).isShown());
        assertFalse(spins(d.getWindow().getDecorView()));
    }

    /** A file in the Recycle bin: its Properties show the path it was deleted from, a "#" in its name included. */
    @Test
    public void aBinFilesPropertiesShowWhereItWas() throws Exception {
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("props-"), note = new File(dir, "note #2.txt");
        assertTrue(dir.mkdirs() && note.createNewFile());
        assertTrue(new e.k.p0.trash.TrashManager().moveToTrash(new FileListEntry(note)));
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(dir).getActivity();
        browser.openUri(FileEntry.trashUri, null, null);
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(ToolbarMenuTest.listed(browser), "note #2.txt"), R.string.dir_menu_properties);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(note.getPath(), ((TextView) d.findViewById(R.id.properties_path)).getText().toString());
    }
}
