package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
import app.billing.purchase.FreeLicenseRule;
import app.connect.api.ConnectServerRule;
import app.favorites.BookmarkManager;
import app.music.controls.MusicTrackTapTest;
import app.tags.TagManager;
import app.eula.EulaUtils;
import app.prinevan.FileHelpers;

/**
 * Opening music with the app (media jobs "play a file" and "premium prompt instead of playback"):
 * the MusicPlayerActivity alias starts the browser, which plays the file through its player
 * controller; when the remote config makes the player premium, a free user's playlist opens the
 * go-premium screen instead, and a premium user's plays; the player's queue button shows the play
 * queue (media job "play queue screen"); its bookmark button is for premium users (media job
 * "bookmark the current song").
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerIntentTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A user past the EULA who chose the free version.
        EulaUtils.setEulaShown(true);
        EulaUtils.accept();
        FileHelpers.setChosenFreemium(true);
    }

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @After
    public void tearDown() {
        TagManager.pushBoolean("musicPlayerIsPremium", null);
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Opens the file with the app, as another app's "open with" does. */
    private static NorveTroBrowserWithDrawer openWithTheApp(Context context, File file, String type) throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW)
                .setComponent(new ComponentName(context, "com.fenlerel.files.MusicPlayerActivity"))
                .setDataAndType(Uri.fromFile(file), type);
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, open).setup().get();
        // a playlist is read in the background
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return home;
    }

    @Test
    public void aSongOpenedWithTheAppPlaysInTheMiniPlayer() throws Exception {
        File song = write("morning.mp3", "x");
        NorveTroBrowserWithDrawer home = openWithTheApp(context, song, "audio/mpeg");

        assertTrue(MusicService.isPlaying);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("morning.mp3", MusicService.getCurrentSong().getFileName());
        assertEquals(Uri.fromFile(song), UriOps.getFileUriForContent(MusicService.currentUri));
        // the player's controller holds the song that plays
        assertEquals("morning.mp3", home.musicPlayerLogic.getPlayerController().currentSong.getFileName());
    }

    @Test
    public void whenThePlayerIsPremiumAFreeUserIsPromptedInsteadOfPlaying() throws Exception {
        // the remote config makes the music player a premium feature
        TagManager.putBoolean("musicPlayerIsPremium", true);
        write("noon.mp3", "x");
        File list = write("day.m3u", "#EXTM3U\nnoon.mp3\n");

        NorveTroBrowserWithDrawer home = openWithTheApp(context, list, "audio/x-mpegurl");
        assertFalse(MusicService.isPlaying);
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !"MUSIC_PLAYER".equals(next.getStringExtra("PurchasedFrom")))
            next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the go-premium screen opens", next);

        // a premium user plays the playlist
        FreeLicenseRule.grantYearlyPremium();
        openWithTheApp(context, list, "audio/x-mpegurl");
        assertTrue(MusicService.isPlaying);
        assertEquals("noon.mp3", MusicService.getCurrentSong().getFileName());
    }

    @Test
    public void theQueueButtonShowsThePlayQueue() throws Exception {
        write("one.mp3", "x");
        write("two.mp3", "x");
        File list = write("both.m3u", "#EXTM3U\none.mp3\ntwo.mp3\n");
        NorveTroBrowserWithDrawer home = openWithTheApp(context, list, "audio/x-mpegurl");
        assertTrue(MusicService.isPlaying);

        home.musicPlayerLogic.getPlayerController().queueButton.performClick();
        MusicQueueFragment queue = null;
        for (int i = 0; i < 100 && (queue == null || queue.adapter.getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (home.getCurrentFragment() instanceof MusicQueueFragment)
                queue = (MusicQueueFragment) home.getCurrentFragment();
        }
        assertNotNull("the queue screen shows", queue);
        List<String> names = new ArrayList<>();
        for (FileEntry e : queue.adapter.entries)
            names.add(e.getName());
        assertEquals(Arrays.asList("one.mp3", "two.mp3"), names);
    }

    @Test
    public void bookmarkingTheSongIsForPremiumUsers() throws Exception {
        File song = write("evening.mp3", "x");
        NorveTroBrowserWithDrawer home = openWithTheApp(context, song, "audio/mpeg");
        Uri entry = MusicService.getCurrentSong().getEntryUri();
        assertNotNull(entry);

        // a free user gets the go-premium screen, and nothing is bookmarked
        home.musicPlayerLogic.getPlayerController().bookmarkButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !"FAVORITES".equals(next.getStringExtra("PurchasedFrom")))
            next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the go-premium screen opens", next);
        assertFalse(BookmarkManager.isBookmarked(entry));

        // a premium user bookmarks the song
        FreeLicenseRule.grantYearlyPremium();
        home.musicPlayerLogic.getPlayerController().bookmarkButton.performClick();
        for (int i = 0; i < 100 && !BookmarkManager.isBookmarked(entry); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(BookmarkManager.isBookmarked(entry));
    }

    /**
     * The song stopped (its notification swiped away) and the browser closed with Back; the app reopened from Recents
     * gets the notification's intent again (MusicService.progressUri now null) and opens with its list shown.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theNotificationsIntentFromRecentsAfterTheSongStoppedOpensTheBrowser() throws Exception {
        NorveTroBrowserWithDrawer home = openWithTheApp(context, write("night.mp3", "x"), "audio/mpeg");
        MusicTrackTapTest.startService();
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        // swiped away: Android hands the notification's delete intent to its receiver
        new MusicNotificationReceiver().onReceive(context, shadowOf(shown.deleteIntent).getSavedIntent());
        assertNull(MusicService.progressUri);
        for (int i = 0; i < 4 && !home.isFinishing(); i++) {
            FileListTapTest.back(home);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.isFinishing());

        Intent recents = shadowOf(shown.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        NorveTroBrowserWithDrawer again = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, recents).setup().visible().get();
        MelveTorFragment list = (MelveTorFragment) again.getCurrentFragment();
        ConnectServerRule.await(() -> list.recyclerView.getChildCount() > 0);
        DirectoryChooserFragmentTest.onScreen(list.recyclerView, list.recyclerView.getChildAt(0));
    }
}
