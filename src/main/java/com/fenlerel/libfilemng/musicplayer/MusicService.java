/*
 * Runs one process-wide music player as a foreground service whose state lives almost entirely in
 * static fields, so the UI, notification receivers and listeners drive it through static calls.
 * Playback goes from the queue and currentIndex through playSongAt, which sets a data source that
 * may be proxied, to prepareSong and StartPlaybackTask. The completion and error listeners then
 * pick the next song from the shuffle and loop modes stored in shared preferences. pausePlayback
 * serializes progress to a file that restoreProgress reads back, and playSongAt deletes that file
 * when it plays from loaded progress or from an explicit entry. updateNotification rebuilds the
 * notification each time and either posts it or starts the service, whose onStartCommand builds it
 * again and calls startForeground; media buttons reach the same static methods through the session
 * callback.
 */
package com.fenlerel.libfilemng.musicplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.filters.MusicPlayerTryToPlayFilter;
import com.fenlerel.login.AccountChangedLifecycleReceiver;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.provider.EntryUriProvider;

import com.fenlerel.util.IoUtils;
import app.cache.ContentUriServer;
import app.tasks.ResultTask;
import app.ribbon.viewoptions.EntryAdapter;
import app.music.controls.ResetIndexRunnable;
import app.music.controls.OnPreparedAction;
import app.music.controls.StartPlaybackTask;
import app.music.controls.EnsureSongReadyTask;
import app.music.controls.PendingPlaybackState;
import app.music.controls.MusicQueue;
import app.media.session.MediaSessionController;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import app.helpers.AppHelpers;
import app.files.FileUtils2;
import app.prinevan.UriProviders.UriSupplier;
import app.login.RunnableIntentCallback;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.logging.Logger2;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The service object mainly anchors the foreground notification and the media session callback.
 * Playback state is static, so static helpers reach the running service only through instance,
 * which onStartCommand sets and stopAndClear and onDestroy clear.
 */
public class MusicService extends LifecycleService {
    // Services section
    public static MusicService instance = null;
    /**
     * Returned from onBind; LocalBinder declares no members, so a bind only yields a token and
     * callers still use the static methods.
     */
    public final IBinder binder = new LocalBinder();

    /**
     * Broadcast actions sent by the notification buttons. In setupNotificationActions the
     * previous, next and play/pause intents are addressed to MusicNotificationReceiver only on O
     * and later, while the shuffle and loop intents are always addressed to it.
     */
    private static final String PREVIOUS_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_PREVIOUS";
    private static final String NEXT_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_NEXT";
    private static final String PLAY_PAUSE_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_PLAY_PAUSE";
    private static final String SHUFFLE_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_SHUFFLE";
    private static final String NO_SHUFFLE_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_NO_SHUFFLE";
    private static final String LOOP_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_LOOP";
    private static final String LOOP_ONE_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_LOOP_ONE";
    private static final String NO_LOOP_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_NO_LOOP";
    private static final String NOTIFICATION_DISMISSED_INTENT = "com.fenlerel.libfilemng.musicplayer.ACTION_NOTIFICATION_DISMISSED";

    /**
     * One id is shared by startForeground, notify and cancel, so each rebuild replaces the single
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    // Playback state section
    public static boolean isPreviousSkip = false;
    /**
     * Cleared by resetPlayer, hideMediaPlayerUi and before a new data source is set; getDuration,
     * getPosition, seekTo, pausePlayback and prepareSong all branch on it before touching the
     * player.
     */
    public static boolean prepared = false;
    public static boolean isPlaying = false;
    /**
     * Set by pausePlayback from its argument. While true, a later audio focus gain leaves the
     * player paused instead of resuming it.
     */
    public static boolean pausedTransiently = false;
    /**
     * Read by the headset receiver: unplug events pause playback only while this is true.
     */
    public static boolean headsetPlugEnabled;
    /**
     * Entry passed explicitly to playSongAt. While set, handlePlaybackError reports the failure to
     * the UI instead of skipping on, and pausePlayback saves it so restoreProgress can replay it
     * later.
     */
    public static FileEntry requestedEntry = null;

    /**
     * Music stream volume saved on a duckable focus loss. The stream is halved, for example from
     * 10 to 5 with integer division, and this value is written back on the next focus gain while
     * volumeDucked is set.
     */
    public static int volumeBeforeDuck = -1;
    public static boolean volumeDucked = false;

    // Play queue section
    public static MusicQueue playlist = new MusicQueue();
    /**
     * Index into playlist.songs of the current song. -1 means no current song (end of the queue,
     * or a restore that lost the song) and -2 means errors emptied the queue; updateNotification
     * and playSongAt check these markers before indexing.
     */
    public static int currentIndex;
    /**
     * Set when a notification is built for a song or progress is restored, and cleared by
     * hideMediaPlayerUi. Focus losses are only handled while it is set, and getDuration prefers
     * saved progress while it is clear.
     */
    public static boolean hasActiveSong = false;
    /**
     * Set when the queue ends or is emptied by errors; handlePlaybackError does nothing while it
     * is set, and playSongAt clears it before loading a new source.
     */
    public static boolean playbackStopped = false;

    // Data section
    public static NotificationCompat.Builder notificationBuilder;
    /**
     * Layouts created anew on each updateNotification: the big and collapsed views are used from N
     * on, the small view on older versions.
     */
    public static RemoteViews bigContentView;
    public static RemoteViews collapsedContentView;
    public static RemoteViews smallContentView;
    public static Notification notification;
    /**
     * The single player for the whole process, created in the static block; each song reuses it
     * through reset and setDataSource.
     */
    public static MediaPlayer mediaPlayer;
    public static NotificationManager notificationManager;
    public static Bitmap albumArt;
    /**
     * Marks that albumArt holds art found for the song rather than the default drawable.
     * playCurrent clears it so the next notification looks the art up again.
     */
    public static boolean albumArtLoaded = false;
    /**
     * Chooses between the light and dark default art, and only on O and later.
     */
    public static boolean isLightTheme = true;
    /**
     * Uri last handed to the player. playSongAt compares it with the current song's uri to decide
     * between only preparing and starting, or resetting and loading the source again.
     */
    public static Uri currentUri = null;

    // Playback control
    public static PendingPlaybackState currentSession = null;
    /**
     * Navigation parent of the current song's entry, set by updateProgressUri or restored from
     * saved progress. It is stored as the holder in saved progress and exposed through
     * currentUriProvider.
     */
    public static Uri progressUri = null;

    // Media session
    public static MediaSessionCompat mediaSession = new MediaSessionCompat(BaseApplication.get(), "dummySession");
    /**
     * Reused builder for the session playback state. onCreate sets the allowed actions once, and
     * later calls only change the state.
     */
    public static PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
    /**
     * Counts play/pause key presses in the media session callback; two counted presses skip to the
     * next song.
     */
    public static int mediaButtonClicks = 0;

