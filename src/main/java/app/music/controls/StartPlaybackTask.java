/*
 * Starts playback on the static MusicService player and brings the service's shared state in line.
 * It marks the player prepared and playing, takes audio focus, seeks and starts, and publishes a
 * playing state to the media session. It then resets saved progress, refreshes the notification
 * and sends a play_audio event. Last, it broadcasts a refresh and, where supported, updates the
 * session metadata.
 */
package app.music.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.core2.BaseApplication;
import app.media.session.MediaSessionController;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.libfilemng.musicplayer.StoreMusicProgress;

public final class StartPlaybackTask implements Runnable
{
    public final int startPosition;

    public StartPlaybackTask(int startPosition)
    {
        this.startPosition = startPosition;
    }

    @Override
    public final void run()
    {
        MusicService.prepared = true;
        // Clearing the prepared listener means later prepare completions on this player no longer
        // call back.
        MusicService.mediaPlayer.setOnPreparedListener(null);
        MusicService.completionPending = false;
        MusicService.isPlaying = true;

        Context appContext = BaseApplication.get();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Requests full audio focus for the music stream through the service's shared focus
        // listener.
        audioManager.requestAudioFocus(MusicService.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        boolean playing = MusicService.mediaPlayer.isPlaying();

        // A player that is already playing is rewound to 0 first, so with startPosition -1 it
        // restarts from the beginning.
        if (playing)
        {
            MusicService.mediaPlayer.seekTo(0);
        }

        int position = this.startPosition;
        // Values of -1 or less skip the explicit seek. For example, 15000 seeks to 15 s and 0
        // seeks to the start.
        boolean start = position > -1;

        if (start)
        {
            MusicService.mediaPlayer.seekTo(position);
        }

        MusicService.mediaPlayer.start();
        MusicService.playbackStopped = false;
        // The session reports playing at speed 1.0 with an unknown position.
        MusicService.stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);

        MediaSessionCompat mediaSession = MusicService.mediaSession;
        PlaybackStateCompat state = MusicService.stateBuilder.build();

        mediaSession.setPlaybackState(state);

        MusicService.headsetPlugEnabled = true;
        StoreMusicProgress storeMusicProgress = MusicService.savedProgress;

        if (storeMusicProgress != null)
        {
            // Saved progress is reset to 0 even when startPosition asked for a later point.
            storeMusicProgress.setCurrentPosition(0);
        }

        MusicService.pausedTransiently = false;
        MusicService.albumArtLoaded = false;

        MusicService.updateNotification(true);

        BaseApplication baseApplication = BaseApplication.get();
        Resources resources = baseApplication.getResources();

        Configuration configuration = resources.getConfiguration();

        Song song = MusicService.getCurrentSong();
        boolean hasSong;

        if (song == null)
            hasSong = false;

        else
            hasSong = true;

        String extension = null;
        FileEntry entry = null;

        // Extension and entry are read only when Debug.check returns true for hasSong; otherwise
        // both stay null in the event.
        if (Debug.check(hasSong))
        {
            extension = song.getExtension();
            entry = song.entry;
        }

        FirebaseEvent event = Analytics.newEvent("play_audio");
        int orientation = configuration.orientation;
        event.putParam("orientation", orientation);

        event.putParam("file_extension", extension);

        boolean resumable = MusicService.isResumable;
        event.putParam("from_m3u_file", resumable);

        // Size is added only when the song has an entry, as that entry's quota-used value.
        if (entry != null)
        {
            long quotaUsed = entry.getQuotaUsed();
            event.putParam("size", quotaUsed);
        }

        event.send();

        MusicService.sendRefreshBroadcast();

        // Metadata for the current song is pushed to the session controller only when
        // MediaSessionController reports support.
        boolean supported = MediaSessionController.isSupported();

        if (supported)
        {
            MediaSessionController.InstanceHolder holder = null;

            MediaSessionController controller = holder.INSTANCE;

            controller.updateMetadata(MusicService.getCurrentSong(), null);
        }
    }
}
