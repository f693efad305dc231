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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
 * and sort by size changes the folder's listing and is saved for the folder when the ribbon closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOptionsPopupTest {
    @Test
    public void sortItemShowsRibbonThatSortsAndSwitchesToGrid() throws Exception {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("Docs");
        assertTrue(dir.mkdirs());
        write(new File(dir, "a_mid.txt"), 200);
        write(new File(dir, "b_big.txt"), 3000);
        write(new File(dir, "c_small.txt"), 10);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DirFragment f = (DirFragment) host.getCurrentFragment();
        assertListing(f, "a_mid.txt", "b_big.txt", "c_small.txt");

        assertTrue(shadowOf(host).clickMenuItem(R.id.menu_sort));
        shadowOf(Looper.getMainLooper()).idle();
        ViewOptionsPopup popup = f.sortPopup;
        assertNotNull(popup);
        assertTrue(popup.popupWindow.isShowing());

        // taps on the ribbon's items: "Grid" (view mode) and "Size" (sort by)
        RecyclerView ribbon = (RecyclerView) popup.popupWindow.getContentView();
        for (int i = 0; i < ribbon.getChildCount(); i++) {
            View row = ribbon.getChildAt(i);
            int section = popup.sections.get(ribbon.getChildAdapterPosition(row)).id;
            if (section == ViewOptionsPopup.RibbonAdapter.VIEW_MODE_SIG || section == ViewOptionsPopup.RibbonAdapter.SORT_MODE_AND_ORDER_SIG)
                assertTrue(((RecyclerView) row.findViewById(R.id.ribbon_items)).getChildAt(1).performClick());
        }
        assertListing(f, "b_big.txt", "a_mid.txt", "c_small.txt"); // by size, largest first
        assertSame(DirViewMode.Grid, f.getCurrentViewMode());
        assertTrue(f.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(DirSort.Size, f.sortOrder);

        popup.popupWindow.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(f.sortPopup);
        assertEquals("Size", DirFragment.prefs().getString("sort:" + f.getUri2(), null));
        assertEquals("Grid", DirFragment.prefs().getString("viewMode:" + f.getUri2(), null));
    }

    /** Waits (5 s at most) for the fragment to list the expected names, and checks them. */
    private static void assertListing(DirFragment f, String... expected) throws InterruptedException {
        List<String> names = null;
        for (int i = 0; i < 100 && !Arrays.asList(expected).equals(names); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (f.dirLoader.lastResult != null)
                names = StorageTestSupport.names(f.dirLoader.lastResult, f.adapter.entries, new ArrayList<>());
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(expected), names);
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
