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
     * One instance of this handler serves every control button and dispatches on the clicked view.
     */
    public final VideoPlayerControls controls;


    public ControlsClickListener2(VideoPlayerControls controls) {
        this.controls = controls;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerControls ctrl = this.controls;
        VideoPlayer.VideoPlayerLoopMode videoPlayerLoopMode = VideoPlayer.VideoPlayerLoopMode.INITIAL;
        // The player is held weakly. Once it is collected, clicks are ignored.
        if (ctrl.playerRef.get() == null) {
            return;
        }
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
            // Skips 10 s ahead, clamped to the duration. At 95000 ms with a 100000 ms duration, it
            // seeks to 100000.
            int newPosition = videoPlayer.videoView.getCurrentPosition() + 10000;
            if (newPosition > videoPlayer.videoView.getDuration()) {
                newPosition = videoPlayer.videoView.getDuration();
            }
            videoPlayer.videoView.seekTo(newPosition);
            ctrl.scheduleHide();
        }
        if (view == ctrl.rewindButton
                && ctrl.playerRef.get().videoView.canSeekBackward()) {
            VideoPlayer videoPlayer2 = ctrl.playerRef.get();
            int currentPosition2 = videoPlayer2.videoView.getCurrentPosition();
            // Skips 10 s back without going below 0. At 4000 ms, it seeks to 0.
            videoPlayer2.videoView.seekTo(currentPosition2 >= 10000 ? currentPosition2 - 10000 : 0);
            ctrl.scheduleHide();
        }
        if (view == ctrl.nextButton) {
            ctrl.playerRef.get().playNext();
        }
        if (view == ctrl.prevButton) {
            VideoPlayer playRef = ctrl.playerRef.get();
            int currentIndex = playRef.currentIndex;
            // At the first item, INITIAL loop mode stops here with a toast. Any other mode wraps
            // to the last playlist item.
            if (currentIndex > 0) {
                playRef.currentIndex = currentIndex - 1;
            } else if (playRef.loopMode == videoPlayerLoopMode) {
                Toast t3 = Toast.makeText(playRef.controls.activity, R.string.no_previous_video, Toast.LENGTH_LONG);
                // Every toast in this class sits bottom-centred, 190 px above the bottom edge.
                t3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                t3.show();
                return;
            } else {
                playRef.currentIndex = playRef.playlist.size() - 1;
            }
            playRef.currentUri = playRef.playlist.get(playRef.currentIndex).getUri();
            playRef.setVideoUri(playRef.currentUri);
            if (!playRef.videoView.isPlaying()) {
                playRef.play();
            }
            VideoPlayerControls controls2 = playRef.controls;
            controls2.updateBookmarkState();
            playRef.updateTitle();
        }
        if (view == ctrl.bookmarkButton) {
            VideoPlayer videoPlayer3 = ctrl.playerRef.get();
            final Uri uri = videoPlayer3.getPlayableUri();
            // Without the bookmarks feature the click only pauses playback, guarded by a check on
            // mediaPlayer.
            if (!PremiumFeatures.isAvailable(
                    videoPlayer3.controls.activity,
                    PremiumFeatures.BOOKMARKS)) {
                if (!Debug.checkSilently(videoPlayer3.mediaPlayer == null)) {
                    videoPlayer3.pause();
                }
            } else if (BookmarkManager.isBookmarked(uri)) {
                VideoPlayerControls ctrl2 = videoPlayer3.controls;
                // The bookmark state is checked again before acting, and the button's activated
                // state is flipped to match.
                if (BookmarkManager.isBookmarked(ctrl2.playerRef.get().getPlayableUri())) {
                    Toast t4 = Toast.makeText(ctrl2.activity, null, Toast.LENGTH_LONG);
                    t4.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                    new FavoriteRemoveTask(
                            new FileEntry[]{
                                    ctrl2.playerRef.get().getCurrentItem()
                            }, t4, null)
                            .start();
                    ctrl2.bookmarkButton.setActivated(false);
                }
            } else {
                VideoPlayerControls ctrl3 = videoPlayer3.controls;
                if (!BookmarkManager.isBookmarked(ctrl3.playerRef.get().getPlayableUri())) {
                    Toast t20 = Toast.makeText(ctrl3.activity, null, Toast.LENGTH_LONG);
                    t20.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
                    BookmarkManager.addFavorites(
                            null, null, t20, ctrl3.playerRef.get().getCurrentItem());
                    ctrl3.bookmarkButton.setActivated(true);
                }
            }
        }
        if (view == ctrl.shareButton) {
            FileEntry currentItem = ctrl.playerRef.get().getCurrentItem();
            if (currentItem != null) {
                // A share link is tried first. The generic share is the fallback.
                if (!NorveTroBrowserWithDrawer.launchShareLink(ctrl.activity, currentItem)) {
                    VideoPlayerActivity activity = ctrl.activity;
                    FileEntry[] entryArr = {currentItem};
                    MusicDirHandler.Companion.share(activity, entryArr);
                }
                // Playback pauses after sharing in either path.
                ctrl.playerRef.get().pause();
            }
        }
        if (view == ctrl.rotateLockButton) {
            String message = null;
            int orientation = ctrl.activity.getResources().getConfiguration().orientation;
            int flags = 0;
            // When already locked, a tap switches to the opposite orientation. When unlocked, it
            // locks the current one. An undefined orientation falls back to SENSOR, and the toast
            // then gets a null message.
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
            VideoPlayer videoPlayerRef4 = ctrl.playerRef.get();
            // Stored on the player as well as applied, so the player keeps the chosen orientation.
            videoPlayerRef4.requestedOrientation = flags;
            ctrl.activity.setRequestedOrientation(flags);
            if (!ctrl.rotationLocked) {
                ctrl.rotateLockButton.setActivated(true);
            }
            Toast t6 = Toast.makeText(ctrl.activity, message, Toast.LENGTH_LONG);
            t6.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 190);
            t6.show();
            // After any tap the lock is on. Only the long press clears it. singleItemMode mirrors
            // the lock.
            ctrl.rotationLocked = true;
            VideoPlayer videoPlayerRef5 = ctrl.playerRef.get();
            videoPlayerRef5.singleItemMode = ctrl.rotationLocked;
        }
        if (view == ctrl.loopButton) {
            VideoPlayer videoPlayer5 = ctrl.playerRef.get();
            // The icon is chosen from the mode before cycleLoopMode runs.
            if (videoPlayer5.loopMode == videoPlayerLoopMode) {
                videoPlayer5.cycleLoopMode();
                ctrl.loopButton.setImageResource(R.drawable.ic_repeat);
            } else {
                VideoPlayer.VideoPlayerLoopMode loopMode = videoPlayer5.loopMode;
                VideoPlayer.VideoPlayerLoopMode videoPlayerLoopMode2 = VideoPlayer.VideoPlayerLoopMode.REPEAT;
                if (loopMode == videoPlayerLoopMode2) {
                    videoPlayer5.cycleLoopMode();
                    ctrl.loopButton.setImageResource(R.drawable.ic_repeat_one);
                } else {
                    videoPlayer5.cycleLoopMode();
                    ctrl.loopButton.setImageResource(R.drawable.ic_loop_off);
                }
            }
            ctrl.scheduleHide();
        }
    }
}
