package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import app.core2.BaseApplication;

/**
 * Media buttons and audio focus (media job "media buttons, headset, audio focus") on MusicService's
 * own media session and focus listener, with two local songs: the headset button pauses and plays,
 * a double press and the next key skip; a call takes the focus and pauses, its end resumes; a
 * notification sound ducks the volume and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMediaButtonsTest {
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        Context context = BaseApplication.get();
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        MusicNotificationReceiverTest.playlistOf("first.mp3", "second.mp3", "third.mp3");
        Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void tearDown() {
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * A key press as the system hands it to the session's callback (Robolectric's media session
     * does not route media buttons, so the callback the service set is called as the system would).
     */
    private static void press(int keyCode) throws Exception {
        Field implField = MediaSessionCompat.class.getDeclaredField("mImpl");
        implField.setAccessible(true);
        Object impl = implField.get(MusicService.mediaSession);
        Method getCallback = impl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) getCallback.invoke(impl);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void headsetButtonPlaysPausesAndSkips() throws Exception {
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(MusicService.isPlaying);
        assertEquals(0, MusicService.currentIndex);
        later();
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(MusicService.isPlaying);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        later();

        // two presses within half a second: the first plays, the second skips
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(MusicService.isPlaying);
        assertEquals(1, MusicService.currentIndex);
        later();

        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2, MusicService.currentIndex);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(1, MusicService.currentIndex);
        assertTrue(MusicService.isPlaying);
    }

    @Test
    public void lostFocusPausesAndRegainedFocusResumes() throws Exception {
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(MusicService.isPlaying);
        later();

        // playback took the audio focus with the service's listener
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertSame(MusicService.audioFocusListener, focus);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicService.isPlaying);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        int pausedAt = MusicService.mediaPlayer.getCurrentPosition();

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(0, MusicService.currentIndex);
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() >= pausedAt);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue("ducking keeps playing", MusicService.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
