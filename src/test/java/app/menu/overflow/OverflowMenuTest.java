package app.menu.overflow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The toolbar of a folder: the actions that do not fit are offered by the overflow button, in a popup of their titles. */
@RunWith(RobolectricTestRunner.class)
public class OverflowMenuTest {
    @Test
    public void overflowButtonOffersTheHiddenActions() {
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("Docs");
        assertTrue(dir.mkdirs());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = shadowOf(host).getOptionsMenu();
        host.onPrepareOptionsMenu(menu);
        MenuItem overflow = menu.findItem(R.id.overflow);
        assertNotNull(overflow);
        assertTrue(overflow.isVisible());
        List<CharSequence> hidden = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (!menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null && menu.getItem(i).getTitle().length() > 0)
                hidden.add(menu.getItem(i).getTitle());
        assertTrue(overflow.getActionView().performClick());
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        List<CharSequence> offered = new ArrayList<>();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++)
            offered.add(((TextView) rows.getChildAt(i)).getText());
        assertTrue(String.valueOf(offered), !offered.isEmpty());
        assertTrue("offered " + offered + ", hidden " + hidden, hidden.containsAll(offered) || offered.containsAll(hidden));
    }
}
