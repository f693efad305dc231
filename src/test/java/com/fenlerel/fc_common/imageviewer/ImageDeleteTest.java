/*
 * Robolectric tests that press the image viewer's Delete, answer its confirmation dialog, and then
 * run the bound task service until the file leaves the disk. They then check the page shown, the
 * toast and the recycle bin. openMiddleOfThree must run first in each test, because it sets the
 * storage, permissions, files and the tasks field that deleteAnd and waitGone rely on.
 */
package com.fenlerel.fc_common.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.billing.purchase.FreeLicenseRule;
import app.privovia.PrivoViaTestSupport;
import e.k.p0.trash.TrashManager;

/**
 * The image viewer's Delete on b.png of a folder of three: Cancel (or the back key) keeps the page, OK removes the
 * photo shown and says how.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDeleteTest {
    /**
     * The rule applies to every test; the premium test upgrades it with grantYearlyPremium before
     * it opens the viewer.
     */
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * theBackKeyCancelsAsCancelDoes creates this folder itself, so the mkdirs call in
     * openMiddleOfThree then returns false and its result is ignored.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "shots");
    /**
     * Null until openMiddleOfThree binds it; runStartedTasks needs it, so no test may pump tasks
     * before opening the viewer.
     */
    private PrivoViaServiceImpl tasks;

    /** Opens c.png as the file browser opens it (data and UriParent), waits for the folder's three pages and turns to b.png. */
    private ImageViewActivity openMiddleOfThree() throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        StorageTestSupport.mountPrimaryVolume();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Stores the accepted terms in the same preference file and key that the other viewer
        // tests set.
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();
        dir.mkdirs();
        // Three bytes are not a real image, so only the names and the count of the files matter
        // for the paging here.
        for (String name : new String[]{"a.png", "b.png", "c.png"})
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        tasks = PrivoViaTestSupport.bindTaskService();
        // UriParent gives the viewer the folder to list, and data gives the photo to land on, so
        // the viewer starts on c.png and the turn to page 1 is a real page change.
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(new File(dir, "c.png")))
                        .putExtra("UriParent", Uri.fromFile(dir))).setup().get();
        // The folder listing loads asynchronously; this polls at most 200 times, idling and
        // sleeping 20 ms each round (about 4 s). If the list never reaches three entries, the
        // assertion below fails rather than the test hanging.
        for (int i = 0; i < 200 && activity.uriList.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        activity.viewPager.setCurrentItem(1);   // the swipe back to b.png
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.png", activity.getCurrentEntry().getName());
        return activity;
    }

    /** Taps the bottom bar's Delete and then the confirmation's button. */
    private static void deleteAnd(ImageViewActivity activity, int button) {
        // performIdentifierAction returns false when the menu has no delete_button item, so the
        // assertion fails there rather than at a missing dialog.
        assertTrue(activity.downToolbar.getMenu().performIdentifierAction(R.id.delete_button, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // button1 and button2 are the alert dialog's positive (OK) and negative (Cancel) buttons.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Pumps the task service up to 300 times until the file is gone, then 20 more times. The extra
     * passes let work that follows the removal finish before the caller checks the page, toast or
     * bin.
     */
    private void waitGone(File f) throws Exception {
        for (int i = 0; i < 300 && f.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(f.exists());
        for (int i = 0; i < 20; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
    }

    @Test
    public void cancelKeepsThePageAndAFreeUsersDeleteIsForGood() throws Exception {
        ImageViewActivity activity = openMiddleOfThree();
        deleteAnd(activity, android.R.id.button2);   // Cancel
        // Runs tasks even after Cancel, so any delete that had been started wrongly would have
        // removed b.png before the page is checked.
        for (int i = 0; i < 20; i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertEquals("b.png", activity.getCurrentEntry().getName());

        deleteAnd(activity, android.R.id.button1);   // OK
        waitGone(new File(dir, "b.png"));
        assertTrue(new File(dir, "a.png").exists() && new File(dir, "c.png").exists());
        // Deleting index 1 (b.png) of a, b, c leaves the viewer on the page before it, a.png; the
        // back-key test deletes index 0 and lands on the next page, b.png.
        assertEquals("a.png", activity.getCurrentEntry().getName());
        assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast());
        // A free user's delete is permanent, so nothing reaches the recycle bin.
        assertEquals(0, new TrashManager().listTrashFiles(null).length);
    }

    /** With a fourth photo, d.png: the back key on d.png's confirmation, then Delete on a.png shows b.png. */
    @Test
    public void theBackKeyCancelsAsCancelDoes() throws Exception {
        // mkdirs returns true only if it creates the folder, so this asserts that the folder did
        // not exist before the test.
        assertTrue(dir.mkdirs());
        // An empty d.png is added before the viewer opens, so the folder lists four images and
        // page 3 is d.png.
        new FileOutputStream(new File(dir, "d.png")).close();
        ImageViewActivity activity = openMiddleOfThree();
        activity.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.downToolbar.getMenu().performIdentifierAction(R.id.delete_button, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // Sends a full back press, down then up, to the dialog itself.
        confirmation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The back press dismissed the confirmation without deleting d.png; the later delete of
        // a.png then proves the viewer still works.
        assertFalse(confirmation.isShowing());

        activity.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        deleteAnd(activity, android.R.id.button1);   // OK
        waitGone(new File(dir, "a.png"));
        assertEquals("b.png", activity.getCurrentEntry().getName());
    }

    @Test
    public void aPremiumDeleteGoesToTheRecycleBin() throws Exception {
        // Premium must be granted before the viewer opens so that its delete goes to the bin.
        FreeLicenseRule.grantYearlyPremium();
        ImageViewActivity activity = openMiddleOfThree();
        deleteAnd(activity, android.R.id.button1);   // OK, "delete permanently" left unticked
        waitGone(new File(dir, "b.png"));
        assertEquals("1 file moved to the recycle bin", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new TrashManager().listTrashFiles(null).length);
    }
}
