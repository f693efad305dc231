/*
 * Opens a folder in storage through the browser activity and drives the sort menu's view-options
 * ribbon. It checks the listing, view mode, layout manager and sort field. It also checks that the
 * choices hold after the user opens a subfolder and goes back, and that the "this folder only"
 * option keeps a name sort local to the folder. Each step taps through the popup's nested recycler
 * views. It then idles the main looper and polls the fragment's loader, because listings arrive
 * asynchronously.
 */
package app.ribbon.viewoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/**
 * The Sort item of a folder opened by the launcher shows the view-options ribbon; choosing grid
 * and sort by size changes the folder's listing, which the folder keeps when it comes back on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOptionsPopupTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sortItemShowsRibbonThatSortsAndSwitchesToGrid() throws Exception {
        // These flags and the freemium choice are set before the activity is built, because they
        // must already hold when it starts.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        // One subfolder and three files of 200, 3000 and 10 bytes, so the name order and the size
        // order differ.
        File dir = StorageTestSupport.freshFile("Docs");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "sub").mkdirs());
        write(new File(dir, "a_mid.txt"), 200);
        write(new File(dir, "b_big.txt"), 3000);
        write(new File(dir, "c_small.txt"), 10);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        // The activity is made visible, and the looper is idled so its posted work runs before the
        // fragment is read.
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DirFragment f = (DirFragment) host.getCurrentFragment();
        // The first listing puts the folder first, then the files by name.
        assertListing(f, "sub", "a_mid.txt", "b_big.txt", "c_small.txt");

        ToolbarMenuTest.tap(f, R.id.menu_sort);
        ViewOptionsPopup popup = f.sortPopup;
        assertNotNull(popup);
        assertTrue(popup.popupWindow.isShowing());

        // taps on the ribbon's items: "Grid" (view mode) and "Size" (sort by)
        tap(popup, ViewOptionsPopup.RibbonAdapter.VIEW_MODE_SIG, 1);
        tap(popup, ViewOptionsPopup.RibbonAdapter.SORT_MODE_AND_ORDER_SIG, 1);
        // Largest first: 3000, 200, then 10 bytes, with the folder still ahead of the files.
        assertListing(f, "sub", "b_big.txt", "a_mid.txt", "c_small.txt"); // by size, largest first
        assertSame(DirViewMode.Grid, f.getCurrentViewMode());
        assertTrue(f.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(DirSort.Size, f.sortOrder);

        // Dismissing and idling clears the fragment's popup field, so the later menu taps must
        // build a new popup.
        popup.popupWindow.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(f.sortPopup);
        // kept when the folder comes back on screen: another folder opened, then Back
        FileListTapTest.tap(host, "sub");
        FileListTapTest.back(host);
        // The fragment is looked up again after Back rather than reusing the old reference.
        f = (DirFragment) host.getCurrentFragment();
        assertListing(f, "sub", "b_big.txt", "a_mid.txt", "c_small.txt");
        assertSame(DirViewMode.Grid, f.getCurrentViewMode());

        // "This folder only" ticked, then "Name": this folder by name, while the other keeps the size sort
        ToolbarMenuTest.tap(f, R.id.menu_sort);
        tap(f.sortPopup, ViewOptionsPopup.RibbonAdapter.FOLDER_ONLY_SIG, 0);
        tap(f.sortPopup, ViewOptionsPopup.RibbonAdapter.SORT_MODE_AND_ORDER_SIG, 0);
        f.sortPopup.popupWindow.dismiss();
        FileListTapTest.tap(host, "sub");
        // The subfolder still sorts by size, so the folder-only name choice did not change the
        // shared setting.
        assertEquals(DirSort.Size, ((DirFragment) host.getCurrentFragment()).sortOrder);
        FileListTapTest.back(host);
        assertListing((DirFragment) host.getCurrentFragment(), "sub", "a_mid.txt", "b_big.txt", "c_small.txt");
    }

    /** A tap on the item at index of the ribbon's section. */
    private static void tap(ViewOptionsPopup popup, int section, int index) {
        // The popup's content is a recycler of section rows. Each attached row's adapter position
        // indexes the popup's sections to find its id, and the matching row's inner item recycler
        // is clicked at index. Only rows currently laid out as children are searched.
        RecyclerView ribbon = (RecyclerView) popup.popupWindow.getContentView();
        for (int i = 0; i < ribbon.getChildCount(); i++) {
            View row = ribbon.getChildAt(i);
            if (popup.sections.get(ribbon.getChildAdapterPosition(row)).id == section)
                assertTrue(((RecyclerView) row.findViewById(R.id.ribbon_items)).getChildAt(index).performClick());
        }
        // Runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (5 s at most) for the fragment to list the expected names, and checks them. */
    private static void assertListing(DirFragment f, String... expected) throws InterruptedException {
        // Stays null until the loader has a result. The loop stops at the first match, or after
        // 100 rounds of 50 ms, and the final assertion reports the last names seen.
        List<String> names = null;
        for (int i = 0; i < 100 && !Arrays.asList(expected).equals(names); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(expected), names);
    }

    /**
     * Fills the file with size zero bytes so its length is exactly size.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
