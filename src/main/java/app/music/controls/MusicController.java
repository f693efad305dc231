/*
 * Drives the app's music playback controls: a compact bar with play/pause, previous, next,
 * shuffle, repeat and a seek bar, plus a fullscreen player with artwork and source info when the
 * device is not in television mode. Playback state is read from and changed through static members
 * of MusicService, and each update method copies that state into the views. show() starts a
 * handler loop that refreshes progress every 250 ms while the controls are visible and music
 * plays; hide() and seek drags stop it. Fullscreen opens on an upward fling, a pending request or
 * the first played song, and closes on a downward fling or hideFullscreen(); both paths retint the
 * status bar. The constructor must run first, because it looks up the views and wires every
 * listener.
 */
package app.music.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.musicplayer.MusicControllerGestureView;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerFullscreenGestureView;
import com.fenlerel.libfilemng.musicplayer.MusicPlayerLogic;
import com.fenlerel.libfilemng.musicplayer.MusicQueueFragment;
import com.fenlerel.libfilemng.musicplayer.MusicService;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.libfilemng.musicplayer.StoreMusicProgress;
import com.fenlerel.library.FcLibraryFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.share.DropDownPopup;
import app.core2.BaseApplication;
import app.files.Locations;
import app.analytics.events.Analytics;
import app.iap.web.GoPremiumActivity;
import app.favorites.BookmarkManager;
import app.accounts.files.FileEntry;
import app.helpers.AppHelpers;
import app.ribbon.viewoptions.EntryAdapter;
import app.media.session.MediaSessionController;
import app.tasks.ResultTask;
import app.share.picker.DeviceUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.VaultMenuHost;

import java.util.List;

/**
 * Registers itself as the gesture listener; only onFling acts, and the other callbacks return
 * false or do nothing.
 */
