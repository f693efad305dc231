/*
 * Runs full-screen video playback inside the player activity. onCreate ties a VideoPlayer to the
 * activity's VideoView, builds VideoPlayerControls around it and links the two, then either
 * restores player state from the saved Bundle or reads the launching Intent and starts building a
 * playlist. playerListener handles playback start, errors, completion and video changes, and the
 * gesture detector turns vertical scrolls on the right or left half of the screen into volume or
 * brightness changes. onStart hides the system bars, restores the position, applies the
 * orientation and registers NoisyAudioReceiver; onStop pauses, stores the position in the player's
 * progress database and unregisters that receiver, so the two calls must stay paired.
 */
package com.fenlerel.video_player;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.tags.TagManager;
import app.files.Locations;
import app.videoplayer.controls.ControlsClickListener;
import app.videoplayer.controls.ControlsVisibilityListener;
import app.videoplayer.controls.OpenWithClickListener;
import app.videoplayer.controls.VideoPlayerControls;
import app.videoplayer.controls.VideoTouchListener;
import app.videoplayer.controls.CancelFinishListener;
import app.backup.FileManagerUtils;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import app.analytics.events.FirebaseEvent;
import app.analytics.events.Analytics;
import app.recents.RecentFilesStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The fields videoPlayer, controls, decorView and layoutParameters are null until onCreate fills
 * them. Many methods here throw UninitializedPropertyAccessException if they run before that or
 * after onCreate returned early.
 */
public final class VideoPlayerFragment extends BasicFragment {

    /**
     * Companion has no members; this single instance is built with a null marker argument, which
     * its constructor ignores.
     */
    public static final Companion Companion = new Companion(null);
    public VideoPlayer videoPlayer;
    public VideoPlayerControls controls;
    /**
     * Display size in pixels, read once at the end of onCreate; only its x value is used, through
     * width.
     */
    public Point size;
    /**
     * Split point between the volume half and the brightness half of the screen. For example, a
     * 1080-pixel-wide display gives width/2 = 540. It is assigned only in onCreate, so it is not
     * updated anywhere else in this class.
     */
    public int width;
    /**
     * Created in onCreate with long press turned off. Its scroll callback carries all of the
     * gesture handling.
     */
    public GestureDetectorCompat detector;
    /**
     * A single instance is kept so that the same object registered in onStart is the one
     * unregistered in onStop.
     */
    public final NoisyAudioReceiver noisyAudioReceiver = new NoisyAudioReceiver();
    /**
     * The activity window's own attributes object, captured in onCreate. Brightness changes write
     * screenBrightness into it and hand it back with Window.setAttributes.
     */
    public WindowManager.LayoutParams layoutParameters;
    /**
     * The window's decor view; hideSystemUi and showSystemUi set its system UI visibility flags.
     */
    public View decorView;

