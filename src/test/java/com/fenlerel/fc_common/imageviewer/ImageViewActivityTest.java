package com.fenlerel.fc_common.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragmentTest;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.billing.purchase.FreeLicenseRule;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.navdrawer.NavDrawerHostTest;
import app.privovia.PrivoViaTestSupport;

/**
 * The image viewer opening an image (media job "image viewer"): the activity lists the image's
 * folder, pages through its images only, and lands on the opened one; the page shows the photo
 * through the app's Glide set-up (media job "Glide set-up": module, ImageModel loader). Opened from the launcher, a
 * tap on the photo shows its bars on the screen: the close button, and Share, Properties and Delete beside the ⋮.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** BaseApplication keeps the first application it sees; each test's own one takes its place. */
    @After
    public void forgetTheApplication() {
        BaseApplication.instance = null;
    }

    @Test
    public void opensTheImageAmongTheImagesOfItsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file manager with all-files access; the photos lie on shared storage (the viewer refuses app-private data).
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The user accepted the EULA on first start.
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();

        File dir = new File(Environment.getExternalStorageDirectory(), "photos");
        dir.mkdirs();
        for (String n : new String[]{"a.png", "b.jpg", "c.txt"})
            try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
                out.write(new byte[]{1, 2, 3});
            }
        Uri opened = Uri.fromFile(new File(dir, "b.jpg"));
        Intent intent = new Intent(app, ImageViewActivity.class).setData(opened);

        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        ImageViewActivity activity = controller.get();
        for (int i = 0; i < 200 && (activity.viewPager.getAdapter() == null
                || activity.viewPager.getAdapter().getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("finished", activity.isFinishing());
        assertNotNull("loader", activity.directoryLoader);
        assertNotNull(activity.viewPager.getAdapter());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.uriList.size());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(opened.getLastPathSegment(), activity.uriList.get(1).getLastPathSegment());
        controller.pause().stop().destroy();
    }

    /** A photo in the app's private data is refused: the viewer finishes at once and closes without a crash. */
    @Test
    public void aRefusedPhotoClosesTheViewerWithoutACrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();
        Intent intent = new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(new File(app.getFilesDir(), "a.png")));
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** The viewer's file tasks are paused (their progress left to the notification) while it is paused, and resumed with it. */
    @Test
    public void theViewersTasksPauseWithItAndResumeWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = photoOnSharedStorage("paused.png");
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(photo))).setup();
        assertFalse(controller.get().privoViaManager.suspended);
        controller.pause();
        assertTrue(controller.get().privoViaManager.suspended);
        controller.resume();
        assertFalse(controller.get().privoViaManager.suspended);
        controller.pause().stop().destroy();
    }

    /** Opened with its actions bar hidden, the viewer keeps it hidden when the phone is turned (the activity recreated). */
    @Test
    public void theHiddenActionsBarStaysHiddenAfterATurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = photoOnSharedStorage("turned.png");
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(photo))
                        .putExtra("IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR", true)).setup();
        assertEquals(View.GONE, controller.get().downToolbar.getVisibility());
        controller.recreate();
        idle(5);
        assertEquals(View.GONE, controller.get().downToolbar.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePageShowsThePhotoThroughTheAppsGlideLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();
        File dir = new File(Environment.getExternalStorageDirectory(), "camera");
        dir.mkdirs();
        File photo = new File(dir, "sunset.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(photo))).setup();
        ImageFragment page = null;
        for (int i = 0; i < 300 && (page == null || page.photoView.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
                if (f instanceof ImageFragment)
                    page = (ImageFragment) f;
        }
        assertNotNull("the page", page);
        assertNotNull("the photo is shown", page.photoView.getDrawable());
        assertEquals(View.GONE, page.progressBar.getVisibility());
        assertEquals(View.GONE, page.noImageText.getVisibility());
        controller.pause().stop().destroy();
    }

    /** All-files access, the terms accepted, and a small photo of that name on shared storage. */
    private static File photoOnSharedStorage(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();
        File photo = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        return photo;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * From the launcher, Internal storage's folder camera with sunset.png: the photo's row tapped opens the viewer, and
     * a tap on the photo shows its bars over it.
     */
    private static ImageViewActivity tapThePhotosRowAndThePhoto(File photo) throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE); // all-files access
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        FileListTapTest.tap(a, photo.getParentFile().getName());
        FileListTapTest.tap(a, photo.getName());
        Intent viewer = null;
        for (int n = 0; n < 100 && viewer == null; n++) {
            idle(2);
            viewer = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        ImageFragment page = null;
        for (int i = 0; i < 300 && (page == null || page.photoView.getDrawable() == null); i++) {
            idle(2);
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof ImageFragment)
                    page = (ImageFragment) f;
        }
        tapOnTheScreen(page.photoView); // the single tap is told from a double one, then the bars slide in
        assertFalse(activity.uiHidden);
        return activity;
    }

    /** A finger's tap on the middle of the view, which the window hands to whatever lies on top there; then a second passes. */
    private static void tapOnTheScreen(View view) {
        MelveTorFragmentTest.tap(view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The button's window as drawn now; at takes where the button lies in it. */
    private static Bitmap drawnAround(View button, int[] at) {
        View window = button.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        button.getLocationInWindow(at);
        return drawn;
    }

    /** The button lies on the screen (its middle inside the window) and draws something light on the black screen. */
    private static void lightOnTheScreen(View button) {
        int[] at = new int[2];
        Bitmap drawn = drawnAround(button, at);
        int light = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(drawn.getWidth(), at[0] + button.getWidth()); x++)
            for (int y = Math.max(0, at[1]); y < Math.min(drawn.getHeight(), at[1] + button.getHeight()); y++) {
                int c = drawn.getPixel(x, y);
                light = Math.max(light, (Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
            }
        int middle = at[0] + button.getWidth() / 2;
        assertTrue(button + " at " + at[0] + "," + at[1] + ", lightest " + light, button.isShown() && middle > 0 && middle < drawn.getWidth()
                && at[1] >= 0 && at[1] + button.getHeight() <= drawn.getHeight() && light > 80);
    }

    /** The colour of the button's middle, where its icon lies; the icon covers its 24 dp square there in that colour. */
    private static int iconColour(View button) {
        int[] at = new int[2];
        Bitmap drawn = drawnAround(button, at);
        int colour = drawn.getPixel(at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
        int covered = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(drawn.getWidth(), at[0] + button.getWidth()); x++)
            for (int y = Math.max(0, at[1]); y < Math.min(drawn.getHeight(), at[1] + button.getHeight()); y++)
                if (drawn.getPixel(x, y) == colour)
                    covered++;
        int side = Math.round(24 * button.getResources().getDisplayMetrics().density);
        assertEquals(button + " draws its icon at its size", side * side, covered);
        return colour;
    }

    /** The photo's bars at 360x640 dp: the top one's close button, light on the black screen, closes the viewer. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCloseButtonShowsOnThePhotoAndCloses() throws Exception {
        ImageViewActivity activity = tapThePhotosRowAndThePhoto(new File(Environment.getExternalStorageDirectory(), "camera/sunset.png"));
        View close = null;
        for (int i = 0; i < activity.upToolbar.getChildCount(); i++)
            if (activity.upToolbar.getChildAt(i) instanceof ImageButton)
                close = activity.upToolbar.getChildAt(i);
        assertNotNull("no close button", close);
        lightOnTheScreen(close);
        tapOnTheScreen(close);
        assertTrue("the close button lies under another view", activity.isFinishing());
    }

    /**
     * The bottom bar at 360x640 dp shows Share, Properties and Delete as buttons, their icons each in its own colour,
     * and its ⋮ Set as wallpaper: Properties shows the photo's size, and Delete, confirmed, removes the photo from the disk.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBottomBarsButtonsShowAndWork() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "camera/sunset.png");
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        ImageViewActivity activity = tapThePhotosRowAndThePhoto(photo);
        ActionMenuView bar = (ActionMenuView) activity.downToolbar.getChildAt(0);
        Map<Integer, View> buttons = new HashMap<>();
        View more = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            lightOnTheScreen(button);
            if (((ActionMenuView.LayoutParams) button.getLayoutParams()).isOverflowButton)
                more = button;
            else
                buttons.put(button.getId(), button);
        }
        assertEquals(Set.of(R.id.share_button, R.id.info_button, R.id.delete_button), buttons.keySet());
        Set<Integer> colours = new HashSet<>();
        for (View button : buttons.values())
            colours.add(iconColour(button));
        assertEquals("Share, Properties and Delete look alike", 3, colours.size());

        tapOnTheScreen(more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView moreRows = (ListView) popup.getContentView();
        assertEquals(1, moreRows.getAdapter().getCount());
        assertEquals(activity.getString(R.string.image_menu_set_as_wallpaper), ((MenuItem) moreRows.getAdapter().getItem(0)).getTitle().toString());
        moreRows.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        moreRows.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());

        tapOnTheScreen(buttons.get(R.id.info_button));
        Dialog properties = ShadowDialog.getLatestDialog();
        assertTrue(properties.isShowing());
        assertEquals(FileUtils2.formatFileSize(photo.length()), ((TextView) properties.findViewById(R.id.properties_size)).getText().toString());
        properties.dismiss();
        idle(1);

        tapOnTheScreen(buttons.get(R.id.delete_button));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        for (int i = 0; i < 300 && photo.exists(); i++)
            PrivoViaTestSupport.runStartedTasks(tasks);
        assertFalse(photo.exists());
    }
}