public class MusicController extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Shared by every instance; holds the flag that makes the first-play fullscreen opening in
     * show() happen only once.
     */
    public static final SharedPreferences musicPrefs;
    /**
     * Loaded once in the static initializer and shared by every controller; updatePlayPauseIcon
     * swaps these on the pause button.
     */
    public static final Drawable playIcon;
    public static final Drawable pauseIcon;
    public MusicControllerGestureView controllerView;
    public View panelView;
    public View wrapperView;
    public FileBrowserActivity host;
    public MusicPlayerLogic fragmentLogic;
    /**
     * Reused for the panel and the fullscreen view; hideFullscreen refuses to start a close while
     * this has not ended.
     */
    public Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
    public DropDownPopup listener;
    /**
     * Passed in by the caller and used by the play/pause listener, while fragmentLogic comes from
     * the host and is used for hiding and the premium prompt in openQueue.
     */
    public MusicPlayerLogic playerLogic;
    /**
     * -1 means no color was captured (fullscreen disabled or pre-Lollipop); setStatusBarForTheme
     * skips restoring while it is -1.
     */
    public int savedStatusBarColor = -1;
    /**
     * Set by show() and cleared by hide(); the progress loop reschedules itself only while this is
     * true.
     */
    public boolean controlsVisible;
    public boolean openFullscreenOnFirstPlay = false;
    /**
     * True only while the close animation from hideFullscreen runs; showFullscreen returns early
     * while it is set.
     */
    public boolean fullscreenAnimating = false;
    public boolean fullscreenShown;
    /**
     * False in television mode, where the fullscreen views and controllerBorder are never looked
     * up.
     */
    public boolean hasFullscreen;
    public MusicPlayerFullscreenGestureView fullscreenView;
    public GestureDetectorCompat gestureDetector;
    public View controllerBorder;
    public TextView fullscreenTitle;
    public TextView fullscreenArtist;
    public View fullscreenToolbar;
    public View upperFade;
    public View lowerFade;
    public ImageView artworkView;
    public LottieAnimationView artworkAnimationView;
    public Resources resources = getResources();
    public ImageViewThemed pauseButton;
    public ImageViewThemed prevButton;
    public ImageViewThemed nextButton;
    public ImageViewThemed shuffleButton;
    public ImageViewThemed repeatButton;
    public ImageView queueButton;
    public ImageView bookmarkButton;
    public ImageView chevronButton;
    public ImageView contextButton;
    /**
     * Decoded once per instance; updateShuffleIcon and updateRepeatIcon swap these in without
     * reloading the drawables.
     */
    public Bitmap repeatBitmap = ActivityUtils.bitmapFromDrawable(R.drawable.ic_repeat);
    public Bitmap repeatOneBitmap = ActivityUtils.bitmapFromDrawable(R.drawable.ic_repeat_one);
    public Bitmap shuffleBitmap = ActivityUtils.bitmapFromDrawable(R.drawable.ic_shuffle);
    public Bitmap shuffleOffBitmap = ActivityUtils.bitmapFromDrawable(R.drawable.ic_shuffle_off);
    public Bitmap loopOffBitmap = ActivityUtils.bitmapFromDrawable(R.drawable.ic_loop_off);
    public TextView titleView;
    public TextView timeCurrentView;
    public TextView timeTotalView;
    public SeekBar seekBar;
    public Song currentSong;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; updateProgress then returns 0
     * without touching the views so the thumb follows the finger, and onFling ignores gestures.
     */
    public boolean userSeeking;
    /**
     * While true, onFling consumes every fling without opening or closing fullscreen.
     */
    public boolean blockFling;
    /**
     * Consumed by the next show(), which opens fullscreen and logs it with the notification
     * source; hide() clears it.
     */
    public boolean pendingFullscreenOpen;
    public View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Logged before the empty-playlist check, so taps with an empty queue are still
            // counted.
            Analytics.sendExperimentPair("music_button", "play_pause", "source", "controller");
            if (MusicService.playlist.songs.size() == 0) {
                return;
            }

            // For premium-eligible users the purchase screen opens, togglePlayback(true) pauses
            // only if music is playing, the service is stopped and cleared, and the controller is
            // forced back into view.
            if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
                GoPremiumActivity.startGoPremiumFCActivity(getContext(), "MUSIC_PLAYER");
                togglePlayback(true);
                MusicService.stopAndClear();
                MusicService.hideMediaPlayerUi();
                playerLogic.forceShowController();
                return;
            }
            // Null disables the state guard, so this toggles whatever the current state is.
            togglePlayback(null);
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show() queues message 2, so it must run before removeMessages; the removal then
            // cancels that tick and any pending one, keeping the loop from moving the thumb
            // mid-drag.
            show();
            userSeeking = true;
            progressHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Progress is read as thousandths of the duration, matching updateProgress; for a
            // 200000 ms song, progress 250 gives 200000 * 250 / 1000 = 50000 ms. The long product
            // keeps long songs from overflowing int.
            long duration = MusicService.getDuration();
            long newposition = (duration * progress) / 1000L;
            MusicService.seekTo((int) newposition);
            // Keeps the stored resume position in step with the seek; nothing is stored when no
            // progress object exists.
            StoreMusicProgress progressObj = MusicService.savedProgress;

            if (progressObj != null) {
                progressObj.setCurrentPosition((int) newposition);
            }
            if (timeCurrentView != null) {
                timeCurrentView.setText(FileManagerUtils.formatDuration((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Must be cleared before updateProgress, which returns early while a seek is in
            // progress.
            userSeeking = false;
            updateProgress();
            updatePlayPauseIcon();
            show();

            // Restarts the refresh loop that onStartTrackingTouch stopped.
            progressHandler.sendEmptyMessage(2);
        }
    };
    // Refreshes the progress while playing, aligned to 250 ms steps
    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {
        // Message 2 is the only one handled; each tick refreshes the views and reschedules itself
        // to land on the next 250 ms boundary of the song position, e.g. position 1730 ms gives
        // 1730 % 250 = 230, so the next tick comes 20 ms later at 1750. The loop ends when the
        // user seeks, the controls hide or playback pauses.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    int pos = updateProgress();
                    if (!userSeeking && controlsVisible && MusicService.isPlaying) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 250 - (pos % 250));
                    }
                    break;
            }
        }
    };
    /**
     * Created in the instance initializer below, which runs before the constructor body, so
     * bindViews can attach them.
     */
    public View.OnClickListener shuffleClickListener;
    public View.OnClickListener repeatClickListener;

    static {
        // Runs once when the class loads and uses the application object, so BaseApplication must
        // already be set up.
        musicPrefs = BaseApplication.get().getSharedPreferences("music_player_prefs", Context.MODE_PRIVATE);
        playIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_play);
        pauseIcon = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), R.drawable.ic_pause);
    }

    {
        shuffleClickListener = new ShuffleClickListener(this);
        repeatClickListener = new LoopClick(this);
    }

    /**
     * The host must be the activity that owns musicPlayerLogic. ctrlView is the compact bar, pView
     * the panel shown and hidden with it, and wView is only stored.
     */
    public MusicController(@NonNull final NorveTroBrowserWithDrawer context, MusicPlayerLogic playerLogic,
                           MusicControllerGestureView ctrlView, View pView, View wView) {
        super(context);
        this.playerLogic = playerLogic;
        host = context;
        fragmentLogic = context.musicPlayerLogic;
        controllerView = ctrlView;
        panelView = pView;
        wrapperView = wView;
        // One detector feeds both the compact bar and the fullscreen view, so a fling on either
        // reaches onFling.
        gestureDetector = new GestureDetectorCompat(context, this);
        // Television mode turns off fullscreen, and every fullscreen lookup below is skipped.
        hasFullscreen = !DeviceUtils.isTelevisionMode();

        if (hasFullscreen) {
            controllerBorder = controllerView.findViewById(R.id.music_controller_border);
            // The fullscreen view is looked up one level higher before Lollipop than on later
            // versions, so the view tree is expected to differ by platform level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ViewParent parent = controllerView.getParent().getParent();
                fullscreenView = (MusicPlayerFullscreenGestureView) ((View) parent).findViewById(R.id.music_player_fullscreen);

            } else {
                ViewParent parent = controllerView.getParent();
                fullscreenView = (MusicPlayerFullscreenGestureView) ((View) parent).findViewById(R.id.music_player_fullscreen);
            }

            fullscreenView.setGestureDetector(gestureDetector);
            controllerView.setGestureDetector(gestureDetector);
            artworkView = (ImageView) fullscreenView.findViewById(R.id.music_album_artwork_fullscreen);
            artworkAnimationView = (LottieAnimationView) fullscreenView.findViewById(R.id.music_animation_fullscreen);
            upperFade = fullscreenView.findViewById(R.id.music_player_art_upper_fade);
            lowerFade = fullscreenView.findViewById(R.id.music_player_art_lower_fade);
            chevronButton = (ImageView) fullscreenView.findViewById(R.id.music_player_fullscreen_chevron);
            contextButton = (ImageView) fullscreenView.findViewById(R.id.music_player_fullscreen_context);
            queueButton = (ImageView) fullscreenView.findViewById(R.id.music_player_open_queue);
            fullscreenToolbar = fullscreenView.findViewById(R.id.music_player_fullscreen_toolbar);
            fullscreenTitle = fullscreenView.findViewById(R.id.music_player_fullscreen_title);
            // Selecting the title lets a marquee-ellipsized TextView scroll long titles.
            fullscreenTitle.setSelected(true);
            fullscreenArtist = fullscreenView.findViewById(R.id.music_player_fullscreen_artist);
            bookmarkButton = fullscreenView.findViewById(R.id.music_player_fullscreen_bookmark);
            fullscreenShown = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Captured before any retinting so setStatusBarForTheme(true, ...) can put the
                // original color back.
                savedStatusBarColor = host.getWindow().getStatusBarColor();
            }

            fullscreenView.setOnTouchListener(new TouchInterceptListener(this));

            // The compact bar and the fullscreen toolbar buttons each get a listener object bound
            // to this controller; the queue and bookmark listeners also get the host activity.
            controllerView.setOnClickListener(new ControllerToggleListener(this));

            chevronButton.setOnClickListener(new ControllerHideClickListener(this));

            contextButton.setOnClickListener(new FullscreenMenuClickListener(this));

            queueButton.setOnClickListener(new DrawerClick(this, context));
            String queueTitle = BaseApplication.get().getResources().getString(R.string.music_player_queue_title_v2);
            TooltipCompat.setTooltipText(queueButton, queueTitle);

            bookmarkButton.setOnClickListener(new PremiumDownloadClick(this, context));
        }
        // Runs in both modes; the compact controls exist even without fullscreen.
        bindViews(controllerView);
    }

    /**
     * Static entry point so listener classes can change the bookmark tint through this private
     * method.
     */
    public static void applyBookmarkColor(MusicController controller, boolean hasBookmark) {
        controller.setBookmarkColor(hasBookmark);
    }

    /**
     * Bookmarked songs get the primary color, others the plain icon color.
     */
    private void setBookmarkColor(boolean hasBookark) {
        int color;
        if (hasBookark) {
            color = ContextCompat.getColor(host, R.color.ms_primaryColor);
            bookmarkButton.setColorFilter(color);
        } else {
            color = ContextCompat.getColor(host, R.color.ms_iconColor);
            bookmarkButton.setColorFilter(color);
        }
    }

    /**
     * A null bitmap is ignored so the current artwork stays; refreshArtwork then shows the
     * animation placeholder itself.
     */
    private void setHQArtwork(Bitmap hqArt) {
        if (hqArt == null) return;
        artworkView.setVisibility(VISIBLE);
        artworkAnimationView.setVisibility(GONE);

        // set the extra fade and the reflection
        if (!DialogUtils.isWideScreen(host, false)) {
            upperFade.setVisibility(VISIBLE);
            lowerFade.setVisibility(VISIBLE);
            artworkView.setImageBitmap(hqArt);
        } else {
            ImageView reflectionImage = artworkView;
            int width = hqArt.getWidth();
            int height = hqArt.getHeight();
            Matrix matrix = new Matrix();
            // For a 400x400 image, the lower 200 rows are flipped into the reflection, the output
            // bitmap is 400x480, and the reflection starts at y 404, so only 76 of its rows fit.
            // The gradient runs from y 400 to 484 and DST_IN scales the reflection's alpha from
            // 0x70 down to 0.
            matrix.preScale(1, -1);
            Bitmap reflectionBitmap = Bitmap.createBitmap(hqArt, 0,
                    height / 2, width, height / 2, matrix, false);
            Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height
                    + (height / 5)), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(hqArt, 0, 0, null);
            canvas.drawBitmap(reflectionBitmap, 0, height + 4, null);
            Paint paint = new Paint();
            LinearGradient shader = new LinearGradient(0,
                    hqArt.getHeight(), 0, bitmapWithReflection.getHeight() + 4,
                    0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                    + 4, paint);
            reflectionImage.setImageBitmap(bitmapWithReflection);
        }

        // Narrow screens pass true, which selects white toolbar icons over the artwork.
        updateFullscreenInfo(!DialogUtils.isWideScreen(((host == null) ? BaseApplication.get() : host), false));
        // With artwork shown, true selects the dark-theme status bar color in light theme.
        setStatusBarForTheme(false, true);
    }

    /**
     * A non-null argument acts as a guard: the toggle runs only when isPlaying equals it, so
     * togglePlayback(true) pauses a playing song and does nothing when paused.
     */
    public void togglePlayback(Boolean currentState) {
        if (currentState != null && MusicService.isPlaying != currentState) {
            return;
        }

        boolean isPaused = false;
        // With no active song, playback starts from index 0 and the method returns early; show()
        // already refreshes the play/pause icon, and the session metadata is sent with paused
        // false.
        if (!MusicService.hasActiveSong) {
            MusicService.currentIndex = 0;
            MusicService.updateProgressUri();
            MusicService.playSongAt(null, -1);
            MusicService.updateNotification(true);
            show();

            if (MediaSessionController.isSupported()) {
                MediaSessionController msc = MediaSessionController.InstanceHolder.INSTANCE;
                msc.updateMetadata(MusicService.getCurrentSong(), isPaused);
            }
            logPlaybackStart(host, "controller");
            return;
        }

        if (MusicService.isPlaying) {
            isPaused = true;
            MusicService.pausePlayback(true); //pause
            // Before Android N the notification is refreshed with true; from N on it is refreshed
            // with false and the service leaves the foreground while the notification stays.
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

        // The refresh broadcast goes out only when a media player exists.
        if (MusicService.mediaPlayer != null) {
            MusicService.sendRefreshBroadcast();
        }

        updatePlayPauseIcon();

        // The media session is started on every toggle before its metadata is updated with the new
        // paused flag.
        if (MediaSessionController.isSupported()) {
            MediaSessionController msc = MediaSessionController.InstanceHolder.INSTANCE;
            msc.startSession();
            msc.updateMetadata(MusicService.getCurrentSong(), isPaused);
        }
    }

    /**
     * Open a location (file entry based Uri with fragment arguments)
     */
    public final void openLocation(final DirFragment fragment, Uri uri, Bundle args) {
        // If the fragment already shows this URI, closing fullscreen is enough; otherwise the host
        // navigates there with the given arguments.
        Uri currentUri = fragment.getUri2();
        if (Locations.areUrisEqual(currentUri, uri)) {
            hideFullscreen();
        } else {
            host.openUri(uri, null, args);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event counts, so a held key or its key-up does not trigger the
        // action again.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        // Headset hook, play/pause and space toggle playback and are consumed; every other key
        // falls into the checks below.
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK &&
                keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
                keyCode != KeyEvent.KEYCODE_SPACE) {
            // Media play starts playback only when stopped; the event is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (uniqueDown && !MusicService.isPlaying) {
                    MusicService.playSongAt(null, -1);
                    show();
                    updatePlayPauseIcon();
                    show();
                }

                return true;
            } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // Volume keys pass through without showing the controls.
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                    // Back and menu are consumed without action; any other key shows the controls
                    // and passes on.
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                        show();
                        return super.dispatchKeyEvent(event);
                    } else {
                        return true;
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                // Stop and pause both only pause, and only when something is playing.
                if (uniqueDown && MusicService.isPlaying) {
                    MusicService.pausePlayback(true);
                    updatePlayPauseIcon();
                    show();
                }

                return true;
            }
        } else {
            // A toggle needs a non-empty playlist; focus moves to the pause button so D-pad
            // navigation starts there.
            if (uniqueDown && MusicService.playlist.songs.size() != 0) {
                togglePlayback(null);
                show();
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        }
    }

    /**
     * Hides the panel and the bar at once, stops the progress loop and clears both fullscreen
     * flags; with fullscreen enabled it also drops the fullscreen view without animation and
     * restores the status bar.
     */
    public void hide() {
        panelView.setVisibility(View.GONE);
        controllerView.setVisibility(View.GONE);
        fullscreenShown = false;
        pendingFullscreenOpen = false;

        try {
            // An IllegalArgumentException here is logged as a warning rather than propagated, so
            // hiding still finishes.
            progressHandler.removeMessages(2);
        } catch (IllegalArgumentException e) {
            Log.w("MediaController", "already removed");
        }

        controlsVisible = false;

        if (!hasFullscreen) return;

        fullscreenView.setVisibility(View.GONE);

        host.invalidateOptionsMenu();

        setStatusBarForTheme(true, false);
    }

    /**
     * The options menu is refreshed even when nothing else happens. The close is skipped without
     * fullscreen, when the view is already gone, or while the slide-up is still running.
     */
    public void hideFullscreen() {
        host.invalidateOptionsMenu();
        if (!hasFullscreen) return;
        if (fullscreenView.getVisibility() == View.GONE) return;
        if (!slideUpAnimation.hasEnded()) return;
        Animation animation =
                new TranslateAnimation(0, 0, 0, fullscreenView.getHeight());
        animation.setDuration(300);
        animation.setFillAfter(true);
        titleView.setVisibility(VISIBLE);
        fullscreenView.startAnimation(animation);
        ViewParent parent = fullscreenView.getParent();
        // Lets the parent intercept touches again once fullscreen closes.
        parent.requestDisallowInterceptTouchEvent(false);
        fullscreenView.setVisibility(View.GONE);

        Fragment fragment = host.getCurrentFragment();
        boolean isVaultOptionsMenu = false;
        boolean isMusicDirFragment = false;
        if (fragment instanceof VaultMenuHost && ((VaultMenuHost) fragment).getOptions() != null) {
            isVaultOptionsMenu = true;
        }

        if (fragment instanceof DirFragment && ((DirFragment) fragment).getArgumentsOrEmpty().getBoolean("ACTION_OPEN_FULLSCREEN", false)) {
            isMusicDirFragment = true;
        }

        // When the current fragment both carries vault options and was opened with
        // ACTION_OPEN_FULLSCREEN, the controller is hidden and the flag removed so it acts only
        // once.
        if (isVaultOptionsMenu && isMusicDirFragment) {
            fragmentLogic.hideController();
            ((DirFragment) fragment).getArgumentsOrEmpty().remove("ACTION_OPEN_FULLSCREEN");
        }

        fullscreenShown = false;

        // While the close animation runs, the toolbar buttons stop taking clicks and
        // showFullscreen is blocked; showFullscreen makes the buttons clickable again.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fullscreenAnimating = true;

                chevronButton.setClickable(false);
                contextButton.setClickable(false);
                queueButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fullscreenAnimating = false;
                fullscreenView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        setStatusBarForTheme(true, false);
    }

    /**
     * The layout must contain every id below, because the found views are used without null
     * checks.
     */
    public final void bindViews(View layout) {
        pauseButton = (ImageViewThemed) layout.findViewById(R.id.pause);
        nextButton = (ImageViewThemed) layout.findViewById(R.id.next);
        prevButton = (ImageViewThemed) layout.findViewById(R.id.prev);
        shuffleButton = (ImageViewThemed) layout.findViewById(R.id.shuffle_but);
        repeatButton = (ImageViewThemed) layout.findViewById(R.id.repeat_button);
        View.OnTouchListener touchListener = new PlayerTouchListener(this);
        seekBar = (SeekBar) layout.findViewById(R.id.mediaController);
        // Gives the play/pause button focus so key navigation starts on it.
        pauseButton.requestFocus();
        prevButton.setOnClickListener(new PrevClick(this));
        nextButton.setOnClickListener(new NextClick(this));
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Zero padding lets the seek bar reach the edges of the bar.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setOnTouchListener(touchListener);
        timeTotalView = (TextView) layout.findViewById(R.id.time);
        timeCurrentView = (TextView) layout.findViewById(R.id.time_current);
        titleView = layout.findViewById(R.id.title_controller);
        titleView.setSelected(true);
        pauseButton.setOnClickListener(playPauseClickListener);
        shuffleButton.setOnClickListener(shuffleClickListener);
        repeatButton.setOnClickListener(repeatClickListener);

        // Both icons are set from the service state, so a rebound layout matches shuffle and loop
        // modes at once.
        updateShuffleIcon();
        updateRepeatIcon();
    }

    public void refreshArtwork() {
        if (!hasFullscreen) return;
        // Thumbnails are requested at 500 dp in pixels, e.g. 1000 px on a density 2.0 screen.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, resources.getDisplayMetrics()));
        Bitmap bitmap = null;
        if (currentSong == null) {
            currentSong = MusicService.getCurrentSong();
        }
        if (currentSong != null) {
            final FileEntry entry = currentSong.entry;
            // Without an entry, a thumbnail is looked up by URI now while the entry loads in the
            // background; once loaded, refreshArtwork runs again and takes the other branch.
            if (entry == null) {
                bitmap = EntryAdapter.helper.lookupThumbnail(px, px, null, currentSong.getEntryUri());
                final Song song = currentSong;
                new ResultTask<Object>() {
                    @Override
                    public Object compute() {
                        FileEntry entry = (song.getEntryUri() != null) ? UriOps.getEntry(song.getEntryUri(), null) : null;
                        return entry;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        FileEntry loadedEntry = (FileEntry) result;
                        if (loadedEntry != null) {
                            song.entry = loadedEntry;
                            // The identity check drops the result if the song changed while the
                            // entry was loading.
                            if (song == currentSong) {
                                refreshArtwork();
                            }
                        }
                    }
                }.executeOnExecutor(DialogUtils.ThreadPool);
            } else {
                // A quick thumbnail is shown first, and a full decode at the same size replaces it
                // when the background task finishes.
                bitmap = EntryAdapter.helper.getThumbnail(px, px, entry);
                new ResultTask<Object>() {
                    @Override
                    public Object compute() {
                        Bitmap decodedBitmap = null;
                        if (entry != null) {
                            decodedBitmap = EntryAdapter.helper.decodeThumbnail(px, px, entry);
                        }
                        return decodedBitmap;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        Bitmap decodedBitmap = (Bitmap) result;
                        if (decodedBitmap != null) {
                            setHQArtwork(decodedBitmap);
                        }
                    }
                }.executeOnExecutor(DialogUtils.ThreadPool);
            }
        }

        // A null bitmap leaves setHQArtwork without effect, so execution continues to the animated
        // placeholder below.
        setHQArtwork(bitmap);
        if (bitmap != null) return;

        artworkView.setVisibility(GONE);
        artworkAnimationView.setVisibility(VISIBLE);
        upperFade.setVisibility(GONE);
        lowerFade.setVisibility(GONE);

        // False keeps dark icons over the placeholder in light theme.
        updateFullscreenInfo(false);

        // The placeholder animation follows the theme and plays only while music is playing.
        if (ThemeHelper.isLightTheme(getContext())) {
            artworkAnimationView.setAnimation(R.raw.music_player_default_light_theme);
        } else {
            artworkAnimationView.setAnimation(R.raw.music_player_default_dark_theme);
        }

        if (MusicService.isPlaying) {
            artworkAnimationView.playAnimation();
        }

        // False selects the light background color for the status bar in light theme.
        setStatusBarForTheme(false, false);
    }

    /**
     * Premium-eligible users get the premium prompt instead of the queue.
     */
    public void openQueue(FileBrowserHost creator) {
        if (MonetizationUtils.isMusicPlayerPremiumEligible()) {
            fragmentLogic.showPremiumPrompt();
            return;
        }
        hideFullscreen();
        Bundle args = new Bundle();
        args.putBoolean("clearBackStack", false);

        Fragment fragment = creator.getCurrentFragment();

        if (fragment instanceof DirFragment) {
            Bundle currentFragmentArgs = ((DirFragment) fragment).getArgumentsOrEmpty();
            // Marks the current directory fragment's arguments before the queue is pushed on top
            // of it.
            currentFragmentArgs.putBoolean("ignore_location_prefix", true);
        }

        // If the queue is already on top, closing fullscreen is all that is needed.
        if (fragment instanceof MusicQueueFragment) {
            hideFullscreen();
            return;
        }

        // clearBackStack false keeps the current fragment below the queue.
        Fragment queueFragment = new MusicQueueFragment();
        queueFragment.setArguments(args);
        creator.showFragment(queueFragment);
    }

    /**
     * When shuffle is off, the color filter is cleared and then reapplied through
     * updateColorFilter.
     */
    public void updateShuffleIcon() {
        shuffleButton.setSelected(MusicService.isShuffleOn());
        if (MusicService.isShuffleOn()) {
            shuffleButton.setImageBitmap(shuffleBitmap);
        } else {
            shuffleButton.setImageBitmap(shuffleOffBitmap);
            shuffleButton.setColorFilter(null);
            shuffleButton.updateColorFilter();
        }
    }

    /**
     * SECOND shows the repeat icon, REPEAT the repeat-one icon, and any other state the loop-off
     * icon.
     */
    public void updateRepeatIcon() {
        if (MusicService.getLoopState() == MusicService.StateMusicPlayer.SECOND)
            repeatButton.setImageBitmap(repeatBitmap);
        else if (MusicService.getLoopState() == MusicService.StateMusicPlayer.REPEAT)
            repeatButton.setImageBitmap(repeatOneBitmap);
        else
            repeatButton.setImageBitmap(loopOffBitmap);
    }

    /**
     * Returns the position in ms so the handler can align its next tick; returns 0 while seeking
     * or with no song.
     */
    public int updateProgress() {
        if (userSeeking) {
            return 0;
        }

        currentSong = MusicService.getCurrentSong();

        if (currentSong == null) {
            // With no current song, the player UI is hidden and no views are touched.
            MusicService.hideMediaPlayerUi();
            return 0;
        }

        titleView.setText(currentSong.getTitle());
        int position = MusicService.getPosition();
        int duration = MusicService.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                timeTotalView.setText(FileManagerUtils.formatDuration((long) duration));
                // Position is scaled to thousandths of the duration, e.g. 90000 of 180000 ms gives
                // 500. The long product matters: 3000000 ms times 1000 would overflow an int.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            } else {
                // A zero or unknown duration shows 00:00 and leaves the bar and the current time
                // unchanged.
                timeTotalView.setText("00:00");
            }

            seekBar.setSecondaryProgress(0);
        }

        if (timeCurrentView != null && duration > 0) {
            timeCurrentView.setText(FileManagerUtils.formatDuration(position));
        }
        return position;
    }

    /**
     * Acts only on Lollipop and later and only on narrow screens; wide screens keep their status
     * bar color.
     */
    public final void setStatusBarForTheme(boolean restore, boolean fetchTextColorFromLibrary) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        Context c = ((host == null) ? BaseApplication.get() : host);
        if (!DialogUtils.isWideScreen(c, false)) {
            // Restoring puts back the color captured in the constructor, if one was captured.
            if (restore) {
                if (host != null && savedStatusBarColor != -1) {
                    host.getWindow().setStatusBarColor(savedStatusBarColor);
                }
                return;
            }

            // Retinting happens only in light theme with fullscreen visible: true picks the
            // dark-theme color used over artwork, false the light color used over the placeholder.
            if (ThemeHelper.isLightTheme(host) && fullscreenView.getVisibility() == VISIBLE) {
                if (fetchTextColorFromLibrary) {
                    host.getWindow().setStatusBarColor(ContextCompat.getColor(BaseApplication.get(), R.color.status_bar_color_dark_theme));
                } else {
                    host.getWindow().setStatusBarColor(ContextCompat.getColor(BaseApplication.get(), R.color.chat_background_light));
                }
            }
        }
    }

    /**
     * Does nothing while the host is busy.
     */
    public void show() {
        if (host.isBusy()) {
            return;
        }

        // Read before the panel is made visible, so the slide-up below plays only when the panel
        // was actually hidden.
        boolean panelWasHidden = panelView.getVisibility() == View.GONE;
        if (!controlsVisible) {
            updateProgress();
            pauseButton.requestFocus();
            controllerView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            controlsVisible = true;
            // In fullscreen the compact title and panel stay as they are and only the bar border
            // is hidden.
            if (!fullscreenShown) {
                titleView.setVisibility(VISIBLE);
                panelView.setVisibility(View.VISIBLE);
            } else {
                controllerBorder.setVisibility(INVISIBLE);
            }

            // The preference is written before fullscreen opens, so this opening happens once per
            // preference store.
            if (hasFullscreen && !musicPrefs.getBoolean("music_player_first_song_played", false)
                    && openFullscreenOnFirstPlay) {
                musicPrefs.edit().putBoolean("music_player_first_song_played", true).apply();
                showFullscreen(false);
            }
        }

        if (hasFullscreen && pendingFullscreenOpen) {
            showFullscreen(false);
            pendingFullscreenOpen = false;
            Analytics.sendExperimentValue("open_fullscreen_controller", "notification");
        }

        pauseButton.updateColorFilter();
        updatePlayPauseIcon();

        // Start the periodic progress updates
        progressHandler.sendEmptyMessage(2);
        if (panelWasHidden) {
            panelView.setVisibility(View.VISIBLE);
            panelView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    panelView.animate();
                }
            });
            panelView.startAnimation(slideUpAnimation);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binds the controls again only if controllerView is already set; otherwise nothing is
        // bound here.
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Every fling is consumed. A downward or zero vertical velocity closes fullscreen; an upward
     * one opens it unless a non-wide screen is in landscape.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Flings are ignored with no song, during a seek, or while blockFling is set.
        if (currentSong == null) return true;
        if (userSeeking) return true;
        if (blockFling) return true;

        if (velocityY >= 0) {
            hideFullscreen();
        } else {
            Context c = (host == null) ? BaseApplication.get() : host;
            boolean light = DialogUtils.isWideScreen(c, false);
            Resources appRes = (host != null) ? host.getResources() : BaseApplication.get().getResources();
            Configuration appConfig = appRes.getConfiguration();
            boolean dark = !light && appConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (dark) {
                return true;
            }

            showFullscreen(true);
        }

        return true;
    }

    /**
     * Returns early when fullscreen is already visible or still closing; analytics is sent only
     * for user-started openings.
     */
    public void showFullscreen(boolean sendHit) {
        host.invalidateOptionsMenu();
        if (fullscreenView.getVisibility() == VISIBLE) return;
        if (fullscreenAnimating) return;
        if (sendHit) {
            Analytics.sendExperimentValue("open_fullscreen_controller", "controller");
        }
        Fragment fragment = host.getCurrentFragment();

        if (fragment instanceof DirFragment) {
            ((DirFragment) fragment).prepareForFullscreen();
        }

        fullscreenView.setVisibility(View.VISIBLE);
        chevronButton.setClickable(true);
        contextButton.setClickable(true);
        queueButton.setClickable(true);
        // The compact title is hidden while the fullscreen view shows its own.
        titleView.setVisibility(INVISIBLE);
        fullscreenView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        // Title and controller refresh are posted on the main handler 150 ms and 300 ms after the
        // slide-up starts.
        BaseApplication.mainHandler.postDelayed(new TitleUpdater(this), 150);
        fullscreenView.startAnimation(slideUpAnimation);
        fullscreenShown = true;

        if (currentSong != null) {
            Uri currentSongUri = currentSong.getEntryUri();
            // The bookmark button shows only for songs with a non-content URI when bookmarks are
            // enabled; INVISIBLE keeps its layout space.
            if (currentSongUri != null && !UriOps.getSchemeOf(currentSongUri).equals("content") && PremiumFeatures.BOOKMARKS.isEnabled()) {
                bookmarkButton.setVisibility(View.VISIBLE);
            } else {
                bookmarkButton.setVisibility(View.INVISIBLE);
            }

            if (currentSongUri != null) {
                setBookmarkColor(BookmarkManager.isBookmarked(currentSong.getEntryUri()));
            }
        }

        BaseApplication.mainHandler.postDelayed(new ControllerRefreshRunnable(this), 300);
    }

    /**
     * Fills title, artist, source line, subtitle and the toolbar's click target, then underlines
     * and tints them; true forces white icons and text.
     */
    public final void updateFullscreenInfo(boolean lightTheme) {
        TextView subtitle = (TextView) fullscreenView.findViewById(R.id.music_player_fullscreen_subtitle);
        TextView playingFrom = (TextView) fullscreenView.findViewById(R.id.music_player_fullscreen_playing_from);

        if (currentSong != null) {
            if (currentSong.getEntryUri() != null) {
                setBookmarkColor(BookmarkManager.isBookmarked(currentSong.getEntryUri()));
                contextButton.setVisibility(View.VISIBLE);
            } else {
                contextButton.setVisibility(View.GONE);
            }

            final String title = currentSong.getTitle();
            // Title and artist change only when the title text differs, so a song with the same
            // title keeps the previous artist text.
            if (title != null && !title.contentEquals(fullscreenTitle.getText())) {
                fullscreenTitle.setText(title);
                final String artist = currentSong.getArtist();
                if (!TextUtils.isEmpty(artist)) {
                    fullscreenArtist.setText(artist);
                    fullscreenArtist.setVisibility(VISIBLE);
                } else {
                    fullscreenArtist.setVisibility(GONE);
                }
            }
        }

        if (host == null) {
            return;
        }
        Fragment currentFragment = host.getCurrentFragment();
        if (currentFragment instanceof DirFragment) {

            // The source is the service's progress URI; for deepsearch results the song's
            // navigation parent is used instead, when the song has an entry.
            Uri progressParentUriOrNull = MusicService.progressUri;
            if (progressParentUriOrNull != null) {
                FileEntry currentSongEntry = (currentSong != null) ? currentSong.entry : null;
                if (currentSongEntry != null && "deepsearch".equals(progressParentUriOrNull.getScheme())) {
                    // Get the parent of the current song instead:
                    progressParentUriOrNull = UriOps.getNavParent(currentSongEntry.getUri());
                }
            }
            final Uri deepSearchParentUri = progressParentUriOrNull;

            // With no source, both texts are cleared and the toolbar gets a listener instance
            // bound to this controller.
            if (deepSearchParentUri == null) {
                playingFrom.setText("");
                subtitle.setText("");
                fullscreenToolbar.setOnClickListener(new ControllerCloseClickListener(this));
            } else {
                // These flags travel with the navigation started from the toolbar.
                Bundle argsGoToFolderCopy = new Bundle();
                argsGoToFolderCopy.putBoolean("xargs-shortcut", true);
                argsGoToFolderCopy.putBoolean("xargs-dialogs-dismissmed-later", true);

                // Bookmarks and recent files show fixed labels and share the music folder
                // subtitle.
                if (deepSearchParentUri.equals(FileEntry.bookmarksUri)) {
                    playingFrom.setText(BaseApplication.get().getResources().getString(R.string.music_player_fullscreen_location,
                            AppHelpers.getAppString(R.string.favorites)));
                    subtitle.setText(BaseApplication.get().getResources().getString(R.string.music_folder));
                    fullscreenToolbar.setOnClickListener(new DelayedBundleClick(this, argsGoToFolderCopy));
                } else if (deepSearchParentUri.equals(FileEntry.srfUri)) {
                    playingFrom.setText(BaseApplication.get().getResources().getString(R.string.music_player_fullscreen_location,
                            AppHelpers.getAppString(R.string.recent_files)));
                    subtitle.setText(BaseApplication.get().getResources().getString(R.string.music_folder));
                    fullscreenToolbar.setOnClickListener(new DelayedArgsClick(this, argsGoToFolderCopy));
                } else {
                    String scheme = UriOps.getSchemeOf(deepSearchParentUri);
                    // Library URIs show the music folder label; a one-element path shows the
                    // internal storage label, longer paths the name of the element
                    // listItemBeforeEnd picks.
                    if (scheme.equals("lib")) {
                        playingFrom.setText(BaseApplication.get().getResources().getString(R.string.music_player_fullscreen_location,
                                AppHelpers.getAppString(R.string.music_folder)));
                        final List<LocationInfo> path = UriOps.getLocationInfo2(deepSearchParentUri);
                        LocationInfo lastElement = (LocationInfo) AppHelpers.listItemBeforeEnd(path, 1);
                        if (path.size() == 1) {
                            subtitle.setText(BaseApplication.get().getResources().getString(R.string.internal_storage));
                        } else {
                            subtitle.setText(lastElement.name);
                        }
                        fullscreenToolbar.setOnClickListener(new DelayedUriClick(this, deepSearchParentUri, argsGoToFolderCopy));
                    } else {
                        // Other locations default to the new-folder label, switch to the archive
                        // label for songs inside archives, and copy the entry's optional extras
                        // into the navigation arguments.
                        String locationName = AppHelpers.getAppString(R.string.new_folder);
                        FileEntry songEntry = (currentSong != null) ? currentSong.entry : null;

                        if (songEntry != null) {
                            Bundle metadata = songEntry.getOptionalExtras();
                            if (metadata != null) {
                                argsGoToFolderCopy.putAll(metadata);
                            }

                            if (UriOps.isArchiveUri(songEntry.getUri())) {
                                locationName = AppHelpers.getAppString(R.string.archive_label);
                            }
                        }

                        playingFrom.setText(BaseApplication.get().getResources().getString(R.string.music_player_fullscreen_location,
                                locationName));
                        List<LocationInfo> path = UriOps.getLocationInfo2(deepSearchParentUri);
                        LocationInfo lastElement = (LocationInfo) AppHelpers.listItemBeforeEnd(path, 1);
                        subtitle.setText(lastElement.name);
                        fullscreenToolbar.setOnClickListener(new DelayedFragmentClick(this, deepSearchParentUri, currentFragment, argsGoToFolderCopy));
                    }
                }

            }
        }

        Context c = (host == null) ? BaseApplication.get() : host;
        // Wide screens underline the subtitle text.
        if (DialogUtils.isWideScreen(c, false)) {
            SpannableString spf = new SpannableString(subtitle.getText());
            spf.setSpan(new UnderlineSpan(), 0, spf.length(), 0);
            subtitle.setText(spf);
        }

        // White is used when forced or in dark theme; otherwise icons get the icon color and texts
        // the dark theme color.
        if (lightTheme || !ThemeHelper.isLightTheme(host)) {
            chevronButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.white));
            contextButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.white));
            queueButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.white));
            playingFrom.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.white));
            subtitle.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.white));
        } else {
            contextButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.ms_iconColor));
            chevronButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.ms_iconColor));
            queueButton.setColorFilter(ContextCompat.getColor(BaseApplication.get(), R.color.ms_iconColor));
            playingFrom.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.fc_theme_dark));
            subtitle.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.fc_theme_dark));
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, and keeps the placeholder
     * animation in step when fullscreen exists.
     */
    public void updatePlayPauseIcon() {
        if (MusicService.isPlaying) {
            pauseButton.setImageDrawable(pauseIcon);
            if (hasFullscreen) {
                artworkAnimationView.resumeAnimation();
            }
        } else {
            pauseButton.setImageDrawable(playIcon);
            if (hasFullscreen) {
                artworkAnimationView.pauseAnimation();
            }
        }

        // Dark theme tints the button white; light theme removes the filter from the drawable
        // instead.
        if (!ThemeHelper.isLightTheme(getContext())) {
            pauseButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            pauseButton.getDrawable().setColorFilter(null);
        }

    }

    /**
     * Only stores the song; refreshArtwork and updateFullscreenInfo read it later.
     */
    public void setPlayingSong(Song song) {
        currentSong = song;
    }

    /**
     * Read by show() together with the first-play preference.
     */
    public void setShouldOpenFullsreenOnFirstPlay(boolean flag) {
        openFullscreenOnFirstPlay = flag;
    }

    /**
     * Nothing is logged without a host. The source is music_category_root for the library
     * fragment, music_category_dir for a directory fragment with MUSIC_DIR set, and storage for
     * anything else.
     */
    public static void logPlaybackStart(FileBrowserActivity host, String eventNameSuffix) {
        if (host == null) return;
        final Fragment topMost = host.getCurrentFragment();
        Analytics.sendExperimentPair("start_playback", eventNameSuffix, "source",
                (topMost instanceof FcLibraryFragment)
                        ? "music_category_root"
                        : (topMost instanceof DirFragment && ((DirFragment) topMost).getArgumentsOrEmpty().getBoolean("MUSIC_DIR", false))
                        ? "music_category_dir" : "storage");
    }
}
