/*
 * Drives MusicNotificationReceiver.onReceive directly with bare action intents and checks the
 * static state MusicService keeps: isPlaying, currentIndex, the MediaPlayer position, the loop and
 * shuffle settings and the saved progress file. Each test starts from the two-song playlist that
 * playlistOf builds. Each send drains the main looper so work the service posts has finished
 * before the assertions run. These settings outlive a test because they are static, so tearDown
 * has to put them back. MusicMediaButtonsTest also uses playlistOf.
 */
package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core2.BaseApplication;

import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.accounts.files.FileEntry;

/**
 * The music notification's buttons (job 2) through MusicNotificationReceiver, on MusicService's
 * real MediaPlayer path with two local files: play, pause with the position kept, resume, next,
 * and the loop and shuffle buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicNotificationReceiverTest {
    private Context context;
    /**
     * One receiver is reused for every send, and onReceive is called directly, so no broadcast
     * registration is involved.
     */
    private final MusicNotificationReceiver receiver = new MusicNotificationReceiver();

    @Before
    public void setUp() throws Exception {
        // MusicService writes its progress under BaseApplication.get(), the first application of the run.
        context = BaseApplication.get();
        // Two songs, so next from index 0 lands on 1, and previous from 0 has no earlier song to
        // go to.
        playlistOf("first.mp3", "second.mp3");
    }

    /** Local songs (every data source a one-minute track that prepares at once) as the playlist, from the first. */
    public static void playlistOf(String... names) throws Exception {
        // A 60000 ms duration leaves room for the five-second idleFor calls below to move the
        // shadow player's position well inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<FileEntry> entries = new ArrayList<>();
        for (String name : names) {
            // The fixed names in the cache dir make a repeated call overwrite the same files
            // rather than add more.
            File f = new File(BaseApplication.get().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Three bytes are enough because the shadow player never decodes content; the
                // provider above supplies the duration.
                out.write(new byte[]{1, 2, 3});
            }
            entries.add(new FileListEntry(f));
        }
        MusicService.setPlaylist(entries);
        // The index is reset to 0 by hand so the first play starts at the first name, whatever
        // index an earlier test left.
        MusicService.currentIndex = 0;
    }

    @After
    public void tearDown() {
        // Playback is stopped first. Then loop goes back to INITIAL and shuffle goes off, since
        // these static settings would carry into the next test.
        MusicService.stopAndClear();
        MusicService.setLoopState(MusicService.StateMusicPlayer.INITIAL);
        // toggleShuffle flips the setting rather than setting it, so it is called only when
        // shuffle is on.
        if (MusicService.isShuffleOn())
            MusicService.toggleShuffle();
        ShadowMediaPlayer.resetStaticState();
    }

    private void send(String action) {
        receiver.onReceive(context, new Intent(action));
        // idle runs posted work without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playPauseKeepsPositionAndNextMovesOn() {
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        assertTrue(MusicService.isPlaying);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(0, MusicService.currentIndex);

        // Advancing the looper clock by five seconds also advances the shadow player's position,
        // which is why pausedAt must be at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        assertFalse(MusicService.isPlaying);
        int pausedAt = MusicService.mediaPlayer.getCurrentPosition();
        assertTrue("paused at " + pausedAt, pausedAt >= 5000);
        // pausePlayback saved the state for a later restart.
        assertTrue(new File(context.getFilesDir(), "musicProgressFCv4.srl").exists());

        // The third press resumes rather than restarts: the index is unchanged and the position
        // does not fall below pausedAt.
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        assertTrue(MusicService.isPlaying);
        assertEquals(0, MusicService.currentIndex);
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() >= pausedAt);

        send(MusicNotificationReceiver.ACTION_NEXT);
        assertTrue(MusicService.isPlaying);
        assertEquals(1, MusicService.currentIndex);
        assertEquals(MusicService.playlist.songs.get(1).getContentUri(), MusicService.currentUri);
        // A different song starts from the beginning.
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() < pausedAt);
    }

    @Test
    public void playAfterARestartResumesTheSavedSongAndPosition() {
        // Starting at index 1 lets the restored index be told apart from the default 0.
        MusicService.currentIndex = 1;
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);

        // A restart: an idle player and an empty queue; only the saved progress file is left.
        MusicService.resetPlayer();
        // An empty list with null empties the queue in memory, so the next play can get its two
        // songs, index 1 and position back only from the progress file the pause wrote.
        MusicService.restorePlaylist(new ArrayList<>(), null);

        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        assertTrue(MusicService.isPlaying);
        assertEquals(2, MusicService.playlist.songs.size());
        assertEquals(1, MusicService.currentIndex);
        assertEquals("second.mp3", MusicService.getCurrentSong().getFileName());
        int at = MusicService.mediaPlayer.getCurrentPosition();
        assertTrue("resumed at " + at, at >= 5000);
    }

    @Test
    public void previousFromTheFirstSongRestartsIt() {
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        // Previous at index 0 keeps index 0 and playback goes on, with no wrap to the last song.
        send(MusicNotificationReceiver.ACTION_PREVIOUS);
        assertEquals(0, MusicService.currentIndex);
        assertTrue(MusicService.isPlaying);
    }

    @Test
    public void loopButtonCyclesThroughTheThreeStates() {
        // Traced from INITIAL: ACTION_LOOP gives SECOND, ACTION_LOOP_ONE gives REPEAT, and
        // ACTION_NO_LOOP returns to INITIAL.
        send(MusicNotificationReceiver.ACTION_LOOP);
        assertEquals(MusicService.StateMusicPlayer.SECOND, MusicService.getLoopState());
        send(MusicNotificationReceiver.ACTION_LOOP_ONE);
        assertEquals(MusicService.StateMusicPlayer.REPEAT, MusicService.getLoopState());
        send(MusicNotificationReceiver.ACTION_NO_LOOP);
        assertEquals(MusicService.StateMusicPlayer.INITIAL, MusicService.getLoopState());
    }

    @Test
    public void shuffleButtonSetsTheStateItShows() {
        assertFalse(MusicService.isShuffleOn());
        // ACTION_NO_SHUFFLE sets shuffle on and ACTION_SHUFFLE sets it off. Each action carries
        // the state to set, not a toggle.
        send(MusicNotificationReceiver.ACTION_NO_SHUFFLE);
        assertTrue(MusicService.isShuffleOn());
        // A stale "turn on" press while already on changes nothing.
        send(MusicNotificationReceiver.ACTION_NO_SHUFFLE);
        assertTrue(MusicService.isShuffleOn());
        send(MusicNotificationReceiver.ACTION_SHUFFLE);
        assertFalse(MusicService.isShuffleOn());
    }

    @Test
    public void dismissStopsAndForgetsTheSavedState() {
        // Play and then pause writes the progress file, so the dismiss below has a saved state to
        // remove.
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        send(MusicNotificationReceiver.ACTION_PLAY_PAUSE);
        send(MusicNotificationReceiver.ACTION_NOTIFICATION_DISMISSED);
        assertFalse(MusicService.isPlaying);
        // Dismiss has to both stop playback and delete the file; otherwise a later play would
        // resume from it, as the restart test shows.
        assertFalse(new File(context.getFilesDir(), "musicProgressFCv4.srl").exists());
    }
}
