package com.fenlerel.fc_common.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The image viewer opening an image (media job "image viewer"): the activity lists the image's
 * folder, pages through its images only, and lands on the opened one; the page shows the photo
 * through the app's Glide set-up (media job "Glide set-up": module, ImageModel loader).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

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
}
