/*
 * Two tests of the toolbar's overflow. The first accepts the EULA in prefs, picks freemium, grants
 * storage, mounts a volume and opens the browser on a fresh Docs folder. It then prepares the
 * options menu, collects the titles of the invisible items, clicks the overflow's action view and
 * compares the popup's rows with those titles. The second builds an OverflowMenuView over a
 * one-item CachedMenu, gives it a listener that records items, adds a text view whose id is the
 * item's, and checks that clicking it delivers exactly that item.
 */
package app.menu.overflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.menu.CachedMenu;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The toolbar of a folder: the actions that do not fit are offered by the overflow button, in a popup of their titles;
 * an overflow row runs the action of its tapped item. */
@RunWith(RobolectricTestRunner.class)
public class OverflowMenuTest {
    @Test
    public void overflowButtonOffersTheHiddenActions() {
        // commit writes synchronously, so the acceptance is stored before the activity reads it.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        File dir = StorageTestSupport.freshFile("Docs");
        assertTrue(dir.mkdirs());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir));
        // The explicit component lets Robolectric build the browser activity with this intent.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        // visible() attaches the window, so the overflow's action view can be clicked and the
        // popup can show.
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = shadowOf(host).getOptionsMenu();
        // Called directly so item visibility reflects the state after setup.
        host.onPrepareOptionsMenu(menu);
        MenuItem overflow = menu.findItem(R.id.overflow);
        assertNotNull(overflow);
        assertTrue(overflow.isVisible());
        List<CharSequence> hidden = new ArrayList<>();
        // Only titled hidden items are collected, since the popup's rows are compared by their
        // text.
        for (int i = 0; i < menu.size(); i++)
            if (!menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null && menu.getItem(i).getTitle().length() > 0)
                hidden.add(menu.getItem(i).getTitle());
        assertTrue(overflow.getActionView().performClick());
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        List<CharSequence> offered = new ArrayList<>();
        // Each child of the popup's content is cast to TextView; a row of another type fails the
        // cast.
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++)
            offered.add(((TextView) rows.getChildAt(i)).getText());
        assertTrue(String.valueOf(offered), !offered.isEmpty());
        // Passes if the popup offers a subset of the hidden titles or all of them plus others; an
        // unrelated set fails.
        assertTrue("offered " + offered + ", hidden " + hidden, hidden.containsAll(offered) || offered.containsAll(hidden));
    }

    /** An overflow row of the menu's items (no screen hosts one yet): a tapped item runs its action. */
    @Test
    public void tappedItemOfAnOverflowRowRunsItsAction() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OverflowMenuView row = new OverflowMenuView(host);
        CachedMenu menu = new CachedMenu(host);
        // The item reuses R.id.overflow as its id; only its match with the view's id matters here.
        MenuItem copy = menu.addItemWithTitle(0, R.id.overflow, 0, "Copy");
        row.setMenu(menu);
        List<MenuItem> run = new ArrayList<>();
        row.setListener(new MenuActionListener() {
            @Override
            public void populateMenu(Menu menu, int position) {
            }

            @Override
            public void onMenuItemAction(MenuItem item, View view) {
                run.add(item);
            }
        });
        // the item's view as beginSelection makes it
        TextView view = new TextView(host);
        // The row itself is the click listener, and the view's id ties it to the menu item.
        view.setOnClickListener(row);
        view.setId(copy.getItemId());
        row.addView(view);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        assertTrue(view.performClick());
        // Exactly one action ran, and it got the Copy item.
        assertEquals(Collections.singletonList(copy), run);
    }
}
