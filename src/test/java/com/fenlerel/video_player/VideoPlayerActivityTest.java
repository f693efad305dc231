package com.fenlerel.video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import com.fenlerel.filemano.R;

import app.backup.UriOps;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/**
 * The video player (media job "video player"): a local video opens VideoPlayerActivity with its
 * player and controls; a video the device cannot play offers conversion or another app.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private File clip;

    @After
    public void tearDown() {
        PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).edit().clear().commit();
        LicenseManager.instance = null;
    }

    private VideoPlayerActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file manager with storage access, a user past the EULA who chose the free version.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        for (Application a : new Application[]{app, BaseApplication.get()})
            shadowOf(a).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        EulaUtils.setEulaShown(true);
        EulaUtils.accept();
        FileHelpers.setChosenFreemium(true);

        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        for (String n : new String[]{"clip.mp4", "other.mp4", "notes.txt"})
            try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
                out.write(new byte[]{1, 2, 3});
            }
        clip = new File(dir, "clip.mp4");
        Intent intent = new Intent(app, VideoPlayerActivity.class).setData(Uri.fromFile(clip));
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aLocalVideoOpensInThePlayerWithItsControls() throws Exception {
        VideoPlayerActivity activity = open();
        assertFalse("finished", activity.isFinishing());
        VideoPlayerFragment fragment = activity.videoFragment;
        assertTrue(fragment.isAdded());
        assertEquals(Uri.fromFile(clip), fragment.videoPlayer.currentUri);
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(fragment.videoPlayer.videoView).getVideoURIString());

        // The folder's videos form the playlist; with more than one the controls come up.
        for (int i = 0; i < 200 && fragment.videoPlayer.playlist.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, fragment.videoPlayer.playlist.size());
        assertEquals(0, fragment.videoPlayer.currentIndex);
        assertTrue(fragment.controls.controlsVisible);
        assertEquals(View.VISIBLE, fragment.controls.buttonsLayout.getVisibility());

        // A tap on the video hides them, another shows them again.
        View video = activity.findViewById(R.id.video_activity_container);
        video.performClick();
        assertFalse(fragment.controls.controlsVisible);
        video.performClick();
        assertTrue(fragment.controls.controlsVisible);
    }

    @Test
    public void anUnsupportedVideoOffersConversionOrAnotherApp() throws Exception {
        VideoPlayerActivity activity = open();
        // The conversion offer is for premium users; this test grants a trial itself.
        LicenseManager.getInstance().setTrialLicense(7);

        shadowOf(activity.videoFragment.videoPlayer.videoView).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("conversion dialog", dialog);
        assertTrue(dialog.isShowing());

        // "Cancel" opens the video with another app and closes the player.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(clip), UriOps.getFileUriForContent(view.getData()));
        assertTrue(activity.isFinishing());
    }
}
