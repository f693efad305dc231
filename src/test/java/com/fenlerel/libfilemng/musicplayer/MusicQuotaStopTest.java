package com.fenlerel.libfilemng.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.dorleria.DorleRiaListEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.provider.EntryUriProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.accounts.files.FileEntry;
import app.cache.ContentUriServer;
import app.cloud.listing.CloudUris;
import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;
import fi.iki.elonen.NanoHTTPD;

/**
 * Stop on a quota error (media job 13): while a song plays, the vendor drive answers a song's read with
 * downloadQuotaExceeded; RemoteFileOpener (behind the app's content uris, which the players' local
 * server opens) stops the music service, hides the player and shuts the local media server.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicQuotaStopTest {

    @After
    public void tearDown() {
        MusicService.stopAndClear();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aDownloadQuotaErrorStopsAndHidesThePlayer() throws Exception {
        Context context = BaseApplication.get();
        ConnectServerRule.online(context);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        File f = new File(context.getCacheDir(), "local.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        MusicService.setPlaylist(Collections.<FileEntry>singletonList(new FileListEntry(f)));
        MusicService.currentIndex = 0;
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        new MusicNotificationReceiver().onReceive(context, new Intent(MusicNotificationReceiver.ACTION_PLAY_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicService.isPlaying);
        // Playing started the service in the foreground; hand it that start.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !MusicService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull(start);
        service.withIntent(start).startCommand(0, 1);
        assertSame(service.get(), MusicService.instance);

        List<Intent> hidden = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                hidden.add(intent);
            }
        }, new IntentFilter("ACTION_HIDE_MEDIA_PLAYER_UI"));
        ContentUriServer.getInstance();
        NanoHTTPD server = ContentUriServer.server;
        assertTrue(server.isAlive());

        // A song on the vendor drive, whose read the drive answers with its download-quota error.
        Uri song = Uri.parse("account://dorleria/anna/song.mp3*" + CloudUris.encodeFileKey("anna", "k1", null));
        EntryUriProvider.entryCache.put(song, new DorleRiaListEntry(song) {
            @Override
            public InputStream openRawStream(String itemType) {
                throw new ApiException(ApiErrorCode.downloadQuotaExceeded);
            }
        });
        try {
            context.getContentResolver().openFileDescriptor(EntryUriProvider.buildEntryUri(song), "r");
            fail("the song opened");
        } catch (FileNotFoundException e) {
            assertEquals(ApiErrorCode.downloadQuotaExceeded.toString(), e.getMessage());
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MusicService.mediaSession.getController().getPlaybackState().getState());
        assertEquals(1, hidden.size());
        assertNull(MusicService.currentUri);
        assertFalse(server.isAlive());
        assertNull(ContentUriServer.instance);
    }
}