    /**
     * Called by the activity before a key goes on to the system. The volume keys change the
     * stream volume after this, so the volume bar is synced once that has happened.
     */
    public final void handleKeyDown(int keyCode) {
        // Returns quietly when a key arrives before onCreate has created the player.
        final VideoPlayer player = videoPlayer;
        if (player == null)
            return;
        // Only the two volume keys trigger a sync; any other key code is ignored.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            player.videoView.post(new Runnable() {
                @Override
                public void run() {
                    player.syncVolume();
                }
            });
        }
    }

    /**
     * Marks the player as failed and sends a "video_error" analytics event. The event carries the
     * storage location name when originalUri is set, the playable URI's MIME extension when it is
     * non-empty, and the flag as the text "true" or "false". Any Throwable, including the
     * uninitialized-field exception when videoPlayer is null, is caught and logged, so callers
     * never see a failure from here.
     */
    public final void logVideoError(boolean offerVideoConversion) {
        try {
            VideoPlayer videoPlayer = this.videoPlayer;
            if (videoPlayer != null) {
                // hasError is set before the event is built, so the flag holds even if building or
                // sending the event throws.
                videoPlayer.hasError = true;
            } else {
                // throwUninitializedPropertyAccessException throws an exception naming the field,
                // so the throw null after it is never reached. The same pair recurs across the
                // class wherever a field is still null.
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }

            FirebaseEvent event = Analytics.newEvent("video_error");
            VideoPlayer videoPlayer2 = this.videoPlayer;
            if (videoPlayer2 != null) {
                Uri uri = videoPlayer2.originalUri;
                if (uri != null) {
                    event.putParam("storage", Locations.getLocationName(uri, false));
                }
                VideoPlayer videoPlayer3 = this.videoPlayer;
                if (videoPlayer3 != null) {
                    Uri playableUri = videoPlayer3.getPlayableUri();
                    String extension = UriOps.getMimeExtension(playableUri);
                    // An empty or null extension leaves the "file_extension" parameter out
                    // entirely.
                    if (!TextUtils.isEmpty(extension)) {
                        event.putParam("file_extension", extension);
                    }
                    // stringPlus concatenates "" with the boolean, giving the parameter value
                    // "true" or "false".
                    event.putParam("offer_video_conversion", Intrinsics.stringPlus("", offerVideoConversion));
                    event.send();
                    // The early return after send means the throw below is only reached when
                    // videoPlayer is null.
                    return;
                }
            }

            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        } catch (Throwable th) {
            Debug.logException(th);
        }
    }

    /**
     * Callbacks passed to the VideoPlayer constructor in onCreate; each one reads the fragment's
     * current videoPlayer and controls fields.
     */
    public VideoPlayer.PlayerListener playerListener = new VideoPlayer.PlayerListener() {
        @Override
        public void onPlaybackStarted() {
            // Sends a "play_video" event with no parameters on each playback start.
            Analytics.newEvent("play_video").send();
        }

        // Returns false and logs the error with the offer flag false when the code is not 1, the
        // app is not licensed, or the "clientConvertDisabled" tag is true. Otherwise it returns
        // true after either finishing the activity with a toast or showing the conversion dialog.
        // It still returns true without showing anything when the fragment has no activity.
        @Override
        public boolean onError(int i) {
            VideoPlayer videoPlayer = VideoPlayerFragment.this.videoPlayer;
            if (videoPlayer != null) {
                videoPlayer.hasError = true;
                // For example, code 1 with a license and no "clientConvertDisabled" tag (its
                // default is false) skips this branch and goes on to the conversion handling
                // below.
                if (i != 1 || !FileManagerUtils.isLicensed() || TagManager.getBooleanOrDefault("clientConvertDisabled", false)) {
                    VideoPlayerFragment.this.logVideoError(false);
                    return false;
                }
                VideoPlayerFragment videoPlayerFragment = VideoPlayerFragment.this;
                VideoPlayer videoPlayer2 = videoPlayerFragment.videoPlayer;
                if (videoPlayer2 != null) {
                    Uri uri = videoPlayer2.getPlayableUri();
                    FragmentActivity lifecycleActivity = videoPlayerFragment.getLifecycleActivity();
                    if (lifecycleActivity != null) {
                        String scheme = uri.getScheme();
                        // A non-file scheme, such as a content URI, cannot be offered for
                        // conversion. The error is logged with the flag false, a centred long
                        // toast is shown through the application context, and the activity is
                        // finished.
                        if (!Intrinsics.areEqual(scheme, "file")) {
                            videoPlayerFragment.logVideoError(false);
                            Toast toast = Toast.makeText(BaseApplication.get(), R.string.music_player_corrupted_message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            lifecycleActivity.finish();
                        } else {
                            // The dialog body is a plain TextView padded by 24dp on each side,
                            // converted to pixels by DensityUtils.
                            TextView view = new TextView(lifecycleActivity);
                            view.setText(R.string.video_player_conversion_dialog_description);
                            int padding = DensityUtils.dpToPx(24.0f);
                            view.setPadding(padding, padding, padding, padding);
                            // One OpenWithClickListener instance, given the fragment, the URI and
                            // the activity, handles both the positive and the negative button.
                            OpenWithClickListener openWith = new OpenWithClickListener(videoPlayerFragment, uri, lifecycleActivity);
                            // The error is logged with the offer flag true before the dialog is
                            // shown.
                            videoPlayerFragment.logVideoError(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(lifecycleActivity);
                            builder.setTitle(R.string.video_player_conversion_dialog_title).setView(view);
                            builder.setPositiveButton(videoPlayerFragment.getString(R.string.ok), openWith);
                            builder.setNegativeButton(videoPlayerFragment.getString(R.string.cancel), openWith);
                            // Cancelling the dialog, rather than pressing a button, goes to
                            // CancelFinishListener with the activity.
                            builder.setOnCancelListener(new CancelFinishListener(lifecycleActivity)).show();
                        }
                    }
                    return true;
                }

                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        }

        // The action depends on the loop mode. REPEAT moves to the next item. ONE replays the
        // current video from 0. INITIAL on the last item finishes the activity, and every other
        // case shows the controls. For example, with a three-item playlist in INITIAL mode,
        // currentIndex 2 finishes the activity while currentIndex 1 only shows the controls.
        @Override
        public void onCompleted() {
            VideoPlayer videoPlayer = VideoPlayerFragment.this.videoPlayer;
            if (videoPlayer != null) {
                VideoPlayer.VideoPlayerLoopMode videoPlayerLoopMode = videoPlayer.loopMode;
                if(videoPlayerLoopMode == VideoPlayer.VideoPlayerLoopMode.REPEAT){
                    videoPlayer.playNext();
                } else if (videoPlayerLoopMode == VideoPlayer.VideoPlayerLoopMode.ONE) {
                    // pendingPlay is set before the seek, which is the same pairing onCreate uses
                    // when it restores a nonzero position while playing.
                    videoPlayer.pendingPlay = true;
                    videoPlayer.videoView.seekTo(0);
                } else {
                    boolean isLastVideo = videoPlayer.currentIndex == videoPlayer.playlist.size() - 1;
                    if(videoPlayerLoopMode != VideoPlayer.VideoPlayerLoopMode.INITIAL || !isLastVideo){
                        VideoPlayerControls videoPlayerControls = controls;
                        if(videoPlayerControls != null){
                            videoPlayerControls.show();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("controls");
                            throw null;
                        }
                    } else {
                        FragmentActivity lifecycleActivity = getLifecycleActivity();
                        if(lifecycleActivity != null) {
                            lifecycleActivity.finish();
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
        }

        // When a new video is set while the controls are showing, they are hidden. The exceptions
        // are loop mode ONE and REPEAT with a one-item playlist, where they stay visible. Hidden
        // controls are left alone.
        @Override
        public void onVideoSet() {
            VideoPlayerControls videoPlayerControls = controls;
            if(videoPlayerControls != null){
                if(videoPlayerControls.controlsVisible){
                    VideoPlayer player = videoPlayer;
                    if(player != null){
                        if (player.loopMode != VideoPlayer.VideoPlayerLoopMode.ONE){
                            if (player.loopMode == VideoPlayer.VideoPlayerLoopMode.REPEAT && player.playlist.size() == 1){
                                return;
                            }
                            controls.hide();
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("controls");
                throw null;
            }
        }
    };
    /**
     * Passed to the controls only through a WeakReference in onCreate, so this field is the strong
     * reference that keeps the listener alive while the fragment exists.
     */
    public VideoPlayerControls.VisibilityListener visibilityListener = new ControlsVisibilityListener(this);

    /**
     * Hides the status and navigation bars in sticky immersive mode. The layout flags keep content
     * laid out as if the bars were absent, so toggling them does not resize the video. On API
     * level O_MR1 or higher with a light theme, the light navigation bar flag is added. Nothing
     * happens when the fragment has no activity.
     */
    public final void hideSystemUi() {
        FragmentActivity videoActivity = getLifecycleActivity();
        if(videoActivity != null){
            int systemUiFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && ThemeHelper.isLightTheme(videoActivity)) {
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            View decorView = this.decorView;
            if (decorView != null) {
                decorView.setSystemUiVisibility(systemUiFlags);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("decorView");
                throw null;
            }
        }
    }

    /**
     * Uses the same flags as hideSystemUi minus FULLSCREEN and HIDE_NAVIGATION, so the bars
     * reappear while the layout flags, and therefore the content's bounds, stay unchanged.
     */
    public final void showSystemUi() {
        FragmentActivity videoActivity = getLifecycleActivity();
        if(videoActivity != null){
            int systemUiFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1  && ThemeHelper.isLightTheme(videoActivity)) {
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            View decorView = this.decorView;
            if (decorView != null) {
                decorView.setSystemUiVisibility(systemUiFlags);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("decorView");
                throw null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkNotNull throws a NullPointerException if the fragment is not hosted by an
        // AppCompatActivity.
        AppCompatActivity videoActivity = getAppCompatActivity();
        Intrinsics.checkNotNull(videoActivity);
        Window window = videoActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Intrinsics.checkNotNullExpressionValue(lp, "videoActivity.window.attributes");
        // This is the window's live attributes object; later brightness writes change it and then
        // reapply it.
        this.layoutParameters = lp;
        Bundle bundle = getArgumentsOrEmpty();
        // The "video_auto_play" argument defaults to true when absent. On a fresh launch it goes
        // both to the player constructor and to restorePosition.
        boolean shouldStartAutomatically = bundle.getBoolean("video_auto_play", true);
        VideoView videoView = videoActivity.findViewById(R.id.video_player_view);
        View decorView = videoActivity.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "videoActivity.window.decorView");
        this.decorView = decorView;
        RelativeLayout viewContainer = videoActivity.findViewById(R.id.video_activity_container);

        // Without the container layout, the activity is finished and onCreate returns before any
        // player or controls are created.
        if (viewContainer == null) {
            videoActivity.finish();
            return;
        }

        viewContainer.setOnClickListener(new ControlsClickListener(this));

        this.videoPlayer = new VideoPlayer(videoView, playerListener, shouldStartAutomatically);

        // The controls are built from the player, and player.controls is pointed back at them
        // below, giving a two-way link that later code relies on.
        this.controls = new VideoPlayerControls(this.videoPlayer);

        VideoPlayerControls videoPlayerControls2 = controls;
        VideoPlayerControls.VisibilityListener visibilityListener = this.visibilityListener;
        // Only a weak reference is handed over; the visibilityListener field holds the strong one.
        videoPlayerControls2.visibilityListener = new WeakReference<>(visibilityListener);

        VideoPlayer videoPlayer2 = this.videoPlayer;
        if(videoPlayer2 != null){
            VideoPlayerControls videoPlayerControls3 = this.controls;
            if(videoPlayerControls3 != null){
                videoPlayer2.controls = videoPlayerControls3;
                // The skip buttons start disabled and the controls hidden. The restore branch
                // below enables the skip buttons or removes them depending on the playlist size.
                videoPlayerControls3.prevButton.setEnabled(false);
                videoPlayerControls3.nextButton.setEnabled(false);
                videoPlayer2.controls.hide();
                // The bookmark button is removed from the layout (GONE) when the video bookmarks
                // feature is not visible.
                if (!PremiumFeatures.VIDEO_BOOKMARKS.isVisible()) {
                    VideoPlayerControls videoPlayerControls4 = this.controls;
                    if(videoPlayerControls4 != null){
                        videoPlayerControls4.bookmarkButton.setVisibility(View.GONE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("controls");
                        throw null;
                    }
                }

                // A saved Bundle restores player state from the keys written in
                // onSaveInstanceState. Without one, state comes from the launching Intent.
                if(savedInstanceState != null){

                    VideoPlayer videoPlayer3 = this.videoPlayer;
                    DirSort savedSortOrder = null;
                    if(videoPlayer3 !=null){

                        savedSortOrder = (DirSort) savedInstanceState.getSerializable("sort_order");
                        videoPlayer3.sortOrder = savedSortOrder;
                        videoPlayer3.reverseOrder = savedInstanceState.getBoolean("sort_in_reverse");
                        Uri savedUri = (Uri) savedInstanceState.getParcelable("parent_uri");
                        videoPlayer3.originalUri = savedUri;
                        videoPlayer3.indexResolved = savedInstanceState.getBoolean("current_video_index_found");
                        Uri nullableCurrentUri = (Uri) savedInstanceState.getParcelable("current_video_uri");
                        // A missing saved URI becomes Uri.EMPTY rather than null.
                        videoPlayer3.currentUri = nullableCurrentUri == null ? Uri.EMPTY : nullableCurrentUri;
                        // The saved index is applied only when it had been resolved before;
                        // otherwise currentIndex keeps its default.
                        if(videoPlayer3.indexResolved) videoPlayer3.currentIndex = savedInstanceState.getInt("current_video_index", 0);

                        // An inner CreatePlaylistTask is built from the parent and current URIs
                        // and started with execute().
                        VideoPlayer.CreatePlaylistTask createPlaylistTask = videoPlayer3.new CreatePlaylistTask(videoPlayer3.originalUri, videoPlayer3.currentUri);
                        createPlaylistTask.execute();


                        videoPlayer3.savedPosition = savedInstanceState.getInt("current_pos");
                        // The restore path sets the URI directly on the VideoView, while a fresh
                        // launch goes through player.setVideoUri.
                        videoPlayer3.videoView.setVideoURI(videoPlayer3.currentUri);

                        // A non-empty playlist enables the skip buttons. An empty one removes both
                        // from the layout (GONE) instead of leaving them disabled.
                        if(videoPlayer3.playlist.size() > 0){
                            videoPlayer3.controls.enableSkipButtons();
                        } else {
                            VideoPlayerControls videoPlayerControls1;
                            videoPlayerControls1 = videoPlayer3.controls;

                            videoPlayerControls1.prevButton.setVisibility(View.GONE);
                            videoPlayerControls1.nextButton.setVisibility(View.GONE);
                        }
                        // The progress display is moved to the saved position before any playback
                        // starts.
                        videoPlayer3.controls.updateProgress(videoPlayer3.savedPosition);
                        videoPlayer3.playing = savedInstanceState.getBoolean("is_playing");
                        videoPlayer3.brightnessLevel = savedInstanceState.getFloat("brightness_level");
                        VideoPlayer videoPlayer4 = this.videoPlayer;
                        if(videoPlayer4 != null) {
                            boolean savedOnboardingState;
                            savedOnboardingState = savedInstanceState.getBoolean("onboarding_automatically_hidden");
                            videoPlayer4.onboardingDismissed = savedOnboardingState;
                            // When onboarding had been dismissed before, dismissOnboarding(false)
                            // is called again for the recreated views.
                            if(savedOnboardingState) {
                                videoPlayer4.dismissOnboarding(false);
                            }
                            VideoPlayer videoPlayer5 = this.videoPlayer;
                            if(videoPlayer5 != null){
                                // The key names differ from the field names; they match the put
                                // calls in onSaveInstanceState.
                                videoPlayer5.singleItemMode = savedInstanceState.getBoolean("orientation_lock");
                                videoPlayer5.requestedOrientation = savedInstanceState.getInt("current_orientation");
                                // An absent "loop_mode" key yields a null loop mode, because
                                // getSerializable returns null for missing keys.
                                videoPlayer5.loopMode = (VideoPlayer.VideoPlayerLoopMode) savedInstanceState.getSerializable("loop_mode");
                                VideoPlayer videoPlayer6 = this.videoPlayer;
                                if(videoPlayer6 != null){
                                    // A positive position while playing sets pendingPlay and then
                                    // seeks. A zero position while playing calls play() at once,
                                    // and a paused state only seeks or does nothing. For example,
                                    // 42000 with is_playing true gives pendingPlay = true and then
                                    // seekTo(42000). The default true applies only if "is_playing"
                                    // is missing.
                                    int savePosition = savedInstanceState.getInt("current_pos", 0);
                                    boolean isPlaying = savedInstanceState.getBoolean("is_playing", true);
                                    if(savePosition > 0){
                                        if (isPlaying) videoPlayer6.pendingPlay = true;
                                        videoPlayer6.videoView.seekTo(savePosition);
                                    } else {
                                        if (isPlaying) videoPlayer6.play();
                                    }
                                    VideoPlayer videoPlayer7 = this.videoPlayer;
                                    if(videoPlayer7 != null) {
                                        WindowManager.LayoutParams layoutParams2 = this.layoutParameters;
                                        if(layoutParams2 != null){
                                            // The saved brightness is written into the captured
                                            // window attributes and reapplied.
                                            layoutParams2.screenBrightness = videoPlayer7.brightnessLevel;
                                            videoActivity.getWindow().setAttributes(layoutParams2);
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("layoutParameters");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                } else {
                    Intent intent = videoActivity.getIntent();
                    Uri originalUri;
                    try {
                        // Any Throwable while reading the parent extra is logged, all extras are
                        // dropped with replaceExtras(null) so later reads see none, and the parent
                        // is treated as absent.
                        originalUri = (Uri) intent.getParcelableExtra("parent_uri");
                    } catch (Throwable th) {
                        Debug.logException(th);
                        intent.replaceExtras((Bundle)null);
                        originalUri = null;
                    }

                    Uri pickerUri = intent.getData();
                    // An intent without a data URI finishes the activity.
                    if (Debug.checkSilently(pickerUri == null)) {
                        videoActivity.finish();
                        return;
                    }

                    Intrinsics.checkNotNull(pickerUri);
                    if (Intrinsics.areEqual(pickerUri.getScheme(), "content")) {
                        // A content URI is swapped for a file URI when getFileUriForContent
                        // resolves one; otherwise the content URI is kept.
                        Uri pickerContentUri = UriOps.getFileUriForContent(pickerUri);
                        if (pickerContentUri != null) {
                            pickerUri = pickerContentUri;
                        }
                    }

                    // Recent files are recorded only for non-content URIs, so a content URI that
                    // could not be resolved to a file is not added.
                    if (!Intrinsics.areEqual(pickerUri.getScheme(), "content")) {
                        RecentFilesStore.INSTANCE.addFromIntent(intent, pickerUri);
                    }

                    // Without an explicit parent, a local file's folder serves as the playlist source
                    if (originalUri == null && Intrinsics.areEqual("file", pickerUri.getScheme())) {
                        // For example, a picked file at /storage/Movies/clip.mp4 yields the parent
                        // /storage/Movies as originalUri.
                        String pickerFullPath = pickerUri.getPath();
                        File pickerFileObject = new File(pickerFullPath);
                        originalUri = Uri.fromFile(pickerFileObject.getParentFile());
                    }

                    // Sort settings are applied only when EXTRA_SORT_BY is present;
                    // EXTRA_SORT_REVERSE then defaults to false.
                    if (intent.hasExtra("EXTRA_SORT_BY")){
                        VideoPlayer videoPlayer8 = this.videoPlayer;
                        if(videoPlayer8 != null){
                            DirSort savedDirSort = (DirSort) intent.getSerializableExtra("EXTRA_SORT_BY");
                            boolean savedSortOrder = intent.getBooleanExtra("EXTRA_SORT_REVERSE", false);
                            videoPlayer8.sortOrder = savedDirSort;
                            videoPlayer8.reverseOrder = savedSortOrder;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                            throw null;
                        }
                    }

                    VideoPlayer videoPlayer9 = this.videoPlayer;
                    if(videoPlayer9 != null){
                        videoPlayer9.originalUri = originalUri;
                        videoPlayer9.currentUri = pickerUri;
                        // The playlist task is started first, then the picked video is set and
                        // restorePosition runs with the auto-play flag.
                        VideoPlayer.CreatePlaylistTask createPlaylistTask = videoPlayer9.new CreatePlaylistTask(videoPlayer9.originalUri, videoPlayer9.currentUri);
                        createPlaylistTask.execute();
                        videoPlayer9.setVideoUri(videoPlayer9.currentUri);
                        VideoPlayer videoPlayer10 = this.videoPlayer;
                        if(videoPlayer10 != null){
                            videoPlayer10.restorePosition(shouldStartAutomatically);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                }

                // Only onScroll acts. The other callbacks check their argument and either do
                // nothing or return false.
                detector = new GestureDetectorCompat(videoActivity, new GestureDetector.OnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                    }

                    @Override
                    public boolean onScroll(MotionEvent startEvent, MotionEvent currEvent, float distanceX, float distanceY) {
                        Intrinsics.checkNotNullParameter(startEvent, "startEvent");
                        Intrinsics.checkNotNullParameter(currEvent, "currEvent");
                        FragmentActivity activity = getLifecycleActivity();
                        if (activity != null) {
                            // Right half of the screen adjusts the volume
                            if (startEvent.getX() > width/2) {
                                VideoPlayer player = videoPlayer;
                                if(player != null) {
                                    if (player.volumeOverlay.getVisibility() == View.GONE) {
                                        player.volumeOverlay.setVisibility(View.VISIBLE);
                                    }
                                    if (player.brightnessOverlay.getVisibility() == View.VISIBLE) {
                                        player.brightnessOverlay.setVisibility(View.GONE);
                                    }
                                    // distanceY is the previous Y minus the current Y, so an
                                    // upward finger movement is positive and raises the bar.
                                    player.volumeBar.incrementProgressBy(Math.round(distanceY));
                                    float maxVolume = VideoPlayer.maxVolume;
                                    // Bar progress is scaled to the stream range. For example,
                                    // progress 50 of barMaxValue 100 with maxVolume 15 gives 7.5,
                                    // which rounds to 8 and is stored in currentVolume.
                                    float volume = player.currentVolume = Math.round((float) player.volumeBar.getProgress() / player.barMaxValue * maxVolume);
                                    // Flags 0 means no system volume UI is shown for this change.
                                    VideoPlayer.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), 0);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                    throw null;
                                }
                            }

                            // Left half of the screen adjusts the brightness
                            if (startEvent.getX() < (width/2)) {
                                WindowManager.LayoutParams layoutParams2 = layoutParameters;
                                if(layoutParams2 != null){
                                    // Brightness still follows the system setting: start from the touch position
                                    if (layoutParams2.screenBrightness == -1.0f) {
                                        // The first value is seeded from how high the touch
                                        // started. For example, screenHeight 2000 and rawY 500
                                        // give (2000 - 500) / 2000 = 0.75, which sets the bar to
                                        // 0.75 * barMaxValue. The same event then continues into
                                        // the incremental step below.
                                        int touchY = Math.round(startEvent.getRawY());
                                        Window window = activity.getWindow();

                                        VideoPlayer player = videoPlayer;
                                        if (player != null) {
                                            WindowManager.LayoutParams layoutParams3 = layoutParameters;
                                            if(layoutParams3!=null) {
                                                if (player.brightnessOverlay.getVisibility() == View.GONE) {
                                                    player.brightnessOverlay.setVisibility(View.VISIBLE);
                                                }
                                                if (player.volumeOverlay.getVisibility() == View.VISIBLE) {
                                                    player.volumeOverlay.setVisibility(View.GONE);
                                                }
                                                float height = player.screenHeight;
                                                float brightness = player.brightnessLevel = (height - touchY) / height;
                                                player.brightnessBar.setProgress(Math.round(brightness * player.barMaxValue));
                                                layoutParams3.screenBrightness = player.brightnessLevel;
                                                window.setAttributes(layoutParams3);
                                            }else {
                                                Intrinsics.throwUninitializedPropertyAccessException("layoutParameters");
                                                throw null;
                                            }
                                        }else {
                                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                            throw null;
                                        }
                                    }
                                    // Each scroll then adds the rounded distanceY to the
                                    // brightness bar and derives the brightness from it. For
                                    // example, progress 60 of barMaxValue 100 gives 0.6, which is
                                    // written to both brightnessLevel and the window.
                                    Window window = activity.getWindow();

                                    VideoPlayer player = videoPlayer;
                                    if(player !=null) {
                                        WindowManager.LayoutParams layoutParams3 = layoutParameters;
                                        if(layoutParams3!=null) {
                                            if (player.brightnessOverlay.getVisibility() == View.GONE) {
                                                player.brightnessOverlay.setVisibility(View.VISIBLE);
                                            }
                                            if (player.volumeOverlay.getVisibility() == View.VISIBLE) {
                                                player.volumeOverlay.setVisibility(View.GONE);
                                            }
                                            player.brightnessBar.incrementProgressBy(Math.round(distanceY));
                                            layoutParams3.screenBrightness = player.brightnessLevel = (float) player.brightnessBar.getProgress() / player.barMaxValue;
                                            window.setAttributes(layoutParams3);
                                        }else {
                                            Intrinsics.throwUninitializedPropertyAccessException("layoutParameters");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("layoutParameters");
                                    throw null;
                                }
                            }
                        }

                        // While the controls are visible, every scroll calls scheduleHide again.
                        VideoPlayerControls videoPlayerControls2 = controls;
                        if(videoPlayerControls2 != null){
                            if (videoPlayerControls2.controlsVisible){
                                VideoPlayerControls videoPlayerControls3 = controls;
                                if(videoPlayerControls3 != null){
                                    videoPlayerControls3.scheduleHide();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("controls");
                                    throw null;
                                }
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("controls");
                            throw null;
                        }

                        // The scroll is always reported as consumed, even when the fragment has no
                        // activity.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        Intrinsics.checkNotNullParameter(e1, "e1");
                        Intrinsics.checkNotNullParameter(e2, "e2");
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                        return false;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                        return false;
                    }
                });

                GestureDetectorCompat gestureDetectorCompat = detector;
                if(gestureDetectorCompat!=null) {
                    // Long press is turned off so a finger held before scrolling does not produce
                    // a long-press callback.
                    gestureDetectorCompat.setIsLongpressEnabled(false);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("detector");
                    throw null;
                }

                // Touches on the container go to VideoTouchListener, which is bound to this
                // fragment.
                viewContainer.setOnTouchListener(new VideoTouchListener(this));

                size = new Point();
                // Fills size from the default display; width keeps only the x value.
                videoActivity.getWindowManager().getDefaultDisplay().getSize(size);
                width = size.x;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("controls");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        }
    }

    /**
     * Pauses only when playing and shouldKeepPlaying is false, and hides overlays only when the
     * controls are visible under the same condition. The playing flag read before the pause is
     * written back afterwards, so onSaveInstanceState and onStart's restorePosition see whether
     * playback was running before the pause.
     */
    @Override
    public void onPause() {
        VideoPlayer videoPlayer = this.videoPlayer;
        if(videoPlayer!=null) {
            // Save the old value
            boolean wasPlaying = videoPlayer.playing;
            videoPlayer = this.videoPlayer;
            if(videoPlayer!=null) {
                if (videoPlayer.isPlaying() && !ActivityUtils.shouldKeepPlaying()) {
                    videoPlayer = this.videoPlayer;


                    if(videoPlayer != null){
                        videoPlayer.pause();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                }
                videoPlayer = this.videoPlayer;
                if(videoPlayer!=null) {
                    if (videoPlayer.isControlsVisible() && !ActivityUtils.shouldKeepPlaying()) {
                        videoPlayer = this.videoPlayer;
                        if(videoPlayer != null){
                            videoPlayer.hideOverlays();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                            throw null;
                        }
                    }

                    videoPlayer = this.videoPlayer;
                    if(videoPlayer != null){
                        videoPlayer.playing = wasPlaying;
                        // super.onPause is called last and only on the path where the player
                        // exists.
                        super.onPause();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys mirror the restore block in onCreate. singleItemMode is stored under
        // "orientation_lock" and requestedOrientation under "current_orientation".
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        VideoPlayer videoPlayer = this.videoPlayer;
        if(videoPlayer != null) {
            outState.putBoolean("current_video_index_found", videoPlayer.indexResolved);
            outState.putInt("current_pos", videoPlayer.savedPosition);
            outState.putBoolean("is_playing", videoPlayer.playing);
            outState.putInt("current_video_index", videoPlayer.currentIndex);
            outState.putFloat("brightness_level", videoPlayer.brightnessLevel);
            outState.putBoolean("onboarding_automatically_hidden", videoPlayer.onboardingDismissed);
            outState.putBoolean("orientation_lock", videoPlayer.singleItemMode);
            outState.putInt("current_orientation", videoPlayer.requestedOrientation);
            outState.putSerializable("sort_order", videoPlayer.sortOrder);
            outState.putBoolean("sort_in_reverse", videoPlayer.reverseOrder);
            outState.putParcelable("parent_uri", videoPlayer.originalUri);
            outState.putSerializable("loop_mode", videoPlayer.loopMode);
            outState.putParcelable("current_video_uri", videoPlayer.currentUri);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
            throw null;
        }
    }

    /**
     * Runs in this order: hide the system bars, restore the position with the remembered playing
     * flag, refresh the bookmark state, give the controls the activity, apply the orientation, and
     * register the noisy-audio receiver. Nothing happens when the fragment has no activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity videoActivity = getLifecycleActivity();
        if(videoActivity != null) {
            hideSystemUi();
            VideoPlayer videoPlayer = this.videoPlayer;
            if(videoPlayer != null) {
                videoPlayer.restorePosition(videoPlayer.playing);
                VideoPlayerControls videoPlayerControls = this.controls;
                if (videoPlayerControls != null) {
                    videoPlayerControls.updateBookmarkState();
                    videoPlayerControls = this.controls;
                    if (videoPlayerControls != null) {
                        // The cast throws ClassCastException if the host activity is not a
                        // VideoPlayerActivity.
                        videoPlayerControls.activity = (VideoPlayerActivity) videoActivity;
                        videoPlayer = this.videoPlayer;
                        if (videoPlayer != null) {
                            // With singleItemMode, the stored requestedOrientation is requested.
                            // When it is not SCREEN_ORIENTATION_SENSOR, the rotate-lock button also
                            // shows as locked. Without singleItemMode, SCREEN_ORIENTATION_SENSOR is
                            // requested.
                            if (videoPlayer.singleItemMode) {
                                int videoPlayerOrientation = videoPlayer.requestedOrientation;
                                if (videoPlayerOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                                    videoPlayerControls.rotationLocked = true;
                                    videoPlayerControls.rotateLockButton.setActivated(true);
                                    // The player's singleItemMode is set to the now-true
                                    // rotationLocked value through the controls' player reference.
                                    videoPlayerControls.playerRef.get().singleItemMode = videoPlayerControls.rotationLocked;
                                }
                                videoPlayerControls.activity.setRequestedOrientation(videoPlayerOrientation);
                            } else {
                                videoPlayerControls.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }

                            // Listens for the AUDIO_BECOMING_NOISY broadcast, for example when
                            // headphones are unplugged; onStop unregisters the same receiver.
                            videoActivity.registerReceiver(noisyAudioReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("controls");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controls");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
        }

    }

    /**
     * Pauses if playing, restores the playing flag, stores the position unless a play was
     * requested, unregisters the receiver and resets the orientation. All of this, including
     * super.onStop, is skipped when the fragment has no activity.
     */
    @Override
    public void onStop() {
        FragmentActivity videoActivity = getLifecycleActivity();
        VideoPlayer videoPlayer;
        if(videoActivity != null){
            videoPlayer = this.videoPlayer;
            if(videoPlayer != null) {
                boolean wasPlaying = videoPlayer.playing;
                if (videoPlayer.isPlaying()) {
                    videoPlayer = this.videoPlayer;
                    if(videoPlayer != null){
                        videoPlayer.pause();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                        throw null;
                    }
                }

                videoPlayer = this.videoPlayer;
                if(videoPlayer != null){
                    videoPlayer.playing = wasPlaying;
                    // The position is written only when playRequested is false.
                    if (!videoPlayer.playRequested) {
                        SQLiteOpenHelper progressDb = videoPlayer.progressStore;
                        Uri videoUri = videoPlayer.currentUri;
                        int savedPosition = videoPlayer.savedPosition;
                        // Remember the playback position of the current video
                        if (!Debug.checkSilently(videoUri == null)) {
                            // Upserts the position inside one transaction. The "subtitle" column
                            // of the row whose "title" equals the URI string is updated. If no row
                            // matches (update returns 0), a new row holding both values is
                            // inserted instead. For example, position 42000 for a new URI inserts
                            // one row with title = that URI string and subtitle = 42000.
                            SQLiteDatabase writableDatabase = progressDb.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("subtitle", Integer.valueOf(savedPosition));
                            writableDatabase.beginTransaction();
                            if (writableDatabase.update("progress_records", values, "title = ?", new String[]{videoUri.toString()}) == 0) {
                                values.put("title", videoUri.toString());
                                writableDatabase.insert("progress_records", null, values);
                            }
                            writableDatabase.setTransactionSuccessful();
                            writableDatabase.endTransaction();
                        }
                    }

                    videoActivity.unregisterReceiver(noisyAudioReceiver);
                    // Sets the requested orientation back to SCREEN_ORIENTATION_USER, replacing
                    // the sensor or locked orientation that onStart applied.
                    videoActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    super.onStop();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
        }
    }

    /**
     * Registered in onStart for noisy-audio broadcasts. It pauses playback and shows the controls
     * only when the player is playing; otherwise it does nothing.
     */
    public final class NoisyAudioReceiver
            extends BroadcastReceiver {
        public NoisyAudioReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            VideoPlayer videoPlayer = VideoPlayerFragment.this.videoPlayer;
            if(videoPlayer != null){
                if (videoPlayer.isPlaying()){
                    videoPlayer.pause();
                    videoPlayer.controls.show();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
        }
    }

    /**
     * Has no members, and its constructor ignores the marker argument.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
