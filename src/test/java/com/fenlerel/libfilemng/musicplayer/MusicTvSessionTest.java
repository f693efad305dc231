package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;
import app.media.session.MediaSessionController;

/**
 * The TV media session (media job "TV media session"): on a television, playing starts the
 * framework media session in a playing state; the remote's pause and next keys, as the session
 * receives them, pause the music service and skip to the next song.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTvSessionTest {

    @After
    public void tearDown() {
        MediaSessionController.InstanceHolder.INSTANCE.stopSession();
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void playingOnATvPublishesTheSessionWhoseControlsDriveThePlayer() throws Exception {
        Context context = BaseApplication.get();
        MusicNotificationReceiverTest.playlistOf("first.mp3", "second.mp3");
        // A television on a network (a TV plays even local songs through the app's local media server).
        ConnectServerRule.online(context);
        shadowOf(context.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(MediaSessionController.isSupported());

        new MusicNotificationReceiver().onReceive(context, new Intent(MusicNotificationReceiver.ACTION_PLAY_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying);

        MediaSessionController tv = MediaSessionController.InstanceHolder.INSTANCE;
        assertNotNull(tv.mediaSession);
        assertTrue(tv.mediaSession.isActive());
        assertEquals(PlaybackState.STATE_PLAYING, tv.stateBuilder.build().getState());

        remote(tv.mediaSession, "onPause");
        assertFalse(MusicService.isPlaying);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(PlaybackState.STATE_PAUSED, tv.stateBuilder.build().getState());

        remote(tv.mediaSession, "onNext");
        assertEquals(1, MusicService.currentIndex);
        assertTrue(MusicService.isPlaying);
        assertEquals(PlaybackState.STATE_PLAYING, tv.stateBuilder.build().getState());
    }

    /**
     * A key of the TV's remote as the system hands it to the session (Robolectric has no session
     * service, so the session's own binder stub is called as the service would call it).
     */
    private static void remote(MediaSession session, String command) throws Exception {
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        Method m = stub.getClass().getMethod(command, String.class, int.class, int.class);
        m.invoke(stub, "com.android.systemui", 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
