/*
 * Exposes music playback as a platform media session on television devices, so remote media keys
 * and system transport controls drive the shared MusicService state. One instance, reached through
 * InstanceHolder, owns the session and its playback-state builder. startSession creates both, and
 * stopSession releases the session, after which updateMetadata and updatePlaybackState do nothing.
 * Each session callback turns a control into a MusicService call and then republishes metadata and
 * playback state.
 */
package app.media.session;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.about.utils.ActivityUtils;
import app.errors.ErrorUtils;

public class MediaSessionController {
    public MediaSession mediaSession;
    public PlaybackState.Builder stateBuilder;

    private MediaSessionController() {
    }

    /**
     * Both conditions must hold: API 21 or later, where MediaSession exists, and the device
     * reporting television mode.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && DeviceUtils.isTelevisionMode();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startSession() {
        // Starting is skipped when the playlist is empty, and it does nothing while a session
        // already exists, so repeated calls never create a second session.
        if (MusicService.playlist.songs.size() == 0)
            return;

        if (mediaSession != null)
            return;

        mediaSession = new MediaSession(BaseApplication.get().getBaseContext(), "AndroidTVMediaSession");
        // The builder is kept so that updatePlaybackState can reuse the same action set, and it
        // must be assigned before the first updatePlaybackState call below.
        stateBuilder = new PlaybackState.Builder()
                .setActions(
                        PlaybackState.ACTION_PLAY |
                                PlaybackState.ACTION_STOP |
                                PlaybackState.ACTION_PLAY_PAUSE |
                                PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_SEEK_TO |
                                PlaybackState.ACTION_SKIP_TO_NEXT |
                                PlaybackState.ACTION_SKIP_TO_PREVIOUS
                );

        updatePlaybackState(false);
        mediaSession.setActive(true);

        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent intent) {
                // Only a key-down of play/pause is handled here, toggling between resuming and
                // pausing. Every key-up returns false without reaching the default handling, and
                // other key-downs go to the default handling, which dispatches them to the
                // transport callbacks below.
                KeyEvent e = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (!MusicService.hasActiveSong)
                        return false;

                    if (!MusicService.isPlaying) {
                        MusicService.playSongAt(null, -1);
                        updateMetadata(MusicService.getCurrentSong(), false);
                    } else {
                        MusicService.pausePlayback(true);
                        updateMetadata(MusicService.getCurrentSong(), true);
                    }

                    return false;
                } else if (e.getAction() == KeyEvent.ACTION_UP)
                    return false;
                else
                    return super.onMediaButtonEvent(intent);
            }

            @Override
            public void onPause() {
                // Pausing is requested only while playing, but the metadata is republished as
                // paused in either case.
                if (MusicService.isPlaying) {
                    MusicService.pausePlayback(true);
                }
                updateMetadata(MusicService.getCurrentSong(), true);

                super.onPause();
            }

            @Override
            public void onPlay() {
                // Without an active song the request is dropped before the default handling runs.
                if (!MusicService.hasActiveSong)
                    return;

                if (!MusicService.isPlaying)
                    MusicService.playSongAt(null, -1);

                updateMetadata(MusicService.getCurrentSong(), false);

                super.onPlay();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                // The long position is clamped into int range before the cast, so 5,000,000,000 ms
                // becomes 2,147,483,647 instead of wrapping to 705,032,704.
                MusicService.seekTo((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, pos)));

                // The published state uses MusicService.pausedTransiently as its paused flag.
                updatePlaybackState(MusicService.pausedTransiently);
                MusicService.sendRefreshBroadcast();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();

                MusicService.playNext();
                updateMetadata(MusicService.getCurrentSong(), false);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();

                MusicService.playPrevious();
                updateMetadata(MusicService.getCurrentSong(), false);
            }

            @Override
            public void onStop() {
                // Once stopSession has run, this controller's update methods do nothing until
                // startSession runs again.
                stopSession();
                MusicService.pausePlayback(true);
                super.onStop();
            }
        });

        mediaSession.setFlags(
                MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
        );

        // When no song is active yet, playback starts from the first playlist entry before the
        // metadata is published.
        if (!MusicService.hasActiveSong) {
            MusicService.currentIndex = 0;
            MusicService.playSongAt(null, -1);
        }

        updateMetadata(MusicService.getCurrentSong(), false);

        // Tapping the session in the system UI opens the app's main activity through this pending
        // intent.
        Intent intent = new Intent();
        intent.setComponent(ActivityUtils.getMainActivityComponent());
        PendingIntent pendingIntent =
                ErrorUtils.createActivityPendingIntent(99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopSession() {
        if (mediaSession == null)
            return;

        mediaSession.release();
        mediaSession.setActive(false);
        // Clearing the field lets a later startSession build a new session.
        mediaSession = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void updateMetadata(Song song, Boolean isPlaying) {
        if (mediaSession == null)
            return;

        MediaMetadata.Builder meta = new MediaMetadata.Builder();
        // A null song leaves the previous metadata in place.
        if (song == null)
            return;

        // Each underscore becomes " -", so a title such as Artist_Track is shown as Artist -Track.
        String title = song.getTitle().replace("_", " -");
        meta.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
        meta.putString(MediaMetadata.METADATA_KEY_TITLE, title);
        meta.putBitmap(MediaMetadata.METADATA_KEY_ART, ActivityUtils.loadBitmap(R.drawable.ic_tv_music_illustration));
        // The duration is read from MusicService at call time, not from the song object.
        meta.putLong(MediaMetadata.METADATA_KEY_DURATION, MusicService.getDuration());

        if (isPlaying != null)
            updatePlaybackState(isPlaying);

        mediaSession.setMetadata(meta.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void updatePlaybackState(boolean paused) {
        if (mediaSession == null)
            return;

        // The position is read from MusicService on each call, with a playback speed of 1.0.
        stateBuilder.setState(
                paused ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING,
                MusicService.getPosition(), 1.0f
        );
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * This uses the holder-class idiom: the single instance is created when InstanceHolder is
     * first accessed, and the private constructor keeps other classes from making more.
     */
    public static class InstanceHolder {
        public static final MediaSessionController INSTANCE = new MediaSessionController();
    }

}
