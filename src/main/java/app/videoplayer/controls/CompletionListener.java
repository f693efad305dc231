/*
 * Reacts to the end of playback: marks the player as stopped with play requested, moves the
 * progress bar to the full duration, removes the stored resume position of the finished URI, then
 * notifies the player's listener. In INITIAL loop mode it also keeps the controls on screen by
 * cancelling their pending auto-hide. It works on the same VideoPlayer fields and controls that
 * the other listeners of this package update.
 */
package app.videoplayer.controls;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.video_player.VideoPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener
{
    public final VideoPlayer player;
    public final VideoView view;
    public final VideoPlayer.PlayerListener callback;

    public CompletionListener(
            final VideoPlayer player,
            final VideoView view,
            final VideoPlayer.PlayerListener callback)
    {
        this.player = player;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer)
    {
        player.playRequested = true;
        player.playing = false;
        player.dismissOnboarding(false);
        // Uses the total duration instead of the current position, so the bar ends full even if
        // the last progress update was taken shortly before the end.
        player.controls.updateProgress(view.getDuration());

        // Drop the saved playback position of the finished video
        SQLiteOpenHelper progressStore = player.progressStore;
        Uri uri = player.currentUri;
        if (!Debug.wtf(uri == null))
        {
            SQLiteDatabase db = progressStore.getWritableDatabase();
            db.beginTransaction();
            // The row is keyed by the URI string in the title column; the transaction is marked
            // successful only when at least one row was removed, otherwise endTransaction rolls it
            // back, which for zero deleted rows changes nothing.
            if (db.delete("progress_records", "title = ?", new String[] {uri.toString()}) > 0)
                db.setTransactionSuccessful();
            db.endTransaction();
        }

        callback.onCompleted();
        if (player.loopMode == VideoPlayer.VideoPlayerLoopMode.INITIAL)
        {
            player.controls.show();
            VideoPlayerControls controls = player.controls;
            // Runs after show(), so any hideRunnable queued on buttonsLayout, including one that
            // show() may queue, is cancelled and the controls stay visible.
            controls.buttonsLayout.removeCallbacks(controls.hideRunnable);
        }
    }
}
