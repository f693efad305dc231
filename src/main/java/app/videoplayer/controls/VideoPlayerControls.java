/*
 * Binds the player's on-screen controls: it finds each control in the video view's parent layout,
 * wires the tap, long-press and seek listeners, and shows or hides the whole overlay. show()
 * schedules a hide through scheduleHide(), and show() and hide() both report to an optional
 * visibility listener. Progress arrives in milliseconds through updateProgress(), which converts
 * it to the seek bar's 0–100 scale; the seek listener maps that scale back onto the media player's
 * duration. The player and the listener are held through weak references.
 */
package app.videoplayer.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.video_player.VideoPlayer;
import com.fenlerel.video_player.VideoPlayerActivity;

import app.about.utils.ActivityUtils;
import app.favorites.BookmarkManager;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * VideoView controls
 */
public class VideoPlayerControls {
    public ConstraintLayout buttonsLayout;
    public SeekBar seekBar;
    public TextView titleView;
    public TextView currentTimeView;
    public TextView durationView;
    public AppCompatImageView playPauseButton;
    public Runnable hideRunnable;
    public AppCompatImageView rewindButton;
    public AppCompatImageView nextButton;
    public AppCompatImageView prevButton;
    public AppCompatImageView forwardButton;
    public View fadeOverlay;
    public ConstraintLayout topControls;
    public AppCompatImageView rotateLockButton;
    /**
     * Clip length in ms and the divisor in updateProgress; it needs a positive value for the
     * percentage to mean anything.
     */
    public int duration;
    /**
     * Held weakly: once the listener is collected, get() returns null, which show() and hide()
     * test for.
     */
    public WeakReference<VideoPlayerControls.VisibilityListener> visibilityListener;
    public WeakReference<VideoPlayer> playerRef;
    public boolean controlsVisible = true;
    public VideoPlayerActivity activity = null;
    /**
     * Set by a rotate-lock tap and cleared by a long press; it is also copied into the player's
     * singleItemMode.
     */
    public boolean rotationLocked = false;
    public AppCompatImageView shareButton;
    public AppCompatImageView bookmarkButton;
    public AppCompatImageView loopButton;
    /**
     * Seek bar progress is treated as a 0–100 percentage.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. The setProgress calls from updateProgress arrive with fromUser
            // false and are ignored, which keeps progress updates from seeking in a loop.
            if (!fromUser || playerRef.get() == null) {
                return;
            }
            VideoView videoView = playerRef.get().videoView;
            // canSeekForward gates every seek, including drags backward.
            if (videoView != null && videoView.canSeekForward()) {
                VideoPlayer videoPlayer = playerRef.get();
                float percent = progress;
                boolean wasPlaying = playerRef.get().isPlaying();
                if (wasPlaying) {
                    videoPlayer.pendingPlay = true;
                }
                try {
                    // Maps the percentage to ms: 25 on a 200 000 ms clip seeks to 50 000. An
                    // IllegalStateException from the media player is ignored, and any other error
                    // is logged.
                    videoPlayer.videoView.seekTo((int) (percent / 100.0F * videoPlayer.mediaPlayer.getDuration()));
                } catch (IllegalStateException ignored) {
                } catch (Throwable e) {
                    Debug.logError(e);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public VideoPlayerControls(VideoPlayer player) {
        // Bound once so that scheduleHide and hide remove exactly the callback that was posted.
        hideRunnable = this::hide;
        playerRef = new WeakReference(player);
        VideoPlayer videoPlayer = playerRef.get();
        // All controls are looked up under the video view's parent, so the layout must hold them
        // there. A missing id yields null, which fails at the listener calls below.
        ViewGroup parent = (ViewGroup) videoPlayer.videoView
                .getParent();

        buttonsLayout = (ConstraintLayout) parent.findViewById(R.id.video_player_buttons_layout);
        playPauseButton = (AppCompatImageView) parent.findViewById(R.id.video_player_play_pause);
        rewindButton = (AppCompatImageView) parent.findViewById(R.id.video_player_rewind);
        forwardButton = (AppCompatImageView) parent.findViewById(R.id.video_player_forward);
        prevButton = (AppCompatImageView) parent.findViewById(R.id.video_player_prev);
        nextButton = (AppCompatImageView) parent.findViewById(R.id.video_player_next);
        seekBar = (SeekBar) parent.findViewById(R.id.video_player_seek_bar);
        titleView = (TextView) parent.findViewById(R.id.video_title);
        currentTimeView = (TextView) parent.findViewById(R.id.video_player_current_time);
        durationView = (TextView) parent.findViewById(R.id.video_player_duration);

        fadeOverlay = parent.findViewById(R.id.video_player_fade_overlay);
        topControls = (ConstraintLayout) parent.findViewById(R.id.video_player_top_controls_layout);
        rotateLockButton = (AppCompatImageView) parent.findViewById(R.id.video_player_rotate_lock);
        shareButton = (AppCompatImageView) parent.findViewById(R.id.video_player_share);
        bookmarkButton = (AppCompatImageView) parent.findViewById(R.id.video_player_bookmark);
        loopButton = (AppCompatImageView) parent.findViewById(R.id.video_player_loop);

        playPauseButton.setOnClickListener(new ControlsClickListener2(this));
        rewindButton.setOnClickListener(new ControlsClickListener2(this));
        forwardButton.setOnClickListener(new ControlsClickListener2(this));
        prevButton.setOnClickListener(new ControlsClickListener2(this));
        nextButton.setOnClickListener(new ControlsClickListener2(this));
        shareButton.setOnClickListener(new ControlsClickListener2(this));
        bookmarkButton.setOnClickListener(new ControlsClickListener2(this));
        rotateLockButton.setOnClickListener(new ControlsClickListener2(this));
        rotateLockButton.setOnLongClickListener(new RotateLockLongClickListener(this));
        loopButton.setOnClickListener(new ControlsClickListener2(this));
        int mode = ActivityUtils.defaultMode;
        ViewUtils
                .setVisible(
                        rotateLockButton, !DeviceUtils.isTelevisionMode() && !VersionCompatibilityUtils.isPremiumOverlay());
        seekBar.setOnSeekBarChangeListener(seekListener);
        // The initial state assumes playback is starting: zero elapsed time and a pause icon.
        currentTimeView.setText("00:00");
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean show);
    }

    public void enableSkipButtons() {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    public void hide() {
        controlsVisible = false;

        fadeOverlay.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        topControls.setVisibility(View.GONE);
        // Cancels any pending hide, so a later show() starts a fresh 3 s timer.
        buttonsLayout.removeCallbacks(hideRunnable);
        if (visibilityListener.get() != null) {
            visibilityListener.get().onVisibilityChanged(false);
        }
    }

    /**
     * Splits ms into hours, minutes and seconds, truncating: 3 725 000 ms gives 01:02:05. Under an
     * hour the hours are dropped, so 125 000 ms gives 02:05.
     */
    public final String formatTime(int millis) {
        long total = (long) millis;
        long hours = total / 3600000;
        int afterHours = millis - ((int) (3600000 * hours));
        long afterHoursLong = (long) afterHours;
        long minutes = afterHoursLong / 60000;
        int afterMinutes = afterHours - ((int) (60000 * minutes));
        long afterMinutesLong = (long) afterMinutes;
        long seconds = afterMinutesLong / 1000;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
        }
        return String.format("%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds));
    }

    public void scheduleHide() {
        // Removing first means repeated calls push the hide back instead of stacking timers; the
        // controls hide 3000 ms after the last call.
        buttonsLayout.removeCallbacks(hideRunnable);
        buttonsLayout.postDelayed(hideRunnable, 3000);
    }

    public void show() {
        controlsVisible = true;

        fadeOverlay.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        topControls.setVisibility(View.VISIBLE);
        scheduleHide();
        if (visibilityListener.get() != null) {
            visibilityListener.get().onVisibilityChanged(true);
        }
    }

    public void updateBookmarkState() {
        // Requires a live player, because get() is dereferenced directly.
        bookmarkButton.setActivated(BookmarkManager.isBookmarked(playerRef.get().getPlayableUri()));
    }

    public void updateProgress(int position) {
        currentTimeView.setText(formatTime(position));
        // Float division followed by truncation: 30 000 of 120 000 ms gives 25.
        int progress = (int) ((((float) position) / ((float) duration)) * 100.0f);
        seekBar.setProgress(progress);
        if (playerRef.get() != null) {
            // The icon is refreshed from the real playing state on every update, so it stays
            // correct after playback changes elsewhere.
            if (playerRef.get().isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }
}
