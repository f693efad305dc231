/*
 * Drives the file browser activity under Robolectric and reads its BreadCrumbs bar through its
 * crumb container. Each test sets up storage and folders, opens folders the way a user would, and
 * idles the main looper after each step so posted navigation and bar updates have run. It then
 * checks the crumbs' text and order, and where a crumb's tap leads. crumb() and names() find only
 * text crumbs, so icon crumbs are skipped.
 */
package com.fenlerel.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.FileBrowserActivity;
import app.navdrawer.NavDrawerHostTest;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** The browser's path bar: it names the opened folders, and a tap on a parent's crumb goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class BreadCrumbsTest {

    /**
     * Returns the first text crumb whose text equals the name, or null if there is none. Non-text
     * children such as icons are passed over.
     */
    static TextView crumb(BreadCrumbs bar, String name) {
        for (int i = 0; i < bar.crumbsContainer.getChildCount(); i++) {
            View v = bar.crumbsContainer.getChildAt(i);
            if (v instanceof TextView && name.contentEquals(((TextView) v).getText()))
                return (TextView) v;
        }
        return null;
    }

    @Test
    public void crumbsNameThePathAndATapGoesBack() {
        // Marks the license agreement as accepted and shown, and picks the freemium choice, before
        // the browser activity starts.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        StorageTestSupport.grantStorage();
        StorageTestSupport.mountPrimaryVolume();
        // A fresh folder named Docs, with a Letters folder made inside it.
        File parent = StorageTestSupport.freshFile("Docs");
        File child = new File(parent, "Letters");
        assertTrue(child.mkdirs());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(parent));
        // The intent is aimed at the browser activity itself, so it opens the Docs folder
        // directly.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NorveTroBrowserWithDrawer.class));
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, intent).setup().visible().get();
        // Idling runs the work the activity posted during setup before the next folder is opened.
        shadowOf(Looper.getMainLooper()).idle();
        host.openUri(Uri.fromFile(child), null, null); // as a tap on the folder does
        shadowOf(Looper.getMainLooper()).idle();

        BreadCrumbs bar = host.breadCrumbs;
        assertNotNull(crumb(bar, parent.getName()));
        TextView last = crumb(bar, "Letters");
        assertNotNull(last);
        // The crumb for the opened folder, Letters, is the bar's last child.
        assertEquals(bar.crumbsContainer.getChildCount() - 1, bar.crumbsContainer.indexOfChild(last));

        // performClick returns true only if the crumb has a click listener. After idling, the
        // current fragment must show the parent folder again.
        assertTrue(crumb(bar, parent.getName()).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(parent), ((BasicDirFragment) host.getCurrentFragment()).getUri());
    }

    /** The names of the text crumbs in the bar, in order. */
    static List<String> names(BreadCrumbs bar) {
        // Only text crumbs are collected, so icon crumbs such as the storage root are left out.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.crumbsContainer.getChildCount(); i++)
            if (bar.crumbsContainer.getChildAt(i) instanceof TextView)
                names.add(((TextView) bar.crumbsContainer.getChildAt(i)).getText().toString());
        return names;
    }

    /**
     * Internal storage › Upload › Deep, then a tap on Upload's crumb keeps Deep as a crumb to go forward; then the drawer's
     * Internal storage and its Documents folder: the crumbs name Documents, not the trail left behind.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void crumbsDropATrailLeftBehind() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Upload/Deep").mkdirs() && new File(root, "Documents").mkdirs());
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        // The clearBackStack parameter goes on the drawer's storage entry, so tapping it starts a
        // new trail.
        Uri internal = Uri.fromFile(root).buildUpon().appendQueryParameter("clearBackStack", "").build();
        NavDrawerHostTest.tap(a, internal);
        FileListTapTest.tap(a, "Upload");
        FileListTapTest.tap(a, "Deep");
        assertTrue(crumb(a.breadCrumbs, "Upload").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // After going back to Upload, Deep stays in the bar as a crumb to go forward.
        assertEquals(Arrays.asList("Upload", "Deep"), names(a.breadCrumbs)); // Internal storage is an icon

        // The drawer tap goes back to the storage root with the back stack cleared, so opening
        // Documents leaves only its own crumb.
        NavDrawerHostTest.tap(a, internal);
        FileListTapTest.tap(a, "Documents");
        assertEquals(Arrays.asList("Documents"), names(a.breadCrumbs));
        // The remaining crumb must actually be on screen, not just present in the container.
        DirectoryChooserFragmentTest.onScreen(crumb(a.breadCrumbs, "Documents"));
    }
}
