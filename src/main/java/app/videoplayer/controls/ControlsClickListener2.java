/*
 * Handles taps on the player's control buttons by comparing the tapped view with the buttons held
 * in VideoPlayerControls and acting on the VideoPlayer reached through its weak reference. Each
 * button has its own if-block, so a tap runs the block whose button matches the view, and seek and
 * loop taps restart the auto-hide timer. The listener reads and writes state shared by both
 * objects: the player's index, URI, loop mode, requested orientation and single-item flag, and the
 * controls' rotation-lock flag and button images.
 */
package app.videoplayer.controls;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.video_player.VideoPlayer;
import com.fenlerel.video_player.VideoPlayerActivity;

import app.accounts.files.FileEntry;
import app.actions.browse.MusicDirHandler;
import app.favorites.BookmarkManager;
import app.favorites.FavoriteRemoveTask;
import app.core2.BaseApplication;

/**
 * OnClickListener
 */
public final class ControlsClickListener2 implements View.OnClickListener {
    /**
     * Shared controls; VideoPlayerControls attaches a separate instance of this listener to each
     * button, and all of them point back here.
     */
    public final VideoPlayerControls controls;


    public ControlsClickListener2(VideoPlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerControls ctrl = this.controls;
        // INITIAL is the loop mode that the prev and loop branches compare against.
        VideoPlayer.VideoPlayerLoopMode videoPlayerLoopMode = VideoPlayer.VideoPlayerLoopMode.INITIAL;
        // The player is held weakly; once it has been collected, taps do nothing.
        if (ctrl.playerRef.get() == null) {
            return;
        }
        // Toggles on the view's actual playing state rather than the icon, then shows the icon for
        // the next action.
        if (view == ctrl.playPauseButton) {
            if (ctrl.playerRef.get().videoView.isPlaying()) {
                ctrl.playerRef.get().pause();
                ctrl.playPauseButton.setImageResource(R.drawable.ic_play);
            } else {
                ctrl.playerRef.get().play();
                ctrl.playPauseButton.setImageResource(R.drawable.ic_pause);
            }
        }
        if (view == ctrl.forwardButton
                && ctrl.playerRef.get().videoView.canSeekForward()) {
            VideoPlayer videoPlayer = ctrl.playerRef.get();
            // Jumps 10 s ahead, clamped to the duration: at 55 000 ms of a 60 000 ms clip, 65 000
            // becomes 60 000.
            int newPosition = videoPlayer.videoView.getCurrentPosition() + 10000;
            if (newPosition > videoPlayer.videoView.getDuration()) {
                newPosition = videoPlayer.videoView.getDuration();
            }
            videoPlayer.videoView.seekTo(newPosition);
            ctrl.scheduleHide();
        }
        if (view == ctrl.rewindButton
                && ctrl.playerRef.get().videoView.canSeekBackward()) {
            VideoPlayer videoPlayer = ctrl.playerRef.get();
            int currentPosition = videoPlayer.videoView.getCurrentPosition();
            // Jumps 10 s back, floored at 0: 4 000 ms seeks to 0 and 25 000 ms seeks to 15 000.
            videoPlayer.videoView.seekTo(currentPosition >= 10000 ? currentPosition - 10000 : 0);
            ctrl.scheduleHide();
        }
        if (view == ctrl.nextButton) {
            ctrl.playerRef.get().playNext();
        }
        if (view == ctrl.prevButton) {
            VideoPlayer playRef = ctrl.playerRef.get();
            int currentIndex = playRef.currentIndex;
            // Steps back one item. At index 0 it wraps to the last item, unless the loop mode is
            // INITIAL; then a toast is shown and the method returns with nothing changed.
            if (currentIndex > 0) {
                playRef.currentIndex = currentIndex - 1;
            } else if (playRef.loopMode == videoPlayerLoopMode) {
                Toast toast = Toast.makeText(playRef.controls.activity, R.string.no_previous_video, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                toast.show();
                return;
            } else {
                playRef.currentIndex = playRef.playlist.size() - 1;
            }
            // After the index moves, the URI is reloaded, playback resumes if it had stopped, and
            // the bookmark icon and title are refreshed for the new item.
            playRef.currentUri = playRef.playlist.get(playRef.currentIndex).getUri();
            playRef.setVideoUri(playRef.currentUri);
            if (!playRef.videoView.isPlaying()) {
                playRef.play();
            }
            playRef.controls.updateBookmarkState();
            playRef.updateTitle();
        }
        if (view == ctrl.bookmarkButton) {
            VideoPlayer videoPlayer = ctrl.playerRef.get();
            final Uri uri = videoPlayer.getPlayableUri();
            // Without the bookmarks premium feature the tap only pauses playback, and it skips the
            // pause when Debug.checkSilently reports the media player as null.
            if (!PremiumFeatures.isAvailable(
                    videoPlayer.controls.activity,
                    PremiumFeatures.BOOKMARKS)) {
                if (!Debug.checkSilently(videoPlayer.mediaPlayer == null)) {
                    videoPlayer.pause();
                }
            } else if (BookmarkManager.isBookmarked(uri)) {
                VideoPlayerControls playerControls = videoPlayer.controls;
                if (BookmarkManager.isBookmarked(playerControls.playerRef.get().getPlayableUri())) {
                    // The toast is built with no text and passed to the task; it is not shown
                    // here.
                    Toast toast = Toast.makeText(playerControls.activity, null, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                    new FavoriteRemoveTask(
                            new FileEntry[]{
                                    playerControls.playerRef.get().getCurrentItem()
                            }, toast, null)
                            .start();
                    playerControls.bookmarkButton.setActivated(false);
                }
            } else {
                VideoPlayerControls playerControls = videoPlayer.controls;
                if (!BookmarkManager.isBookmarked(playerControls.playerRef.get().getPlayableUri())) {
                    Toast toast = Toast.makeText(playerControls.activity, null, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                    BookmarkManager.addFavorites(
                            null, null, toast, playerControls.playerRef.get().getCurrentItem());
                    playerControls.bookmarkButton.setActivated(true);
                }
            }
        }
        if (view == ctrl.shareButton) {
            FileEntry currentItem = ctrl.playerRef.get().getCurrentItem();
            if (currentItem != null) {
                // The share-link launch is tried first; when it returns false, the item is shared
                // as a file entry instead. Either way playback pauses.
                if (!NorveTroBrowserWithDrawer.launchShareLink(ctrl.activity, currentItem)) {
                    VideoPlayerActivity activity = ctrl.activity;
                    FileEntry[] entryArr = {currentItem};
                    MusicDirHandler.Companion.share(activity, entryArr);
                }
                ctrl.playerRef.get().pause();
            }
        }
        if (view == ctrl.rotateLockButton) {
            String message = null;
            // Picks the lock from the current orientation. If a lock is already on, the tap flips
            // to the opposite orientation; if not, it locks the one now shown. An undefined
            // orientation falls back to SENSOR and leaves the message null.
            int orientation = ctrl.activity.getResources().getConfiguration().orientation;
            int flags = 0;
            if (ctrl.rotationLocked) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    message = BaseApplication.get().getString(R.string.video_orientation_locked_landscape);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    message = BaseApplication.get().getString(R.string.video_orientation_locked_portrait);
                } else {
                    flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                message = BaseApplication.get().getString(R.string.video_orientation_locked_portrait);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                message = BaseApplication.get().getString(R.string.video_orientation_locked_landscape);
            } else {
                flags = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
            VideoPlayer videoPlayer = ctrl.playerRef.get();
            // The requested orientation is stored on the player as well as applied to the
            // activity.
            videoPlayer.requestedOrientation = flags;
            ctrl.activity.setRequestedOrientation(flags);
            if (!ctrl.rotationLocked) {
                ctrl.rotateLockButton.setActivated(true);
            }
            Toast toast = Toast.makeText(ctrl.activity, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
            toast.show();
            // Every tap leaves the lock on; RotateLockLongClickListener clears it. The player's
            // singleItemMode mirrors the lock flag.
            ctrl.rotationLocked = true;
            ctrl.playerRef.get().singleItemMode = ctrl.rotationLocked;
        }
        if (view == ctrl.loopButton) {
            VideoPlayer videoPlayer = ctrl.playerRef.get();
            // The icon shows the mode after cycling: INITIAL gives the repeat icon, REPEAT gives
            // repeat-one, and any other mode gives loop-off.
            if (videoPlayer.loopMode == videoPlayerLoopMode) {
                videoPlayer.cycleLoopMode();
                ctrl.loopButton.setImageResource(R.drawable.ic_repeat);
            } else {
                VideoPlayer.VideoPlayerLoopMode loopMode = videoPlayer.loopMode;
                if (loopMode == VideoPlayer.VideoPlayerLoopMode.REPEAT) {
                    videoPlayer.cycleLoopMode();
                    ctrl.loopButton.setImageResource(R.drawable.ic_repeat_one);
                } else {
                    videoPlayer.cycleLoopMode();
                    ctrl.loopButton.setImageResource(R.drawable.ic_loop_off);
                }
            }
            ctrl.scheduleHide();
        }
    }
}
