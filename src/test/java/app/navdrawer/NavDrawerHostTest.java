package app.navdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.fc_common.library.LibraryType;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.accounts.files.FileEntry;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;

/** The launcher's navigation drawer: a tap on a location row opens it in the content pane, closes the drawer and highlights the row. */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerHostTest {
    /** The launcher, started once the terms are accepted, with the storage mounted. */
    public static NorveTroBrowserWithDrawer launch() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens the drawer and taps the row of the entry with that uri; the row, as laid out when tapped. */
    public static View tap(NorveTroBrowserWithDrawer a, Uri uri) {
        View row = row(a, uri);
        assertTrue(row.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** Opens the drawer and lays out the row of the entry with that uri. */
    public static View row(NorveTroBrowserWithDrawer a, Uri uri) {
        DrawerController drawer = a.drawerController;
        assertNotNull(drawer);
        drawer.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = a.findViewById(R.id.navigation_list);
        int pos = -1;
        for (int i = 0; i < drawer.adapter.entries.size(); i++)
            if (uri.equals(drawer.adapter.entries.get(i).getUri()))
                pos = i;
        assertTrue("no " + uri + " entry in the drawer", pos >= 0);
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        View row = holder != null ? holder.itemView : null;
        assertNotNull("no " + uri + " row in the drawer", row);
        return row;
    }

    /** The row's name has a size and lies inside the row; its left edge in the row. */
    public static int nameInside(View row) {
        View label = row.findViewById(R.id.list_item_label);
        int[] r = new int[2], l = new int[2];
        row.getLocationInWindow(r);
        label.getLocationInWindow(l);
        int left = l[0] - r[0], top = l[1] - r[1];
        assertTrue("name " + label.getWidth() + "x" + label.getHeight() + " @" + left + "," + top + " in a row " + row.getWidth() + "x" + row.getHeight(),
                label.getWidth() > 0 && label.getHeight() > 0 && left >= 0 && top >= 0
                        && left + label.getWidth() <= row.getWidth() && top + label.getHeight() <= row.getHeight());
        return left;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tapOnALocationOpensItAndHighlightsIt() {
        NorveTroBrowserWithDrawer a = launch();
        DrawerController drawer = a.drawerController;
        // Go Premium and Chats (their own layout) are rows too
        for (Uri uri : new Uri[]{Uri.parse("go_premium://"), FileEntry.chatsUri}) {
            View row = row(a, uri);
            assertTrue(uri + " " + row.getHeight() + " px", row.getHeight() <= 80 * row.getResources().getDisplayMetrics().density);
            nameInside(row);
        }

        View row = tap(a, LibraryType.image.uri);
        // a row: the icon beside the name, not its views stacked one under the other
        assertTrue(row.getHeight() + " px", row.getHeight() > 0 && row.getHeight() < 100 * row.getResources().getDisplayMetrics().density);
        View icon = row.findViewById(R.id.list_item_icon);
        assertTrue(icon.getRight() <= nameInside(row));

        // the images library of the storage
        Uri shown = ((BasicDirFragment) a.getCurrentFragment()).getUri();
        assertEquals(LibraryType.image.uri.getScheme(), shown.getScheme());
        assertEquals(LibraryType.image.uri.getAuthority(), shown.getAuthority());
        assertTrue(!drawer.drawerLayout.isDrawerOpen(Gravity.START));
        int selected = 0;
        for (FileEntry e : drawer.adapter.entries)
            if (drawer.adapter.selection.isSelected(e)) {
                selected++;
                assertEquals(LibraryType.image.uri, e.getUri());
            }
        assertEquals(1, selected);
    }
}
