package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.files.FileEntry;
import app.eula.EulaUtils;

/** Side drawer content (job 18): the launcher's drawer, opaque over the home screen, lists its locations, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void drawerListsLocationsAndATapOnDownloadsOpensThatFolder() {
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dl.mkdirs();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(a.drawerHost), a.drawerHost instanceof NavigationDrawer);
        List<FileEntry> entries = a.drawerController.adapter.entries;
        List<String> names = new ArrayList<>();
        int downloads = -1;
        for (int i = 0; i < entries.size(); i++) {
            names.add(entries.get(i).getName());
            if (entries.get(i).getUri().toString().startsWith(Uri.fromFile(dl).toString()))
                downloads = i;
        }
        assertTrue(String.valueOf(names), names.containsAll(Arrays.asList(a.getString(R.string.settings),
                a.getString(R.string.nav_drawer_help_and_feedback))));
        assertTrue(String.valueOf(names), downloads >= 0);

        View drawer = a.findViewById(R.id.design_navigation_view);
        assertNotNull("the drawer has a background", drawer.getBackground());
        assertEquals(PixelFormat.OPAQUE, drawer.getBackground().getOpacity());

        RecyclerView list = a.findViewById(R.id.navigation_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(downloads);
        assertNotNull("downloads row is bound", row);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(dl).getPath(), a.currentLocation.uri.getPath());
    }
}
