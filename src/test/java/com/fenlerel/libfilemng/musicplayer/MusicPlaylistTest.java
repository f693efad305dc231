/*
 * Tests M3U loading and queue handling on MusicService's static playlist, using small local files
 * in a cache folder that the shadow MediaPlayer treats as one-minute tracks.
 * MusicPlayerLogic.loadPlaylist turns playlist lines into Songs and records a PendingPlaybackState
 * in MusicService.currentSession. restorePlaylist or setPlaylist then fills the queue,
 * currentIndex picks the starting song, and playSongAt starts it. The tests then drive the service
 * through playNext, MusicQueue.enqueueTracks, song completion and handlePlaybackError, idling the
 * main looper after each step so posted work runs before the assertions.
 */
package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fenlerel.libfilemng.entry.FileListEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.music.controls.MusicQueue;
import app.music.controls.PendingPlaybackState;

/**
 * Playing an M3U playlist (MusicPlayerLogic.loadPlaylist, then MusicService) and the play queue
 * (MusicQueue.enqueueTracks: "play next") on Robolectric's MediaPlayer with local files.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistTest {
    private Context context;
    /**
     * Root folder for the test songs. setUp also creates its sub folder so a relative line like
     * sub/b.mp3 can resolve.
     */
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every source reports exactly 60000 ms, and the completion test relies on this with its
        // 61-second idle.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        dir = new File(context.getCacheDir(), "music");
        // mkdirs on sub also creates dir itself.
        new File(dir, "sub").mkdirs();
    }

    @After
    public void tearDown() {
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Returns the file it wrote so one call can both create a file and pass it on.
     */
    private File write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /**
     * File names in queue order, so list assertions compare plain strings rather than Song
     * objects.
     */
    private static List<String> names(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs)
            out.add(s.getFileName());
        return out;
    }

    private static void idle() {
        // Runs posted main-looper work without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void m3uResolvesEachKindOfLineAndPlaysInOrder() throws Exception {
        File a = write(new File(dir, "a.mp3"), "x");
        write(new File(dir, "sub/b.mp3"), "x");
        write(new File(dir, "c.mp3"), "x");
        File other = new File(context.getFilesDir(), "elsewhere");
        other.mkdirs();
        File d = write(new File(other, "d.mp3"), "x");
        // In order, the lines are: header, blank line, name padded with spaces, comment, relative
        // subpath, a Windows-style path whose file name matches c.mp3 here, a nested playlist, a
        // missing file, and an absolute path outside the folder.
        File m3u = write(new File(dir, "list.m3u"), "#EXTM3U\n\n  a.mp3 \n#comment\nsub/b.mp3\n"
                + "C:\\Music\\c.mp3\nnested.m3u\nmissing.mp3\n" + d.getAbsolutePath() + "\n");

        // The four expected names show what is dropped: blank lines, # lines, the nested playlist
        // and the missing file. The padded name is trimmed, and line order is kept.
        List<Song> songs = MusicPlayerLogic.loadPlaylist(null, new FileListEntry(m3u), false);
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3", "d.mp3"), names(songs));
        PendingPlaybackState session = MusicService.currentSession;
        // Local lines: a, sub/b, C:\..., missing, /abs; found: a, b, c by name/relative path, d by its absolute path.
        assertEquals(5, session.count);
        assertEquals(4, session.retries);

        // A playlist with no playable line gives nothing and keeps the session in place.
        File empty = write(new File(dir, "empty.m3u"), "#EXTM3U\nnested.m3u\nmissing.mp3\n");
        // The empty result is null, not an empty list.
        assertNull(MusicPlayerLogic.loadPlaylist(null, new FileListEntry(empty), false));
        assertSame(session, MusicService.currentSession);

        // The playlist path of playEntry: replace the queue, start at its first song.
        MusicService.restorePlaylist(songs, null);
        MusicService.currentIndex = 0;
        // playSongAt(null, -1) plays the song at the currentIndex set just before it.
        MusicService.playSongAt(null, -1);
        idle();
        assertTrue(MusicService.isPlaying);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        // Songs play through the app's own content URI, which maps back to the local file.
        assertEquals(Uri.fromFile(a), UriOps.getFileUriForContent(MusicService.currentUri));

        // Moving from index 0 gives index 1, sub/b.mp3, which confirms the loaded order is the
        // play order.
        MusicService.playNext();
        idle();
        assertEquals(1, MusicService.currentIndex);
        assertEquals("b.mp3", MusicService.getCurrentSong().getFileName());
        assertTrue(MusicService.isPlaying);
    }

    @Test
    public void queuedTracksGoRightAfterTheCurrentSongAndPlayNext() throws Exception {
        List<FileEntry> folder = new ArrayList<>();
        for (String n : new String[]{"1.mp3", "2.mp3", "3.mp3"})
            folder.add(new FileListEntry(write(new File(dir, n), "x")));
        MusicService.setPlaylist(folder);
        // Playing index 1 (2.mp3) means the queued tracks must land at indexes 2 and 3, which
        // pushes 3.mp3 to index 4.
        MusicService.currentIndex = 1;
        MusicService.playSongAt(null, -1);
        idle();
        assertTrue(MusicService.isPlaying);

        List<FileEntry> added = new ArrayList<>();
        added.add(new FileListEntry(write(new File(dir, "q1.mp3"), "x")));
        added.add(new FileListEntry(write(new File(dir, "q2.mp3"), "x")));
        MusicQueue.enqueueTracks(added, null, false);
        assertEquals(Arrays.asList("1.mp3", "2.mp3", "q1.mp3", "q2.mp3", "3.mp3"), names(MusicService.playlist.songs));

        // The next song is the first queued track, not 3.mp3.
        MusicService.playNext();
        idle();
        assertEquals("q1.mp3", MusicService.getCurrentSong().getFileName());
        assertTrue(MusicService.isPlaying);
    }

    @Test
    public void aFinishedSongMovesOnAndTheLastOneStopsWithoutLoop() throws Exception {
        List<FileEntry> folder = new ArrayList<>();
        for (String n : new String[]{"1.mp3", "2.mp3"})
            folder.add(new FileListEntry(write(new File(dir, n), "x")));
        // Loop is set explicitly because it is a static setting that another test may have
        // changed.
        MusicService.setLoopState(MusicService.StateMusicPlayer.INITIAL);
        MusicService.setPlaylist(folder);
        MusicService.currentIndex = 0;
        MusicService.playSongAt(null, -1);
        idle();
        assertTrue(MusicService.isPlaying);

        // 61 seconds on the looper clock runs past the 60-second track, so its completion advances
        // to 2.mp3.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(1, MusicService.currentIndex);
        assertTrue(MusicService.isPlaying);
        assertEquals("2.mp3", MusicService.getCurrentSong().getFileName());

        // The last song's completion with loop INITIAL leaves currentIndex at -1, stops playback
        // and sets playbackStopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(-1, MusicService.currentIndex);
        assertTrue(!MusicService.isPlaying);
        assertTrue(MusicService.playbackStopped);
    }

    @Test
    public void aSongThatFailsGoingForwardIsSkippedToTheNextOne() throws Exception {
        List<FileEntry> folder = new ArrayList<>();
        for (String n : new String[]{"1.mp3", "2.mp3", "3.mp3"})
            folder.add(new FileListEntry(write(new File(dir, n), "x")));
        MusicService.setPlaylist(folder);
        MusicService.currentIndex = 1;
        MusicService.playSongAt(null, -1);
        // The service is built and started here, so the error path below runs with a live service
        // instance.
        Robolectric.buildService(MusicService.class, new Intent()).create().startCommand(0, 1);
        idle();

        // The failing song, 2.mp3, is removed from the queue, and 3.mp3, which now sits at its
        // index, plays. So the skip goes forward.
        MusicService.handlePlaybackError(null);
        idle();
        assertEquals(Arrays.asList("1.mp3", "3.mp3"), names(MusicService.playlist.songs));
        assertEquals("3.mp3", MusicService.getCurrentSong().getFileName());
    }
}
