/*
 * Passes MediaPlayer errors to the player listener with only the what code; extra is dropped, and
 * the listener's return value decides whether MediaPlayer goes on to call its completion listener.
 */
package app.videoplayer.controls;

import android.media.MediaPlayer;

import com.fenlerel.video_player.VideoPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener
{
    public final VideoPlayer.PlayerListener errorCallback;

    public ErrorListener(final VideoPlayer.PlayerListener errorCallback) { this.errorCallback = errorCallback; }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) { return errorCallback.onError(what); }
}
