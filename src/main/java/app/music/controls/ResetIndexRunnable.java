/*
 * Shared runnable that sets the music service's media button click count back to zero.
 */
package app.music.controls;

import com.fenlerel.libfilemng.musicplayer.MusicService;

public final class ResetIndexRunnable implements Runnable {
    public static final ResetIndexRunnable INSTANCE = new ResetIndexRunnable();

    @Override
    public final void run() {
        MusicService.mediaButtonClicks = 0;
    }
}
