package com.fenlerel.fc_common.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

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
 * folder, pages through its images only, and lands on the opened one.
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
}
