/*
 * Tests the stop-on-quota path twice. The first test plays a local song to start the music
 * service, counts hide-player broadcasts and starts ContentUriServer. It then opens a content URI
 * whose entry throws downloadQuotaExceeded and expects a self-stopped service, a STOPPED session
 * state, one hide broadcast and a closed, cleared server. The second test runs the same path end
 * to end: a signed-in account on the test Connect server uploads a song, the song is tapped and
 * played, QuotaSpent replaces the files handler, and one read through the local proxy leads to the
 * failure notice and a stopped, hidden player.
 */
package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.provider.EntryUriProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.accounts.files.FileEntry;
import app.cache.ContentUriServer;
import app.cloud.listing.CloudUris;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import app.music.controls.MusicTrackTapTest;
import app.navdrawer.NavDrawerHostTest;
import replacement.connect.FilesHandler;
import fi.iki.elonen.NanoHTTPD;

/**
 * Stop on a quota error (media job 13): while a song plays, the vendor drive answers a song's read with
 * downloadQuotaExceeded; RemoteFileOpener (behind the app's content uris, which the players' local
 * server opens) stops the music service, hides the player and shuts the local media server.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicQuotaStopTest {
    /**
     * Runs the test Connect server for each test. The second test signs in, creates a folder and
     * uploads through it.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /** The vendor drive once the day's download quota is spent: its files list as before, their downloads are refused. */
    public static final class QuotaSpent {
        /**
         * The normal handler; listing and metadata calls are passed to it unchanged.
         */
        private final FilesHandler files;

        QuotaSpent(FilesHandler files) {
            this.files = files;
        }

        public FileResult fileResult(FileId id) {
            // Delegating keeps the Music folder and its song listing and resolving as before the
            // swap.
            return files.fileResult(id);
        }

        public Pager<FileResult> list(FileId id, ListOptions options) {
            return files.list(id, options);
        }

        public Files.UrlAndRevision urlAndRevision(FileId id, String revision, DataType dataType, Date expires) {
            // Every request for a download URL fails with downloadQuotaExceeded. This is the
            // refusal the song's read meets once the handler is swapped in.
            throw new ApiException(ApiErrorCode.downloadQuotaExceeded);
        }
    }

    @After
    public void tearDown() {
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aDownloadQuotaErrorStopsAndHidesThePlayer() throws Exception {
        // BaseApplication.get() is the context MusicService and the receiver work under.
        Context context = BaseApplication.get();
        ConnectServerRule.online(context);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File f = new File(context.getCacheDir(), "local.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A one-song local playlist at index 0 is enough to start real playback and the service.
        MusicService.setPlaylist(Collections.<FileEntry>singletonList(new FileListEntry(f)));
        MusicService.currentIndex = 0;
        // The service is only created here. Its start command comes below, with the intent that
        // playback sent.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        new MusicNotificationReceiver().onReceive(context, new Intent(MusicNotificationReceiver.ACTION_PLAY_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying);
        // Playing started the service in the foreground; hand it that start.
        Intent start;
        // getNextStartedService pops started services one at a time, so the loop skips other
        // services until MusicService's intent turns up, or ends at null when none is left.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !MusicService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull(start);
        service.withIntent(start).startCommand(0, 1);
        // The static instance must be this controller's service, so isStoppedBySelf below checks
        // the service the quota path stops.
        assertSame(service.get(), MusicService.instance);

        List<Intent> hidden = new ArrayList<>();
        // Each hide-player broadcast is recorded so the test can assert it was sent exactly once.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                hidden.add(intent);
            }
        }, new IntentFilter("ACTION_HIDE_MEDIA_PLAYER_UI"));
        // getInstance starts the local server, so the quota path has a live server to shut. The
        // static field is kept so isAlive can be checked afterwards.
        ContentUriServer.getInstance();
        NanoHTTPD server = ContentUriServer.server;
        assertTrue(server.isAlive());

        // A song on the vendor drive, whose read the drive answers with its download-quota error.
        Uri song = Uri.parse("account://dorleria/anna/song.mp3*" + CloudUris.encodeFileKey("anna", "k1", null));
        // Caching this entry under the URI makes the provider open it, and its openRawStream
        // always throws the quota error.
        EntryUriProvider.entryCache.put(song, new DorleRiaListEntry(song) {
            @Override
            public InputStream openRawStream(String itemType) {
                throw new ApiException(ApiErrorCode.downloadQuotaExceeded);
            }
        });
        try {
            // The open must fail with FileNotFoundException, and its message must be the error
            // code's name. This shows the code crossed the provider boundary intact.
            context.getContentResolver().openFileDescriptor(EntryUriProvider.buildEntryUri(song), "r");
            fail("the song opened");
        } catch (FileNotFoundException e) {
            assertEquals(ApiErrorCode.downloadQuotaExceeded.toString(), e.getMessage());
        }
        // Runs the stop work that the failure posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MusicService.mediaSession.getController().getPlaybackState().getState());
        // Exactly one hide broadcast: the player is hidden once, not once per step of the stop.
        assertEquals(1, hidden.size());
        assertNull(MusicService.currentUri);
        assertFalse(server.isAlive());
        // The instance field is cleared along with the server being stopped, so a later
        // getInstance builds a new server.
        assertNull(ContentUriServer.instance);
    }

    /** A song of the Cloud drive tapped and played, then its download refused for the day's quota: "Download failed" is said, the player stops and hides. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCloudDriveSongRefusedForTheQuotaSaysDownloadFailed() throws Throwable {
        ConnectServerRule.online(BaseApplication.get());
        connect.emailAccount("ann@example.com");
        // The account, folder and song are created through the test server before the app is
        // launched, so the browser finds them on its first listing.
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        FileResult music = login.getFileService().mkdir(FileId.root(login.getAccountId()), "Music").get();
        // Uploads three bytes as audio/mpeg; the media info provider below supplies the duration.
        new StreamingFilesIO(login.getFileService()).scFileOnly(music, "song.mp3", new UploadEntry("audio/mpeg", new ByteArrayInputStream(new byte[]{1, 2, 3}), 3));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        NavDrawerHostTest.tap(a, CloudUris.buildRootUri(login.getAccountId()));
        FileListTapTest.tap(a, "Music");
        FileListTapTest.tap(a, "song.mp3");
        // startService hands the service the start that the tap requested, the same way the
        // receiver test does it by hand.
        MusicTrackTapTest.startService();
        assertTrue(MusicService.isPlaying);

        // The handler is swapped only after the song plays, so the sign-in, listing and tap above
        // ran against the normal handler.
        connect.server().register("files", new QuotaSpent(connect.server().files));
        // the player reads the song from the app's local media server
        HttpURLConnection read = (HttpURLConnection) new URL(ContentUriServer.buildProxyUri(MusicService.currentUri, "song.mp3").toString()).openConnection();
        try {
            read.getResponseCode();
        } catch (IOException stopped) { // the server stopped while answering
        }
        // A second of looper time lets the posted stop, notice and hide work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // The failure notice is looked up under id 78563.
        Notification failed = shadowOf(nm).getNotification(78563);
        assertNotNull("no Download failed notice", failed);
        assertEquals(a.getString(R.string.file_downloading_failed), String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MusicService.mediaSession.getController().getPlaybackState().getState());
        // The player's title controller is no longer shown, so the hide broadcast reached the
        // browser.
        assertFalse(a.findViewById(R.id.title_controller).isShown());
    }
}
