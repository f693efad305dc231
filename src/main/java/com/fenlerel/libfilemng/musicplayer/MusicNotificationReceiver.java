package com.fenlerel.libfilemng.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the actions of the music notification built by MusicService.updateNotification and
 * setupNotificationActions: previous, next, play/pause, shuffle, loop and dismiss.
 */
public class MusicNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_PREVIOUS = "com.fenlerel.libfilemng.musicplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.fenlerel.libfilemng.musicplayer.ACTION_NEXT";
    public static final String ACTION_PLAY_PAUSE = "com.fenlerel.libfilemng.musicplayer.ACTION_PLAY_PAUSE";
    public static final String ACTION_SHUFFLE = "com.fenlerel.libfilemng.musicplayer.ACTION_SHUFFLE";
    public static final String ACTION_NO_SHUFFLE = "com.fenlerel.libfilemng.musicplayer.ACTION_NO_SHUFFLE";
    public static final String ACTION_LOOP = "com.fenlerel.libfilemng.musicplayer.ACTION_LOOP";
    public static final String ACTION_LOOP_ONE = "com.fenlerel.libfilemng.musicplayer.ACTION_LOOP_ONE";
    public static final String ACTION_NO_LOOP = "com.fenlerel.libfilemng.musicplayer.ACTION_NO_LOOP";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.fenlerel.libfilemng.musicplayer.ACTION_NOTIFICATION_DISMISSED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        switch (action) {
            case ACTION_PREVIOUS:
                MusicService.restoreProgress(false);
                MusicService.playPrevious();
                break;
            case ACTION_NEXT:
                MusicService.restoreProgress(false);
                MusicService.playNext();
                break;
            case ACTION_PLAY_PAUSE:
                togglePlayback();
                break;
            // The shuffle button sends ACTION_SHUFFLE while shuffle is on and ACTION_NO_SHUFFLE
            // while it is off; each turns it to the other state.
            case ACTION_SHUFFLE:
                if (MusicService.isShuffleOn())
                    MusicService.toggleShuffle();
                refreshNotification();
                break;
            case ACTION_NO_SHUFFLE:
                if (!MusicService.isShuffleOn())
                    MusicService.toggleShuffle();
                refreshNotification();
                break;
            // Loop cycle as shown on the button: INITIAL sends LOOP (to SECOND), SECOND sends
            // LOOP_ONE (to REPEAT), REPEAT sends NO_LOOP (back to INITIAL).
            case ACTION_LOOP:
                MusicService.setLoopState(MusicService.StateMusicPlayer.SECOND);
                refreshNotification();
                break;
            case ACTION_LOOP_ONE:
                MusicService.setLoopState(MusicService.StateMusicPlayer.REPEAT);
                refreshNotification();
                break;
            case ACTION_NO_LOOP:
                MusicService.setLoopState(MusicService.StateMusicPlayer.INITIAL);
                refreshNotification();
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                // Dismissing stops playback and hides the player, as the controller's close does.
                MusicService.stopAndClear();
                MusicService.hideMediaPlayerUi();
                break;
            default:
                return;
        }
        MusicService.sendRefreshBroadcast();
    }

    private static void togglePlayback() {
        MusicService.restoreProgress(false);
        if (MusicService.playlist.songs.size() == 0)
            return;

        if (MusicService.isPlaying) {
            MusicService.pausePlayback(true);
            // Below API 24 the notification is refreshed in foreground form; from 24 on the
            // service leaves the foreground and the notification stays up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                MusicService.updateNotification(true);
            } else {
                MusicService.updateNotification(false);
                MusicService.stopForegroundKeepNotification();
            }
        } else {
            MusicService.playSongAt(null, -1);
            MusicService.updateNotification(true);
        }
    }

    private static void refreshNotification() {
        // Only while a song is loaded is there a notification to redraw.
        if (MusicService.getCurrentSong() != null)
            MusicService.updateNotification(false);
    }
}
