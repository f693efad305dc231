package com.fenlerel.fc_common.imageviewer;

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

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.privovia.PrivoViaTestSupport;
import java.io.FileOutputStream;

/** The image viewer's Delete: the confirmation's Cancel keeps the photo, its OK removes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageDeleteTest {

    @Test
    public void deleteAsksThenRemovesThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.getSharedPreferences("com.fenlerel.office.EULAconfirmed", 0).edit().putBoolean("I_agree", true).commit();
        File dir = new File(Environment.getExternalStorageDirectory(), "shots");
        dir.mkdirs();
        File photo = new File(dir, "a.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        PrivoViaServiceImpl tasks = PrivoViaTestSupport.bindTaskService();
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setData(Uri.fromFile(photo))).setup().get();
        for (int i = 0; i < 200 && activity.getCurrentEntry() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(activity.downToolbar.getMenu().performIdentifierAction(R.id.delete_button, 0));   // the Delete of the bottom bar
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button2).performClick();   // Cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.exists());

        assertTrue(activity.downToolbar.getMenu().performIdentifierAction(R.id.delete_button, 0));   // the Delete of the bottom bar
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();   // OK
        for (int i = 0; i < 200 && photo.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; )
                tasks.onStartCommand(start, 0, 1);
            Thread.sleep(20);
        }
        assertFalse(photo.exists());
    }
}
