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
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import com.fenlerel.filemano.R;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import app.backup.UriOps;
import app.navdrawer.NavDrawerHostTest;
import app.videoplayer.controls.VideoPlayerControls;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/**
 * The video player (media jobs "video player", "playback controls", "folder playlist", "resume
 * position", "gestures and onboarding", "unsupported video"): a local video opens VideoPlayerActivity
 * with its player and controls; its buttons pause, resume and step through the folder's videos; the
 * position is kept on leaving; the gestures are explained once, a swipe sets the volume and
 * unplugging headphones pauses; a video the device cannot play offers conversion or another app.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private File clip;
    private ActivityController<VideoPlayerActivity> controller;

    @After
    public void tearDown() {
        PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).edit().clear().commit();
        LicenseManager.instance = null;
    }

    private VideoPlayerActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).setData(Uri.fromFile(clip()));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Movies/ on the storage with clip.mp4, other.mp4 and notes.txt; clip.mp4. */
    private File clip() throws Exception {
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
        return clip = new File(dir, "clip.mp4");
    }

    /** The launcher, its trial offer closed, its drawer's Internal storage tapped, then the folder and the file in it. */
    public static NorveTroBrowserWithDrawer tapInInternalStorage(String folder, String file) throws Exception {
        NorveTroBrowserWithDrawer a = NavDrawerHostTest.launch();
        assertTrue("no trial offer", ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick());   // the first start's
        NavDrawerHostTest.tap(a, Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendQueryParameter("clearBackStack", "").build());
        FileListTapTest.tap(a, folder);
        FileListTapTest.tap(a, file);
        return a;
    }

    /** Each of the views is on the screen and none overlaps another. */
    public static void apart(View... views) {
        DirectoryChooserFragmentTest.onScreen(views);
        Rect[] r = new Rect[views.length];
        for (int i = 0; i < views.length; i++) {
            views[i].getGlobalVisibleRect(r[i] = new Rect());
            for (int j = 0; j < i; j++)
                assertFalse(views[i] + " over " + views[j], Rect.intersects(r[i], r[j]));
        }
    }

    /** The host's media player prepares the clip as a one-minute video and hands it to the player. */
    private MediaPlayer prepare(VideoPlayer player) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer host = new MediaPlayer();
        host.setDataSource(clip.getPath());
        host.prepare();
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(host);
        return host;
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
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVideoTappedInInternalStorageShowsItsBarsLaidOutAndReadable() throws Exception {
        clip();
        NorveTroBrowserWithDrawer launcher = tapInInternalStorage("Movies", "clip.mp4");
        Intent player = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the tap opened nothing", player);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().visible();
        VideoPlayerFragment fragment = controller.get().videoFragment;
        for (int i = 0; i < 200 && fragment.videoPlayer.playlist.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        prepare(fragment.videoPlayer);   // the video loads: its duration shows
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayerControls c = fragment.controls;
        assertEquals("clip.mp4", c.titleView.getText().toString());
        apart(c.titleView, c.rotateLockButton, c.shareButton, c.loopButton, c.currentTimeView, c.seekBar, c.durationView,
                c.prevButton, c.rewindButton, c.playPauseButton, c.forwardButton, c.nextButton);
        assertTrue("title unreadable on black", Color.luminance(c.titleView.getCurrentTextColor()) > 0.5f
                && Color.alpha(c.titleView.getCurrentTextColor()) == 255);
        // the dim comes and goes with the controls
        assertEquals(View.VISIBLE, c.fadeOverlay.getVisibility());
        controller.get().findViewById(R.id.video_activity_container).performClick();
        assertEquals(View.GONE, c.fadeOverlay.getVisibility());
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void theButtonsPauseResumeAndStepThroughTheFoldersVideos() throws Exception {
        VideoPlayerActivity activity = open();
        VideoPlayerFragment fragment = activity.videoFragment;
        VideoPlayer player = fragment.videoPlayer;
        for (int i = 0; i < 200 && player.playlist.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, player.playlist.size());
        Uri other = Uri.fromFile(new File(clip.getParentFile(), "other.mp4"));
        prepare(player);

        fragment.controls.playPauseButton.performClick();
        boolean playing = player.videoView.isPlaying();
        fragment.controls.playPauseButton.performClick();
        assertEquals(!playing, player.videoView.isPlaying());

        fragment.controls.nextButton.performClick();
        assertEquals(1, player.currentIndex);
        assertEquals(other.toString(), shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());
        // The end of the folder without a loop: a toast, and the video stays.
        fragment.controls.nextButton.performClick();
        assertEquals(1, player.currentIndex);
        assertEquals(activity.getString(R.string.no_next_video), ShadowToast.getTextOfLatestToast());

        fragment.controls.prevButton.performClick();
        assertEquals(0, player.currentIndex);
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(player.videoView).getVideoURIString());
        fragment.controls.prevButton.performClick();
        assertEquals(0, player.currentIndex);
        assertEquals(activity.getString(R.string.no_previous_video), ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void anUnsupportedVideoOffersConversionOrAnotherApp() throws Exception {
        VideoPlayerActivity activity = open();
        assertFalse(LicenseManager.getInstance().isPremium()); // the offer is the build's, for free users too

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

    @Test
    public void aDeniedStorageAccessClosesThePlayerWithoutPlaying() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).setData(Uri.fromFile(clip()));
        for (Application a : new Application[]{RuntimeEnvironment.getApplication(), BaseApplication.get()})
            shadowOf(a).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the system's question, answered with Deny
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse("the video was shown", activity.videoFragment.isAdded());
    }

    @Test
    public void leavingKeepsThePositionAndReopeningResumesThere() throws Exception {
        VideoPlayerActivity activity = open();
        VideoPlayer player = activity.videoFragment.videoPlayer;
        assertTrue("plays from the start", player.isPlaying());
        assertEquals(0, player.videoView.getCurrentPosition());

        // The host prepares the one-minute clip and the user moves to 0:42.
        MediaPlayer host = prepare(player);
        host.start();
        host.seekTo(42000);
        shadowOf(Looper.getMainLooper()).idle();

        // Leaving the player stores the position; the next opening of the clip resumes there.
        int left = host.getCurrentPosition();
        assertTrue("at " + left, left >= 42000 && left < 43000);
        controller.pause().stop();
        VideoPlayer again = open().videoFragment.videoPlayer;
        assertEquals(Uri.fromFile(clip), again.currentUri);
        assertEquals(left, again.videoView.getCurrentPosition());
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void gesturesExplainedOnceSwipeSetsTheVolumeAndUnpluggingPauses() throws Exception {
        // the player works the volume of the app's first application object
        AudioManager audio = (AudioManager) BaseApplication.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        VideoPlayerActivity activity = open();
        VideoPlayer player = activity.videoFragment.videoPlayer;

        // the first opening explains the gestures; back closes the explanation for good, not the player
        assertTrue(player.shouldShowOnboarding());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, player.onboardingOverlay.getVisibility());
        assertTrue(activity.getSharedPreferences("player_preference", 0).getBoolean("onboarding_shown", false));

        // an upward swipe on the right half raises the volume and shows its bar
        View video = activity.findViewById(R.id.video_activity_container);
        float x = activity.getResources().getDisplayMetrics().widthPixels * 0.75f;
        float y = activity.getResources().getDisplayMetrics().heightPixels * 0.7f;
        long down = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++)
            video.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        assertEquals(View.VISIBLE, player.volumeOverlay.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y - 360, 0));
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue("volume " + volume, volume > 3);

        // headphones unplugged while playing: the video pauses and the controls show
        MediaPlayer host = prepare(player);
        assertTrue(player.isPlaying());
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertTrue(activity.videoFragment.controls.controlsVisible);
        ShadowMediaPlayer.resetStaticState();
    }
}