    /**
     * Registered on the first playSongAt and kept afterwards; null means not yet registered.
     */
    public static BroadcastReceiver headsetReceiver = null;

    /**
     * Cleared with the other active-song flags in hideMediaPlayerUi.
     */
    public static boolean isResumable;

    /**
     * Progress read from the progress file by restoreProgress. While set, playSongAt takes its
     * position for implicit plays, and stopAndClear drops it.
     */
    public static StoreMusicProgress savedProgress;

    /**
     * Holds the loop_state enum name and the shuffle_state flag, so both modes persist between
     * runs.
     */
    public static final SharedPreferences statePreferences = BaseApplication.get().getSharedPreferences("music_player_states_pref", Context.MODE_PRIVATE);
    /**
     * Set by the completion listener. While true, playSongAt starts at position 0 and reloads the
     * source even when the uri is unchanged.
     */
    public static boolean completionPending = false;

    public static final EntryUriProvider.Marker anonymousUriProvider = new EntryUriProvider.Marker() {
    };

    /**
     * Reads progressUri each time get is called, so holders of this supplier see later changes to
     * the field.
     */
    public static final UriSupplier currentUriProvider = new UriSupplier() {
        @Nullable
        @Override
        public Uri get() {
            return progressUri;
        }
    };

    //
    // Callback registrations
    //
    public static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Every player error goes to handlePlaybackError without an exception, which drops the
            // song and moves on. Returning true tells MediaPlayer the error was handled, so the
            // completion listener is not called for it.
            handlePlaybackError(null);
            return true;
        }
    };

    /**
     * Decides what follows the end of a song from the loop state: repeat-one restarts it, and
     * other modes either stop the queue or advance with playNext.
     */
    public static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            AudioManager audioManager = (AudioManager)
                    BaseApplication.get().getSystemService(Context.AUDIO_SERVICE);
            // Marked first so the next playSongAt starts at 0 and reloads the source, even when
            // the same uri plays again.
            completionPending = true;
            int current = mp.getCurrentPosition();
            // A position of 0 or less is not treated as a finished song, and the listener returns
            // without advancing.
            if (current <= 0) {
                return;
            }

            // size holds the last valid index, for example 4 for 5 songs, so in off mode
            // endOfPlaylist is true when currentIndex is 4.
            int size = playlist.songs.size() - 1;
            // Repeat-one turns looping on, requests focus again and restarts the same song in
            // place without reloading it.
            if (getLoopState() == StateMusicPlayer.REPEAT) {
                mp.setLooping(true);
                isPlaying = true;
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mp.start();

                sendRefreshBroadcast();
                return;
            } else {
                // reset returns the player to idle, so the next song needs a new data source.
                // requestedEntry is cleared because the next song is chosen automatically.
                mp.setLooping(false);
                mp.reset();
                requestedEntry = null;

                boolean endOfPlaylist = getLoopState() == StateMusicPlayer.INITIAL
                        && currentIndex == size;

                // Stop after a single song or the last song in initial mode
                if (playlist.songs.size() == 1
                        || endOfPlaylist
                        || playlist.songs.isEmpty()) {
                    // Ending the queue: index -1 marks no current song, focus is released, the
                    // notification is cancelled and the UI hidden. stopAndClear then leaves the
                    // foreground and deletes saved progress, and the media session is stopped
                    // where it is supported.
                    playbackStopped = true;
                    isPlaying = false;
                    currentIndex = -1;
                    audioManager.abandonAudioFocus(audioFocusListener);
                    mp.stop();

                    if (notificationManager != null)
                        notificationManager.cancel(1);

                    hideMediaPlayerUi();
                    stopAndClear();
                    if (MediaSessionController.isSupported()) {
                        MediaSessionController.InstanceHolder.INSTANCE.stopSession();
                    }

                    return;
                }

                // Reached in repeat-all mode, or in off mode before the last song; playNext wraps
                // the index or picks a shuffled one.
                playNext();
            }
        }
    };

    public static AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    AudioManager mgr = (AudioManager)
                            BaseApplication.get().getSystemService(Context.AUDIO_SERVICE);
                    if (mgr == null) {
                        return;
                    }

                    // Negative focus changes are losses and positive ones gains, following the
                    // AudioManager constants. Losses are only handled while a song is active; a
                    // duckable loss halves the volume and playback keeps going.
                    if (focusChange <= 0 && hasActiveSong) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            volumeBeforeDuck = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    volumeBeforeDuck / 2, 0);
                            volumeDucked = true;
                            return;
                        }

                        // pausePlayback(!isPlaying) marks the pause transient only when nothing
                        // was playing. A playing song is paused as non-transient, so a later gain
                        // resumes it.
                        pausePlayback(!isPlaying);
                        isPlaying = false;
                        updateNotification(false);
                        if (MediaSessionController.isSupported()) {
                            MediaSessionController.InstanceHolder.INSTANCE.stopSession();
                        }
                    } else if (focusChange > 0) {
                        // A pause marked transient keeps the player paused when focus comes back.
                        if (pausedTransiently) {
                            return;
                        }

                        // After a duck, regaining focus only restores the saved volume; playback
                        // never stopped, so nothing is restarted.
                        if (volumeDucked) {
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    volumeBeforeDuck, 0);
                            volumeDucked = false;
                            return;
                        }

                        // Resumes the song paused by the loss. playSongAt with no entry finds the
                        // same uri still loaded and only runs prepareSong, which starts at once
                        // while the player stays prepared.
                        isPlaying = true;
                        mgr.requestAudioFocus(this,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        MusicService.playSongAt(null, -1);
                    }
                }
            };

    //
    // Statics initialization
    //

    public static final Drawable playIcon;
    /**
     * The icons are loaded once here and turned into bitmaps of several sizes on each notification
     * rebuild.
     */
    public static final Drawable pauseIcon;
    public static final Drawable nextIcon;
    public static final Drawable previousIcon;
    public static final Drawable closeIcon;

    static {
        playIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_play);
        pauseIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_pause);
        nextIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_next_song);
        previousIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_previous_song);
        closeIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_close_black);

        // The single player is created with its error and completion listeners attached, before
        // any static method can use it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);

        // On API 20 to 23 the notification icons are tinted black, and on 19 and lower white;
        // newer versions keep the drawables' own colours.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // tint the notification icons black
            nextIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            previousIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            playIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            pauseIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            closeIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            nextIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            previousIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            playIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            pauseIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            closeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    //
    // Public helpers
    //

    public static void stopPlayback() {
        // Stops the running service, if any, and reports STOPPED to the session. The player itself
        // is left as it is; stopAndClear stops or resets it before calling this.
        if (instance != null)
            instance.stopSelf();

        stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Returns the player to its idle state with no data source, so the next playSongAt sets the
     * song again.
     */
    public static void resetPlayer() {
        // The flags are cleared together with the reset, so getDuration, seekTo and pausePlayback
        // stop reading the player from this point.
        isPlaying = false;
        prepared = false;
        currentUri = null;
        mediaPlayer.reset();
    }

    public static void clearNotification() {
        if (notificationManager != null)
            notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Stops the service like stopPlayback, but leaves the session playback state unchanged.
     */
    public static void stopService() {
        if (instance != null)
            instance.stopSelf();
    }

    /**
     * Wraps each entry in a Song and replaces the queue. currentIndex is not touched, so the
     * caller must set it to a valid index before playing.
     */
    public static void setPlaylist(List<FileEntry> entries) {
        ArrayList<Song> songs = new ArrayList<>();
        for (FileEntry entry : entries) {
            songs.add(new Song(entry));
        }

        playlist.setSongs(songs);
    }


    /**
     * Rebuilds the whole notification for the current song from new RemoteViews and a new builder
     * each time. With invokeService true it starts MusicService, whose onStartCommand calls this
     * again with false and then startForeground; with false it posts the notification directly.
     * Art missing from the thumbnail cache is loaded in the background, and the method calls
     * itself again once the art arrives.
     */
    @SuppressLint({"NewApi", "RestrictedApi"})
    public static void updateNotification(boolean invokeService) {
        // An empty queue is expected only after errors emptied it (index -2), and no notification
        // is shown.
        if (playlist.songs.size() == 0) {
            Debug.check(currentIndex == -2);
            return;
        }

        // Index -1 means no current song, so there is nothing to show.
        if (Debug.checkSilently(currentIndex == -1))
            return;

        // Building a notification marks a song active for the focus listener and getDuration.
        hasActiveSong = true;
        Song song = playlist.songs.get(currentIndex);

        bigContentView = new RemoteViews(BaseApplication.get().getPackageName(),
                R.layout.music_player_status_bar);
        smallContentView = new RemoteViews(BaseApplication.get().getPackageName(),
                R.layout.music_player_small_notif);
        collapsedContentView = new RemoteViews(BaseApplication.get().getPackageName(),
                R.layout.music_player_status_bar_collapsed);
        notificationBuilder = new NotificationCompat.Builder(BaseApplication.get(),
                "music_player_channel2");
        notificationManager = (NotificationManager)
                BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the fullscreen player component; NEW_TASK and CLEAR_TOP
        // are added further down.
        Intent openFullscreen = new Intent("ACTION_OPEN_FULLSCREEN");
        openFullscreen.setComponent(ActivityUtils.getFullscreenComponent());

        bigContentView.setTextViewText(R.id.title_notification, song.getTitle());
        collapsedContentView.setTextViewText(R.id.title_notification, song.getTitle());
        bigContentView.setTextViewText(R.id.artist_notification, song.getArtist());
        collapsedContentView.setTextViewText(R.id.artist_notification, song.getArtist());
        smallContentView.setTextViewText(R.id.small_title_notification, song.getTitle());

        Resources resources = BaseApplication.get().getResources();
        // Icon sizes converted from dp to pixels: 100, 26 and 20 dp, which at density 3.0 give
        // 300, 78 and 60 px.
        int bitmapBigSize = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, resources.getDisplayMetrics()));
        int bitmapNormalSize = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 26, resources.getDisplayMetrics()));
        int bitmapSmallSize = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics()));

        // Normal-size previous and next go into the N layouts; the small ones and the close icon
        // go into the pre-N small layout. The 100 dp play and pause bitmaps go into the big and
        // collapsed layouts.
        Bitmap nextSmall = ActivityUtils.drawableToBitmap(nextIcon,
                bitmapNormalSize,
                bitmapNormalSize);
        Bitmap prevSmall = ActivityUtils.drawableToBitmap(previousIcon,
                bitmapNormalSize,
                bitmapNormalSize);
        Bitmap closeSmall = ActivityUtils.drawableToBitmap(closeIcon,
                bitmapSmallSize,
                bitmapSmallSize);

        Bitmap nextSmallSmall = ActivityUtils.drawableToBitmap(nextIcon,
                bitmapSmallSize,
                bitmapSmallSize);
        Bitmap prevSmallSmall = ActivityUtils.drawableToBitmap(previousIcon,
                bitmapSmallSize,
                bitmapSmallSize);

        Bitmap playSmall = ActivityUtils.drawableToBitmap(playIcon,
                bitmapSmallSize,
                bitmapSmallSize);
        Bitmap pauseSmall = ActivityUtils.drawableToBitmap(pauseIcon,
                bitmapSmallSize,
                bitmapSmallSize);

        Bitmap play = ActivityUtils.drawableToBitmap(playIcon,
                bitmapBigSize,
                bitmapBigSize);
        Bitmap pause = ActivityUtils.drawableToBitmap(pauseIcon,
                bitmapBigSize,
                bitmapBigSize);

        FileEntry imageEntry = song.entry;
        // Art is sized at 200 dp, for example 600 px at density 3.0.
        int artSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200, resources.getDisplayMetrics()));

        Drawable defaultArtDrawable;
        // On O and later the default art follows isLightTheme; older versions always use the
        // android7 variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isLightTheme)
                defaultArtDrawable = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_default_music_light);
            else
                defaultArtDrawable = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_default_music_dark);
        } else {
            defaultArtDrawable = AppCompatDrawableManager.get()
                    .getDrawable(BaseApplication.get(), R.drawable.ic_default_music_light_android7);
        }

        // Without loaded art the default drawable is drawn, so the layouts always get an image.
        if (!albumArtLoaded) {
            albumArt = ActivityUtils.drawableToBitmap(defaultArtDrawable, artSize, artSize);
        }

        // A song different from the loaded uri clears the flag so the lookups below run; the art
        // already held in albumArt is still used if they find nothing.
        if (currentUri != null && !currentUri.equals(song.getContentUri()))
            albumArtLoaded = false;

        // Cached thumbnail lookup on the calling thread; a hit replaces the art for this build
        // right away.
        if (imageEntry != null) {
            Bitmap bitmap = EntryAdapter.helper.getThumbnail(artSize, artSize, imageEntry);
            if (bitmap != null) {
                albumArt = bitmap;
                albumArtLoaded = true;
            }
        }

        // Songs with an account scheme uri get no background lookup; other songs still without art
        // get one.
        final String scheme = currentUri != null ? currentUri.getScheme() : null;
        if (!albumArtLoaded && !"account".equals(scheme)) {
            // In the background the entry is found from the song's entry, then from its entry uri,
            // then by resolving its content uri; the thumbnail comes from the cache first and is
            // decoded only on a miss.
            new ResultTask<Bitmap>() {
                @Override
                public Bitmap compute() {
                    FileEntry entry = imageEntry;
                    if (entry == null) {
                        Uri entryUri = song.getEntryUri();

                        if (entryUri == null) {
                            return null;
                        }

                        entry = FileOps.getEntry(entryUri, null);
                        if (entry == null) {
                            entryUri = FileOps.resolveContentUri(song.getContentUri(), false);
                            if (entryUri != null) {
                                entry = FileOps.getEntry(entryUri, null);
                            }
                        }
                    }

                    if (entry != null) {
                        Bitmap thumbnail = EntryAdapter.helper.getThumbnail(artSize, artSize, entry);
                        if (thumbnail == null) {
                            thumbnail = EntryAdapter.helper.decodeThumbnail(artSize, artSize, entry);
                        }
                        return thumbnail;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    // On success the flag is set and the notification rebuilt; with the flag set,
                    // that rebuild starts no further lookup, so this does not repeat. A null
                    // result leaves the default art in place.
                    if (result != null) {
                        albumArt = result;
                        albumArtLoaded = true;
                        updateNotification(invokeService);
                    } else {
                        albumArtLoaded = false;
                    }
                }
            }.executeOnExecutor(DialogUtils.ThreadPool);
        }

        openFullscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent appIntent = ErrorUtils.createActivityPendingIntent(0, openFullscreen, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(appIntent);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);

        // Three layouts by version: O and later use MediaStyle with actions from
        // setupNotificationActions, N to N_MR1 use custom collapsed and big views with the
        // decorated style, and older versions use the single small view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationActions(albumArt, song);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCustomContentView(collapsedContentView);
            notificationBuilder.setCustomBigContentView(bigContentView);
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setColor(ContextCompat.getColor(BaseApplication.get(),
                    R.color.fc_app_promo_title_light));

            collapsedContentView.setImageViewBitmap(R.id.status_bar_prev, prevSmall);
            collapsedContentView.setImageViewBitmap(R.id.status_bar_next, nextSmall);

            bigContentView.setImageViewBitmap(R.id.status_bar_next, nextSmall);
            bigContentView.setImageViewBitmap(R.id.status_bar_prev, prevSmall);

            setupNotificationActions(albumArt, song);
        } else {
            notificationBuilder.setContent(smallContentView);

            smallContentView.setImageViewBitmap(R.id.small_status_bar_next, nextSmallSmall);
            smallContentView.setImageViewBitmap(R.id.small_status_bar_prev, prevSmallSmall);
            smallContentView.setImageViewBitmap(R.id.remove_notification_music, closeSmall);
        }

        // On O and later, with art present, the notification alerts only once and is colorized;
        // otherwise it gets default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && albumArt != null) {
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setColorized(true);
        } else {
            //noinspection deprecation
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // Swiping the notification away sends the dismissed action, addressed to
        // MusicNotificationReceiver on O and later.
        Intent notificationDeleted = new Intent(NOTIFICATION_DISMISSED_INTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationDeleted.setClass(BaseApplication.get(), MusicNotificationReceiver.class);

        PendingIntent deletedIntent = ErrorUtils.createBroadcastPendingIntent(0, notificationDeleted, 0);
        notificationBuilder.setDeleteIntent(deletedIntent);

        notification = notificationBuilder.build();
        // The play button shows the pause icon while playing and the play icon otherwise, in all
        // three layouts.
        if (isPlaying) {
            smallContentView.setImageViewBitmap(R.id.small_status_bar_play, pauseSmall);
            bigContentView.setImageViewBitmap(R.id.status_bar_play, pause);
            collapsedContentView.setImageViewBitmap(R.id.status_bar_play, pause);
        } else {
            smallContentView.setImageViewBitmap(R.id.small_status_bar_play, playSmall);
            bigContentView.setImageViewBitmap(R.id.status_bar_play, play);
            collapsedContentView.setImageViewBitmap(R.id.status_bar_play, play);
        }

        // Click targets for the pre-N small layout, including the close button, which sends the
        // same dismissed action as a swipe.
        Intent prevIntent = new Intent(PREVIOUS_INTENT);
        Intent nextIntent = new Intent(NEXT_INTENT);
        Intent playIntent = new Intent(PLAY_PAUSE_INTENT);
        Intent noNotificationInent = new Intent(NOTIFICATION_DISMISSED_INTENT);

        smallContentView.setOnClickPendingIntent(R.id.small_prev_layout,
                ErrorUtils.createBroadcastPendingIntent(0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        smallContentView.setOnClickPendingIntent(R.id.small_next_layout,
                ErrorUtils.createBroadcastPendingIntent(0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        smallContentView.setOnClickPendingIntent(R.id.small_play_layout,
                ErrorUtils.createBroadcastPendingIntent(0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        smallContentView.setOnClickPendingIntent(R.id.remove_notif_layout,
                ErrorUtils.createBroadcastPendingIntent(0, noNotificationInent, PendingIntent.FLAG_UPDATE_CURRENT));

        // With invokeService the service is started, and onStartCommand runs this again with false
        // and then calls startForeground; otherwise the notification is posted with the manager
        // fetched above.
        if (invokeService) {
            ActivityUtils.startService(new Intent(BaseApplication.get(), MusicService.class));
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public static @Nullable Song getCurrentSong() {
        // Must run on the main thread. Returns null for an empty queue or an index outside 0 to
        // size-1, which covers the -1 and -2 markers.
        Debug.check(NetworkUtils.isOnMainThread());
        if (playlist == null
                || playlist.songs.isEmpty()) {
            return null;
        }

        if (currentIndex >= playlist.songs.size()
                || currentIndex < 0) {
            return null;
        }

        return playlist.songs.get(currentIndex);
    }

    public static int getDuration() {
        // Saved progress wins while no song is active, as after a restore before playback.
        // Otherwise the player is read only when prepared, and -1 means unknown.
        if (savedProgress != null && !hasActiveSong) {
            return savedProgress.getDuration();
        } else if (prepared) {
            return mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    public static int getPosition() {
        // Until the player is prepared, the saved position is reported if there is one; otherwise
        // the player's position in milliseconds.
        if (savedProgress != null && !prepared)
            return savedProgress.getCurrentPosition();

        return mediaPlayer.getCurrentPosition();
    }

    public static StateMusicPlayer getLoopState() {
        // Maps the stored enum name back, with INITIAL as the default. Any value other than
        // INITIAL or SECOND, REPEAT included, gives REPEAT.
        String loopState = statePreferences.getString("loop_state", "INITIAL");

        if (loopState.equals("INITIAL")) {
            return StateMusicPlayer.INITIAL;
        } else if (loopState.equals("SECOND")) {
            return StateMusicPlayer.SECOND;
        } else {
            return StateMusicPlayer.REPEAT;
        }
    }

    public static void hideMediaPlayerUi() {
        // Clears the flags that mark an active song and asks the UI, through a local broadcast, to
        // hide the player; the player itself is not stopped.
        currentUri = null;
        prepared = false;
        hasActiveSong = false;
        isResumable = false;
        Intent intent = new Intent("ACTION_HIDE_MEDIA_PLAYER_UI");
        LocalBroadcastManager.getInstance(BaseApplication.get()).sendBroadcast(intent);
    }

    public static boolean isShuffleOn() {
        // Read from preferences on each call, so a toggle takes effect on the next playNext.
        return statePreferences.getBoolean("shuffle_state", false);
    }

    //
    // Playback
    //

    public static boolean handlePlaybackError(@Nullable Exception ex) {
        // Drops the failing song from the queue and decides what plays next; every path returns
        // true, matching the error listener. Nothing is done once playback has stopped or while
        // the service is not running.
        if (playbackStopped || instance == null) {
            return true;
        }

        reportAudioError();

        // The index is copied before it is adjusted, so the index-0 check below still sees the
        // slot that failed.
        int playlistIndex = currentIndex;
        if (Debug.checkSilently(playlistIndex < 0 || playlistIndex >= playlist.songs.size())) {
            return true;
        }

        // Moving forward, the index steps back one so the following playNext lands on the song
        // that slid into the removed slot: removing index 3 of 6 sets it to 2, and playNext plays
        // the new index 3. When skipping backwards it stays, and playPrevious steps down from it.
        playlist.songs.remove(currentIndex);
        if (currentIndex > 0 && !isPreviousSkip) {
            currentIndex--;
        }

        // An emptied queue ends playback: index -2 marks this state, the notification and UI are
        // removed, and a message says whether the cause was no internet or a corrupted file.
        if (playlist.songs.isEmpty()) {
            if (notificationManager != null) {
                notificationManager.cancel(1);
            }

            currentIndex = -2;
            hideMediaPlayerUi();
            stopAndClear();

            if (ex instanceof NoInternetException) {
                MusicPlayerTryToPlayFilter tryToPlayFilter = MusicPlayerLogic.musicTryToPlayFilter;
                AppHelpers.showToast(R.string.go_premium_no_internet, Toast.LENGTH_LONG);
            } else {
                MusicPlayerLogic.showCorruptedMessage();
            }

            playbackStopped = true;
            return true;
        }

        // When the removed song was at index 0, index 0 now holds the one that slid into the
        // removed slot, and it is played directly.
        if (playlistIndex == 0) {
            // Index 0 now holds the next song, so it is played without a skip.
            playCurrent();
            return true;
        }

        if (requestedEntry != null) {
            // the explicitly requested song could not be played
            isPlaying = false;
            // The UI receives the failing uri in a local broadcast and nothing else is played;
            // requestedEntry and currentUri are cleared so the next attempt loads from scratch.
            Intent intent = new Intent("action_failed_attempt_to_play");
            Bundle args = new Bundle();
            args.putParcelable("first_attempt_broken_song", requestedEntry.getUri());
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(BaseApplication.get()).sendBroadcast(intent);
            requestedEntry = null;
            currentUri = null;
            return true;
        }

        // Otherwise playback continues in the direction of the last skip.
        if (isPreviousSkip) {
            playPrevious();
        } else {
            playNext();
        }

        return true;
    }

    public static void pausePlayback(boolean asTransient) {
        // Pauses, reports PAUSED to the session, writes progress to musicProgressFCv4.srl and
        // refreshes the notification. An unprepared player is left alone and pausedTransiently is
        // not changed.
        if (!prepared)
            return;

        // On N and later the service leaves the foreground but keeps its notification while
        // paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            stopForegroundKeepNotification();

        isPlaying = false;
        mediaPlayer.pause();

        stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
        mediaSession.setPlaybackState(stateBuilder.build());
        sendRefreshBroadcast();

        // Decides whether the focus listener resumes playback on the next focus gain.
        pausedTransiently = asTransient;

        // Snapshot of duration, position, navigation holder, requested entry, index and song list;
        // restoreProgress reads it back from the same file name.
        StoreMusicProgress saveState = new StoreMusicProgress();
        saveState.setDuration(mediaPlayer.getDuration());
        saveState.setCurrentPosition(mediaPlayer.getCurrentPosition());
        saveState.setHolder(MusicService.progressUri);
        // The loaded progress in memory gets the new position too, since playSongAt reads the
        // in-memory copy and not the file.
        if (savedProgress != null)
            savedProgress.setCurrentPosition(mediaPlayer.getCurrentPosition());
        saveState.setPlayedByUser(requestedEntry);
        saveState.setSongPosition(currentIndex);
        saveState.setSongs(MusicService.playlist.songs);

        // Writes hold the class monitor, the same one the static synchronized restoreProgress
        // uses, so a read cannot run while this write is in progress.
        synchronized (MusicService.class) {
            try {
                ObjectOutputStream oos =
                        new ObjectOutputStream(
                                new FileOutputStream(
                                        new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                                                "musicProgressFCv4.srl")));
                oos.writeObject(saveState);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                // A failed write is only reported; the pause itself has already happened.
                Debug.reportException(e);
            }
        }

        // Before N, invokeService true routes the rebuild through onStartCommand, which calls
        // startForeground again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            updateNotification(false);
        else
            updateNotification(true);
    }

    public static void playCurrent() {
        // Plays the song at currentIndex: forces a fresh art lookup, updates progressUri,
        // refreshes the UI and then loads the song.
        albumArtLoaded = false;
        updateProgressUri();
        sendRefreshBroadcast();
        playSong(null);
    }

    public static void playNext() {
        // Advancing clears the backward flag, so error handling continues forwards.
        isPreviousSkip = false;

        boolean shuffle = isShuffleOn();
        // Shuffle needs at least 2 songs, otherwise the loop below could never find a different
        // index.
        if (playlist.songs.size() <= 1)
            shuffle = false;

        if (shuffle) {
            int newIndex = currentIndex;
            // Draws until the index differs from the current one; with 3 songs at index 1, only 0
            // or 2 end the loop.
            while (newIndex == currentIndex) {
                Random randomGenerator = new Random();
                newIndex = randomGenerator.nextInt(playlist.songs.size());
            }

            currentIndex = newIndex;
        } else {
            // Sequential order wraps from the last index back to 0.
            currentIndex++;
            if (currentIndex >= playlist.songs.size()) {
                currentIndex = 0;
            }
        }

        // The next song starts at 0 instead of the saved position.
        if (savedProgress != null) {
            savedProgress.setCurrentPosition(0);
        }

        playCurrent();
    }

    public static void playPrevious() {
        // Sets the backward flag read by handlePlaybackError.
        isPreviousSkip = true;
        // At index 0, or after more than 5000 ms of a prepared song, the index is kept and any
        // saved position is reset to 0; otherwise the index steps back one.
        if (currentIndex == 0) {
            if (savedProgress != null)
                savedProgress.setCurrentPosition(0);
        } else if (prepared && mediaPlayer.getCurrentPosition() > 5000) {
            if (savedProgress != null)
                savedProgress.setCurrentPosition(0);
        } else {
            currentIndex--;
            // Only a negative starting index, such as the -1 marker, gets here; it moves to the
            // last song.
            if (currentIndex < 0) {
                currentIndex = playlist.songs.size() - 1;
            }
        }

        playCurrent();
    }

    /**
     * Plays the current song exactly as playSongAt(null, -1) does, taking the position from saved
     * progress when there is some.
     */
    public static void playSong(@Nullable FileEntry entryToPlay) {
        playSongAt(null, -1);
    }

    /**
     * Loads and starts playlist.songs at currentIndex. A non-null entryToPlay marks an explicit
     * request; progressPercentage is passed on to StartPlaybackTask, with -1 when no position is
     * given. When the same uri is still loaded and no completion is pending it only prepares and
     * starts; otherwise it resets the player, sets the data source and prepares it asynchronously.
     */
    public static void playSongAt(@Nullable FileEntry entryToPlay, int progressPercentage) {
        Logger2.log(Log.DEBUG, "MusicService", AppHelpers.newBuilder("Playing song ")
                .append(entryToPlay != null ? entryToPlay.getUri() : "NULL")
                    .append(" position ")
                    .append(currentIndex)
                    .append(" songs: ")
                    .append(playlist.songs.size())
                .toString());
        if (Debug.checkSilently(currentIndex == -1)) {
            return;
        }

        if (playlist.songs.isEmpty()) {
            Debug.check(currentIndex == -2);
            return;
        }

        // An explicit request clears the backward flag, so a failure of this song is handled as a
        // forward skip.
        if (entryToPlay != null) {
            isPreviousSkip = false;
        }

        //Starting a new content removes the progress file created previously;
        File progressFile = new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                "musicProgressFCv4.srl");

        // Loaded progress supplies the start position for implicit plays, and the file is deleted;
        // savedProgress itself stays in memory.
        if (savedProgress != null) {
            if (entryToPlay == null) {
                progressPercentage = savedProgress.getCurrentPosition();
            }

            progressFile.delete();
        }

        // An explicit request deletes the file even when no progress was loaded.
        if (entryToPlay != null && progressFile.exists())
            progressFile.delete();

        // Registered once for the process. An unplug event (state 0) pauses a playing song while
        // headsetPlugEnabled is set; below N the service is also started before the notification
        // is posted again.
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                        if (!headsetPlugEnabled)
                            return;

                        if (intent.getIntExtra("state", 0) != 0)
                            return;

                        if (!isPlaying)
                            return;

                        pausePlayback(false);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            updateNotification(true);
                        updateNotification(false);
                    }
                }
            };
            BaseApplication.get().registerReceiver(headsetReceiver,
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

        // Recorded for this attempt so an error or pause can refer to it.
        requestedEntry = entryToPlay;
        Song song = playlist.songs.get(currentIndex);

        // A song other than the loaded one, or a pending completion, always starts at 0.
        if ((currentUri != null && !currentUri.equals(song.getContentUri())) || completionPending)
            progressPercentage = 0;

        // Same uri still loaded: only prepareSong runs, and it starts at once if the player is
        // still prepared.
        if (currentUri != null
                && currentUri.equals(song.getContentUri())
                && !completionPending) {
            prepareSong(progressPercentage);
            return;
        }

        // The player must be back in idle before setDataSource accepts a new source.
        playbackStopped = false;
        prepared = false;
        mediaPlayer.reset();

        try {
            currentUri = song.getContentUri();
            Uri preparedUri = currentUri;
            // Uris that ContentUriServer treats as media, judged by mime type and extension, are
            // played through its local proxy unless they are already http or https. Such songs
            // need a network unless the requested entry is readable on the device, and
            // NoInternetException is thrown otherwise.
            if (ContentUriServer.isMediaUri(preparedUri, MimeUtils.getMimeType(song.getFileName()),
                    FileUtils2.getFileExtension(song.getFileName()))) {
                ContentUriServer.getInstance();
                if (!"http".equals(preparedUri.getScheme()) && !"https".equals(preparedUri.getScheme())) {
                    preparedUri = ContentUriServer.buildProxyUri(preparedUri, FileOps.getFileName(preparedUri));
                }

                boolean deviceLocal = entryToPlay != null && entryToPlay.isReadable();
                if (!NetworkUtils.isStrictNetworkAvailable()
                        && !deviceLocal) {
                    throw new NoInternetException();
                }
            }

            mediaPlayer.setDataSource(BaseApplication.get(), preparedUri);
        } catch (Exception e) {
            // Any failure goes to handlePlaybackError. Only a NoInternetException is passed on, so
            // that an emptied queue shows the no-internet message.
            e.printStackTrace();

            handlePlaybackError(e instanceof NoInternetException ? e : null);
            isPlaying = false;
            return;
        }

        // Preparation starts only after the data source was set, and the media session is started
        // where it is supported.
        prepareSong(progressPercentage);

        if (MediaSessionController.isSupported()) {
            MediaSessionController.InstanceHolder.INSTANCE.startSession();
        }
    }

    /**
     * Runs StartPlaybackTask at once if the player is already prepared, else from the prepared
     * listener after prepareAsync. If prepareAsync throws, the error is reported and the
     * corrupted-file message shown only when the current song no longer matches currentUri.
     */
    public static void prepareSong(int progressPercentage) {
        final StartPlaybackTask starting = new StartPlaybackTask(progressPercentage);
        if (prepared) {
            starting.run();
        } else {
            prepared = false;
            mediaPlayer.setOnPreparedListener(new OnPreparedAction(starting));
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Song currentSong = MusicService.getCurrentSong();
                if (currentUri == null
                        || currentSong == null
                        || !currentSong.getContentUri().equals(currentUri)) {
                    reportAudioError();
                    MusicPlayerLogic.showCorruptedMessage();
                }
            }
        }
    }

    /**
     * Loads the serialized progress from musicProgressFCv4.srl into the static state: queue,
     * index, holder uri and position, after deleting older v2 and v3 files. Returns true only when
     * the file names a requested entry; with autoPlay, that entry is looked up in the background
     * and played from the saved position if nothing is playing by then. An unreadable file is
     * deleted and false returned.
     */
    public static synchronized boolean restoreProgress(boolean autoPlay) {
        new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                "musicProgressFCv2.srl").delete();

        new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                "musicProgressFCv3.srl").delete();

        File progressFile = new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                "musicProgressFCv4.srl");
        if (!progressFile.exists())
            return false;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(progressFile));
            savedProgress = (StoreMusicProgress) ois.readObject();

            // restorePlaylist keeps the old current song's index when it is in the new list, but
            // the saved index replaces it right after.
            List<Song> songsList = savedProgress.getSongs();
            if (songsList != null) {
                restorePlaylist(songsList, null);
            }

            currentIndex = savedProgress.getSongPosition();
            MusicService.progressUri = savedProgress.getHolder();

            // Marks the restored song active for getDuration and the focus listener. seekTo does
            // nothing unless the player is already prepared.
            MusicService.hasActiveSong = true;
            int position = savedProgress.getCurrentPosition();
            MusicService.seekTo(position);

            final Uri lastUri = savedProgress.getPlayedByUserHolder();
            if (lastUri != null) {
                if (autoPlay) {
                    new ResultTask<FileEntry>() {
                        @Override
                        public FileEntry compute() {
                            try {
                                return FileOps.getEntry(savedProgress.getPlayedByUserHolder(), null);
                            } catch (Throwable ignored) {
                            }

                            return null;
                        }

                        @Override
                        public void onPostExecute(FileEntry result) {
                            if (result != null) {
                                if (!isPlaying)
                                    MusicService.playSongAt(result, position);
                            }
                        }
                    }.executeOnExecutor(DialogUtils.ThreadPool);
                }

                return true;
            }
            return false;
        } catch (Exception e) {
            // Any read or cast failure deletes the file, so the next start does not try it again.
            Debug.reportException(e);
            progressFile.delete();
        } finally {
            IoUtils.closeQuietly(ois);
        }
        return false;
    }

    public static void updateProgressUri() {
        // Sets progressUri to the navigation parent of the current song's entry; with no song,
        // entry uri or parent, the old value is kept.
        Uri uri = null;

        Song song = getCurrentSong();
        Uri entryUri;
        if (song != null) {
            entryUri = song.getEntryUri();
        } else {
            entryUri = null;
        }
        if (entryUri != null) {
            uri = FileOps.getNavParent(entryUri);
        }

        if (uri != null)
            progressUri = uri;
    }

    public static void sendRefreshBroadcast() {
        // Local broadcast asking the player UI to refresh its state.
        Intent intent = new Intent("ACTION_REFRESH_MEDIA_PLAYER_UI");
        LocalBroadcastManager.getInstance(BaseApplication.get()).sendBroadcast(intent);
    }

    public static void seekTo(int position) {
        // Ignored until prepared; on Lollipop and later the session playback state is refreshed
        // after the seek.
        if (!prepared)
            return;

        mediaPlayer.seekTo(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            MediaSessionController.InstanceHolder.INSTANCE.updatePlaybackState(pausedTransiently);
    }

    public static void reportAudioError() {
        // Sends an audio_error analytics event with the file extension and, when the song has an
        // entry, its quota-used value; with no current song no event is sent.
        Song song = MusicService.getCurrentSong();
        if (song == null)
            return;

        FileEntry entry = song.entry;
        FirebaseEvent e = Analytics.newEvent("audio_error");
        e.putParam("file_extension", MusicService.getCurrentSong().getExtension());
        if (entry != null) {
            e.putParam("size", entry.getQuotaUsed());
        }

        e.send();
    }

    public static void stopAndClear() {
        // Full teardown: leaves the foreground and removes the notification, stops the player
        // before N or resets it from N on, stops the service, drops instance and the session, and
        // deletes saved progress on disk and in memory.
        if (instance != null)
            instance.stopForeground(true);

        isPlaying = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            mediaPlayer.stop();
        else
            mediaPlayer.reset();

        stopPlayback();
        // Cleared at once, so later static calls no longer reach the stopped service.
        instance = null;
        currentSession = null;

        File progressFile = new File(BaseApplication.get().getFilesDir().getAbsolutePath(),
                "musicProgressFCv4.srl");
        if (progressFile.exists())
            progressFile.delete();

        savedProgress = null;
        progressUri = null;
    }

    public static void restorePlaylist(List<Song> songs, Uri lastUri) {
        // Replaces the queue and keeps the current song selected if the new list contains it by
        // equals, else sets index -1. progressUri is set to lastUri, which may be null.
        Song lastSong = getCurrentSong();
        playlist.setSongs(songs);
        if (lastSong != null && playlist != null && playlist.songs.contains(lastSong))
            currentIndex = playlist.songs.indexOf(lastSong);
        else
            currentIndex = -1;

        MusicService.progressUri = lastUri;
    }

    /**
     * Fills the big and collapsed views with click targets, the loop and shuffle icons and the
     * art. On O and later it also sets session metadata and a MediaStyle with five actions.
     */
    public static void setupNotificationActions(Bitmap albumArt, Song song) {
        Intent previousIntent = new Intent(PREVIOUS_INTENT);
        Intent nextIntent = new Intent(NEXT_INTENT);
        Intent playIntent = new Intent(PLAY_PAUSE_INTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            previousIntent.setClass(BaseApplication.get(), MusicNotificationReceiver.class);
            nextIntent.setClass(BaseApplication.get(), MusicNotificationReceiver.class);
            playIntent.setClass(BaseApplication.get(), MusicNotificationReceiver.class);
        }

        PendingIntent pendingPrev = ErrorUtils.createBroadcastPendingIntent(0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.back_button_layout, pendingPrev);
        collapsedContentView.setOnClickPendingIntent(R.id.back_button_layout, pendingPrev);
        PendingIntent pendingNext = ErrorUtils.createBroadcastPendingIntent(0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.next_button_layout, pendingNext);
        collapsedContentView.setOnClickPendingIntent(R.id.next_button_layout, pendingNext);
        PendingIntent pendingPlay = ErrorUtils.createBroadcastPendingIntent(0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        bigContentView.setOnClickPendingIntent(R.id.play_button_layout, pendingPlay);
        collapsedContentView.setOnClickPendingIntent(R.id.play_button_layout, pendingPlay);

        Intent noShuffleIntent = new Intent(NO_SHUFFLE_INTENT).setClass(BaseApplication.get(), MusicNotificationReceiver.class);
        Intent shuffleIntent = new Intent(SHUFFLE_INTENT).setClass(BaseApplication.get(), MusicNotificationReceiver.class);
        Intent noLoopIntent = new Intent(NO_LOOP_INTENT).setClass(BaseApplication.get(), MusicNotificationReceiver.class);
        Intent loopIntent = new Intent(LOOP_INTENT).setClass(BaseApplication.get(), MusicNotificationReceiver.class);
        Intent loopOneIntent = new Intent(LOOP_ONE_INTENT).setClass(BaseApplication.get(), MusicNotificationReceiver.class);

        int loopIcon;

        PendingIntent pendingShuffleIntent = ErrorUtils.createBroadcastPendingIntent(0, shuffleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingLoopIntent = ErrorUtils.createBroadcastPendingIntent(0, loopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingNoShuffleIntent = ErrorUtils.createBroadcastPendingIntent(0, noShuffleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingNoLoopIntent = ErrorUtils.createBroadcastPendingIntent(0, noLoopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent PendingLoopOneIntent = ErrorUtils.createBroadcastPendingIntent(0, loopOneIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Each loop state's button sends the action for another mode: off sends LOOP, all sends
        // LOOP_ONE, and one sends NO_LOOP.
        switch (getLoopState()) {
            case INITIAL:
                loopIcon = R.drawable.ic_loop_off;
                break;
            case SECOND:
                loopIcon = R.drawable.ic_repeat;
                pendingLoopIntent = PendingLoopOneIntent;
                break;
            default:
                loopIcon = R.drawable.ic_repeat_one;
                pendingLoopIntent = pendingNoLoopIntent;
        }


        bigContentView.setOnClickPendingIntent(R.id.state_button_layout, pendingLoopIntent);
        // The shuffle button sends SHUFFLE while shuffle is on and NO_SHUFFLE while it is off, and
        // its icon shows the current mode.
        bigContentView.setOnClickPendingIntent(R.id.shuffle_button_layout, isShuffleOn() ? pendingShuffleIntent : pendingNoShuffleIntent);

        bigContentView.setImageViewResource(R.id.status_bar_state, loopIcon);
        bigContentView.setImageViewResource(R.id.status_bar_shuffle, isShuffleOn() ? R.drawable.ic_shuffle : R.drawable.ic_shuffle_off);

        bigContentView.setImageViewBitmap(R.id.music_notification_album_art, albumArt);
        collapsedContentView.setImageViewBitmap(R.id.music_notification_album_art, albumArt);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The session metadata carries artist, title, art and a duration of -1.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt)
                    .build());

            NotificationCompat.Action prev = new NotificationCompat.Action.Builder(R.drawable.ic_previous_song,
                    "prev", pendingPrev).build();
            NotificationCompat.Action next = new NotificationCompat.Action.Builder(R.drawable.ic_next_song,
                    "next", pendingNext).build();
            int playResId = isPlaying ? R.drawable.ic_pause_mediastyle_notif : R.drawable.ic_play_mediastyle_notif;
            NotificationCompat.Action play = new NotificationCompat.Action.Builder(playResId,
                    "play", pendingPlay).build();

            // The session is activated before its token is attached to the MediaStyle below.
            mediaSession.setActive(true);

            NotificationCompat.Action loopNotifAction = new NotificationCompat.Action.Builder(loopIcon,
                    "repeat", pendingLoopIntent).build();
            NotificationCompat.Action shuffleNotifAction = new NotificationCompat.Action.Builder(
                    isShuffleOn() ? R.drawable.ic_shuffle : R.drawable.ic_shuffle_off,
                    "shuffle", !isShuffleOn() ? pendingNoShuffleIntent : pendingShuffleIntent).build();

            // Actions are added as loop 0, previous 1, play 2, next 3 and shuffle 4, so the
            // compact view's indices 1, 2 and 3 show previous, play and next.
            notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken())
                    .setShowActionsInCompactView(1, 2, 3))
                    .setContentTitle(song.getTitle())
                    .setContentText(song.getArtist())
                    .addAction(loopNotifAction)
                    .addAction(prev)
                    .addAction(play)
                    .addAction(next)
                    .addAction(shuffleNotifAction);

            if (albumArt != null)
                notificationBuilder.setLargeIcon(albumArt);
        }
    }


    public static void toggleShuffle() {
        // Flips the stored flag. apply writes in the background but updates the in-memory
        // preferences at once, so isShuffleOn sees the new value immediately.
        statePreferences.edit().putBoolean("shuffle_state", !isShuffleOn()).apply();
    }

    public static void setLoopState(StateMusicPlayer loopState) {
        // Stores the enum name that getLoopState reads back and turns player looping off; the
        // completion listener turns looping on again for repeat-one.
        statePreferences.edit().putString("loop_state", loopState.name()).apply();
        mediaPlayer.setLooping(false);
    }

    public static void stopForegroundKeepNotification() {
        // Leaves the foreground while keeping the notification on screen.
        if (instance != null)
            instance.stopForeground(false);
    }

    //
    // Lifecycle
    //

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // LifecycleService dispatches its lifecycle events from onBind, so super must be called;
        // the binder returned has no methods.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        // Declares the supported transport actions, routes media buttons through the session
        // callback and publishes the initial playback state.
        super.onCreate();
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_STOP);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-down events are handled, so each press counts once.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                Logger2.log(Log.DEBUG, "Headphones Action", String.valueOf(event.getKeyCode()));
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Each press posts ResetIndexRunnable to run 500 ms later; when two
                        // presses are counted, the second resets the count and skips ahead.
                        mediaButtonClicks++;
                        BaseApplication.mainHandler.postDelayed(ResetIndexRunnable.INSTANCE, 500);

                        // a double click skips to the next song
                        if (mediaButtonClicks == 2) {
                            mediaButtonClicks = 0;
                            // Saved progress is loaded without autoplay before the skip, so the
                            // skip works on the restored queue.
                            restoreProgress(false);
                            playNext();
                            return true;
                        }

                        // A single press loads progress with autoplay, then pauses a playing
                        // player and leaves the foreground, or resumes the current song and starts
                        // the service.
                        restoreProgress(true);
                        if (mediaPlayer.isPlaying()) {
                            pausePlayback(true);

                            updateNotification(false);
                            stopForegroundKeepNotification();
                        } else {
                            playSongAt(null, -1);
                            updateNotification(true);
                        }

                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        // Next and previous also load saved progress without autoplay before
                        // skipping.
                        restoreProgress(false);
                        playNext();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        restoreProgress(false);
                        playPrevious();
                        return true;
                    default:
                        return super.onMediaButtonEvent(mediaButtonEvent);
                }
            }
        });

        mediaSession.setPlaybackState(stateBuilder.build());

        LifecycleOwner lo = this;
        Lifecycle.Event upEvent = Lifecycle.Event.ON_CREATE;
        EnsureSongReadyTask readyTask = EnsureSongReadyTask.INSTANCE;
        // The receiver is bound to this service's lifecycle from ON_CREATE, with
        // EnsureSongReadyTask wrapped as its callback.
        new AccountChangedLifecycleReceiver(lo, upEvent, new RunnableIntentCallback(readyTask));
    }

    @Override
    public void onDestroy() {
        // The static reference is dropped first, so static helpers stop calling into the ending
        // service; then the player UI is hidden.
        instance = null;
        hideMediaPlayerUi();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        if (instance != null) {
            // Only one running instance is expected; instance is then pointed at this service.
            Debug.check(instance == this);
        }
        instance = this;

        // After a restart the queue or index can be missing, so saved progress is loaded without
        // autoplay before the notification is built.
        if (playlist.songs.size() == 0 || currentIndex == -1) {
            restoreProgress(false);
        }

        updateNotification(false);

        // When no notification could be built, a blank one is still passed to startForeground and
        // the player is then torn down.
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            Debug.assertFailed(AppHelpers.newBuilder("Notification is null, songs: ")
                    .append(playlist.songs.size())
                    .toString());
            startForeground(NOTIFICATION_ID, new Notification());
            stopAndClear();
        }

        // Passes any media button key event in the start intent to the session callback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Removing the app task stops the service only while nothing is playing; playback
        // otherwise continues.
        if (!isPlaying) {
            stopPlayback();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false asks for no onRebind call on later binds.
        return false;
    }

    /**
     * Loop modes stored by name in preferences: INITIAL stops after the last song, SECOND wraps
     * around through playNext, and REPEAT loops one song. label holds a short text for each mode.
     */
    public enum StateMusicPlayer {
        INITIAL("off"), SECOND("all"), REPEAT("one");

        public final String label;

        StateMusicPlayer(String label) {
            this.label = label;
        }
    }

    public class LocalBinder extends Binder {
    }
}
