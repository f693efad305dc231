/*
 * Drives a VideoView for the player. It loads a URI, starts and pauses playback, moves through a
 * playlist by loop mode and restores saved positions from a SQLite store. It also keeps the
 * volume, brightness and onboarding overlays in the parent layout in step. The constructor wires
 * prepared, completion and error listeners and reads screen size and stream volume, but it does
 * not set controls, which must be assigned before playNext, pause, updateTitle or the playlist
 * task's onPostExecute run. CreatePlaylistTask builds the playlist, writing currentIndex and
 * indexResolved on the enclosing player, and its onPostExecute installs the list.
 */
package com.fenlerel.video_player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.DummyEntry;
import com.fenlerel.libfilemng.filters.VideoPlayerFilesFilter;
import com.fenlerel.libfilemng.fragment.base.DirSort;

import app.core2.BaseApplication;
import app.cache.ContentUriServer;
import app.backup.FileOps;
import app.ribbon.viewoptions.FileSorter;
import app.vault.crypto.VaultState;
import app.files.Locations;
import app.accounts.files.FileEntry;
import app.tasks.ResultTask;
import app.videoplayer.controls.CompletionListener;
import app.videoplayer.controls.ErrorListener;
import app.videoplayer.controls.PositionUpdater;
import app.videoplayer.controls.PreparedListener;
import app.lib.videoplayer.ProgressStore;
import app.videoplayer.controls.SlowLoadingReporter;
import app.videoplayer.controls.VideoPlayerControls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

// handles view interaction for the video player
public class VideoPlayer {

    /**
     * Initialising this field also assigns audioManager. Because audioManager has no initialiser
     * of its own, that value survives class setup and is ready before any constructor reads the
     * stream volume.
     */
    public static final int maxVolume = (VideoPlayer.audioManager = (AudioManager) BaseApplication.get().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    /**
     * Shared by all players and only ever increased, so each setVideoUri call gets a new id.
     */
    public static int requestCounter = 0;
    public static AudioManager audioManager;
    /**
     * Posted 500 ms after play starts.
     */
    public Runnable progressUpdater = new PositionUpdater(this);
    public VideoPlayerControls controls;
    public VideoView videoView;
    public ProgressStore progressStore;
    public boolean isReady;
    public boolean hasError;
    public MediaPlayer mediaPlayer;
    public Uri originalUri;
    // will be updated when user plays a new video
    public Uri currentUri;
    public boolean pendingPlay = false;
    public boolean reverseOrder = false;
    public boolean playRequested = false;
    public int currentIndex = 0;
    /**
     * Playback position in milliseconds, captured by pause.
     */
    public int savedPosition = 0;
    public ArrayList<FileEntry> playlist = new ArrayList<>();
    public DirSort sortOrder = DirSort.Name;
    /**
     * Kept as a float so currentVolume / maxVolume is a fraction; integer division would give 0
     * below full volume.
     */
    public float currentVolume = 0;
    public boolean playing = false;
    public int currentRequestId = -1;
    public boolean singleItemMode = false;
    public int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Set once a playlist build has fixed currentIndex; buildPlaylist skips its matching while
     * this is already true.
     */
    public boolean indexResolved = false;
    public VideoPlayerLoopMode loopMode = VideoPlayerLoopMode.INITIAL;
    public PlayerListener listener;
    public boolean onboardingDismissed;
    public ViewGroup rootView;
    public Context context;
    public ConstraintLayout volumeOverlay;
    public ProgressBar volumeBar;
    public ConstraintLayout brightnessOverlay;
    public ProgressBar brightnessBar;
    public WindowManager windowManager;
    public Display display;
    public Point screenSize;
    public float screenHeight;
    public float screenWidth;
    public int barMaxValue;
    public float brightnessLevel;
    public ConstraintLayout onboardingOverlay;
    public View onboardingBackground;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public boolean onboardingShown;

    public VideoPlayer(VideoView videoView, PlayerListener listener, boolean autoPlay) {
        this.videoView = videoView;
        this.progressStore = new ProgressStore(videoView.getContext());
        this.listener = listener;
        rootView = (ViewGroup) videoView.getParent();
        context = videoView.getContext();
        videoView.setOnPreparedListener(new PreparedListener(this, videoView, autoPlay));
        videoView.setOnCompletionListener(new CompletionListener(this, videoView, listener));
        volumeOverlay = rootView.findViewById(R.id.video_player_volume_visualisation);
        volumeBar = rootView.findViewById(R.id.video_player_volume_progress_bar);
        brightnessOverlay = rootView.findViewById(R.id.video_player_brightness_visualisation);
        brightnessBar = rootView.findViewById(R.id.video_player_brightness_progress_bar);
        // compute max width for the volume/brightness bars
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Bars span three quarters of the shorter screen side, e.g. 1080 x 1920 px gives 810.
        barMaxValue = Math.round(Math.min(screenWidth, screenHeight) * 0.75f);
        // setup ui for brightness changes
        brightnessLevel = -1;
        brightnessOverlay.setVisibility(View.GONE);
        brightnessBar.setMax(Math.round(barMaxValue));
        brightnessBar.setProgress(0);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeOverlay.setVisibility(View.GONE);
        volumeBar.setMax(barMaxValue);
        // Scales the stream volume onto the bar, e.g. volume 5 of 15 on an 810 bar gives 270.
        volumeBar.setProgress(Math.round((currentVolume / maxVolume) * barMaxValue));
        onboardingOverlay = rootView.findViewById(R.id.video_player_onboarding_visualisation);
        onboardingBackground = rootView.findViewById(R.id.video_player_onboarding_background);
        preferences = context.getSharedPreferences("player_preference", Context.MODE_PRIVATE);
        preferencesEditor = context.getSharedPreferences("player_preference", Context.MODE_PRIVATE).edit();
        onboardingShown = preferences.getBoolean("onboarding_shown", false);
        onboardingShown = preferences.getBoolean("onboarding_shown", false);
        // A stored onboarding_shown flag hides the onboarding at once and counts as dismissed for
        // this session.
        if (onboardingShown) {
            onboardingOverlay.setVisibility(View.GONE);
            onboardingBackground.setVisibility(View.GONE);
            onboardingDismissed = true;
        }
        videoView.setOnErrorListener(new ErrorListener(listener));
    }

    /**
     * Called on every touch of the video. Controls already on screen stay there while the user
     * touches: with scheduleHide the hide delay starts again, without it the pending hide is
     * dropped. Hidden controls are left to the tap listener, which toggles them.
     */
    public void showControls(boolean scheduleHide) {
        if (controls == null || !controls.controlsVisible)
            return;
        if (scheduleHide)
            controls.scheduleHide();
        else
            controls.buttonsLayout.removeCallbacks(controls.hideRunnable);
    }

    /**
     * True when either gesture overlay, volume or brightness, is on screen; the button controls
     * are not checked.
     */
    public boolean isControlsVisible() {
        return volumeOverlay.getVisibility() == View.VISIBLE || brightnessOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Null for an empty playlist; otherwise currentIndex is assumed to be in range.
     */
    @Nullable
    public FileEntry getCurrentItem() {
        if (playlist.isEmpty()) {
            return null;
        }
        return playlist.get(currentIndex);
    }

    /**
     * For archive sources, judged by the scheme of originalUri, ContentUriServer decodes the path
     * of currentUri into the URI to play. Any other source plays currentUri as is.
     */
    public Uri getPlayableUri() {
        Uri uri = currentUri;
        if (originalUri != null && ("zip".equals(originalUri.getScheme()) || "rar".equals(originalUri.getScheme()))) {
            uri = ContentUriServer.decodeUri(uri.getPath());
        }
        return uri;
    }

    public void hideOverlays() {
        // hide brightness or volume overlay
        if (volumeOverlay.getVisibility() == View.VISIBLE) {
            volumeOverlay.setVisibility(View.GONE);
        }
        if (brightnessOverlay.getVisibility() == View.VISIBLE) {
            brightnessOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the onboarding is visible and not yet stored as shown. With
     * dontShowAgain the flag is written to the preferences, applied asynchronously; otherwise only
     * this player's onboardingDismissed is set. onboardingShown becomes true either way.
     */
    public final void dismissOnboarding(boolean dontShowAgain) {
        if (shouldShowOnboarding()) {
            onboardingOverlay.setVisibility(View.GONE);
            onboardingBackground.setVisibility(View.GONE);
            if (dontShowAgain) {
                preferencesEditor.putBoolean("onboarding_shown", true);
            } else {
                onboardingDismissed = true;
            }
            preferencesEditor.apply();
            onboardingShown = true;
        }
    }

    public boolean shouldShowOnboarding() {
        // Reads the preferences only when the overlay is visible and, as a side effect, refreshes
        // onboardingShown from them.
        return onboardingOverlay.getVisibility() == View.VISIBLE && !(onboardingShown = preferences.getBoolean("onboarding_shown", false));
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * With 3 items, index 0 or 1 steps forward. At index 2, INITIAL shows a toast and returns,
     * while REPEAT or ONE wrap to 0. An empty playlist also ends in the toast under INITIAL; under
     * the other modes it reloads currentUri.
     */
    public void playNext() {
        if (currentIndex < playlist.size() - 1) {
            currentIndex++;
        } else if (loopMode == VideoPlayerLoopMode.INITIAL) {
            Toast toast = Toast.makeText(controls.activity, R.string.no_next_video, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 190);
            toast.show();
            return;
        } else {
            currentIndex = 0;
        }
        if (!playlist.isEmpty()) {
            currentUri = playlist.get(currentIndex).getUri();
        }
        // setVideoUri resets readiness and starts a new load request before playback is asked for.
        setVideoUri(currentUri);
        if (!videoView.isPlaying()) {
            play();
        }
        controls.updateBookmarkState();
        updateTitle();
    }

    public void pause() {
        // mediaPlayer must already be set. The position is read before pausing so the progress bar
        // shows where playback stopped.
        savedPosition = mediaPlayer.getCurrentPosition();
        videoView.pause();
        playing = false;
        controls.updateProgress(savedPosition);
    }

    public void play() {
        playRequested = false;
        if (!videoView.isPlaying()) {
            // Removing first keeps a single progress updater queued even if play is called again.
            videoView.removeCallbacks(progressUpdater);
            videoView.postDelayed(progressUpdater, 500);
            videoView.start();
            playing = true;
            listener.onPlaybackStarted();
        }
    }

    /**
     * Looks up currentUri in table progress_records, where column title holds the URI string and
     * column subtitle the position. A stored nonzero position is seeked to, and with the flag true
     * pendingPlay is set instead of calling play. With no row or a 0 position, a true flag plays
     * at once and a false flag does nothing.
     */
    public void restorePosition(boolean startNextIfLooping) {
        SQLiteOpenHelper store = progressStore;
        Uri uri = currentUri;
        int position = 0;
        // look up the last stored position of the current video
        if (!Debug.warnIf(uri == null)) {
            Cursor cursor = store.getWritableDatabase().query("progress_records", new String[]{"subtitle"}, "title = ?",
                    new String[]{uri.toString()}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    position = cursor.getInt(cursor.getColumnIndex("subtitle"));
                }
            } finally {
                // Closed in finally so a failing read does not leak the cursor.
                cursor.close();
            }
        }
        if (position != 0) {
            if (startNextIfLooping) {
                pendingPlay = true;
            }
            videoView.seekTo(position);
        } else if (startNextIfLooping) {
            play();
        }
    }

    public final void setVideoUri(Uri uri) {
        currentUri = uri;
        // Vault files reach the VideoView through a ContentUriServer proxy URI named after the
        // file, and currentUri holds that proxy from then on.
        if (VaultState.isVaultUri(uri)) {
            currentUri = ContentUriServer.buildProxyUri(currentUri, FileOps.getFileName(currentUri));
        }
        videoView.setVideoURI(currentUri);
        isReady = false;
        hasError = false;
        // Takes the shared counter's value, then increments it; e.g. the first load in the process
        // gets id 0.
        currentRequestId = requestCounter++;
        // A SlowLoadingReporter for this id runs on the main handler after 6000 ms.
        BaseApplication.mainHandler.postDelayed(new SlowLoadingReporter(this, currentRequestId), 6000);
        if (listener != null) {
            listener.onVideoSet();
        }
    }

    /**
     * Each call moves INITIAL to REPEAT, REPEAT to ONE and ONE back to INITIAL.
     */
    public void cycleLoopMode() {
        switch (loopMode) {
            case INITIAL:
                loopMode = VideoPlayerLoopMode.REPEAT;
                break;
            case REPEAT:
                loopMode = VideoPlayerLoopMode.ONE;
                break;
            case ONE:
                loopMode = VideoPlayerLoopMode.INITIAL;
                break;
        }
    }

    public final void updateTitle() {
        // Set the video title
        if (!playlist.isEmpty() && currentIndex >= 0 && currentIndex < playlist.size()) {
            controls.titleView.setText(playlist.get(currentIndex).getName());
        } else {
            controls.titleView.setText("");
        }
    }

    public void syncVolume() {
        // sync the volume range in the player controls
        currentVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(Math.round((currentVolume / maxVolume) * barMaxValue));
    }

    public enum VideoPlayerLoopMode {
        INITIAL,
        REPEAT,
        ONE
    }

    public interface PlayerListener {
        void onVideoSet();

        void onPlaybackStarted();

        void onCompleted();

        boolean onError(int what);
    }

    /**
     * Inner class, so it reads sortOrder, reverseOrder, currentUri and originalUri of the
     * enclosing player and writes its currentIndex and indexResolved directly. buildPlaylist fills
     * hidePrevious and hideNext, and onPostExecute reads them.
     */
    public class CreatePlaylistTask extends ResultTask<Object> {

        public Uri initialUri;
        public Uri sourceUri;
        public boolean hidePrevious = false;
        public boolean hideNext = false;

        public CreatePlaylistTask(@Nullable Uri uri, Uri sourceUri) {
            initialUri = uri;
            this.sourceUri = sourceUri;
        }

        /**
         * Any Throwable from buildPlaylist is printed and turned into a null result, which
         * onPostExecute treats as no new playlist.
         */
        @Override
        public Object compute() {
            ArrayList<FileEntry> filesList = null;
            try {
                filesList = buildPlaylist();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return filesList;
        }

        /**
         * Picks the first matching case: a content source, no initial URI, an archive initial URI,
         * or else a folder listing. The first three return at most one entry with currentIndex 0.
         * A source URI with no scheme throws at the first check and ends as a null result.
         */
        public final ArrayList<FileEntry> buildPlaylist() throws Throwable {
            if (sourceUri.getScheme().equals("content")) {
                // Built on the spot: its name comes from currentUri, its URI is sourceUri and its
                // parent is originalUri.
                DummyEntry dummyEntry = new DummyEntry() {
                    @Override
                    public String getDisplayName2() {
                        return FileOps.getFileName(currentUri);
                    }

                    @Override
                    public Uri getUri() {
                        return sourceUri;
                    }

                    @Override
                    public Uri getParentUri() {
                        return originalUri;
                    }
                };
                // Both flags are set for a content source, so onPostExecute hides the share and
                // bookmark buttons.
                hidePrevious = true;
                hideNext = true;
                ArrayList list = new ArrayList();
                list.add(dummyEntry);
                currentIndex = 0;
                indexResolved = true;
                return list;
            }
            if (initialUri == null) {
                // Get the entry of the initial file for the player.
                FileEntry fileEntry = FileOps.getEntry(sourceUri, null);
                ArrayList list = new ArrayList<>();
                if (fileEntry != null) {
                    list.add(fileEntry);
                }
                currentIndex = 0;
                indexResolved = true;
                return list;
            }
            if ("zip".equals(initialUri.getScheme()) || "rar".equals(initialUri.getScheme())) {
                // sourceUri is replaced by its decoded path before the entry is looked up.
                sourceUri = ContentUriServer.decodeUri(sourceUri.getPath());
                // Get the entry of the initial file for the player.
                FileEntry fileEntry = FileOps.getEntry(sourceUri, null);
                ArrayList list = new ArrayList<>();
                if (fileEntry != null) {
                    list.add(fileEntry);
                }
                currentIndex = 0;
                indexResolved = true;
                return list;
            }
            // Vault folders still get a full listing but set hideNext, which hides the bookmark
            // button.
            if (VaultState.isVaultUri(initialUri)) {
                hideNext = true;
            }
            List<FileEntry> files = Arrays.asList(FileOps.enumFolder(initialUri, false, ""));
            ArrayList<FileEntry> videoItems = new ArrayList<>(files);
            // Sorting and the optional reverse come before filtering, so indexes found below refer
            // to the sorted, filtered order.
            FileSorter.sort(videoItems, sortOrder, true);
            if (reverseOrder) {
                Collections.reverse(videoItems);
            }
            // filter non video files
            ListIterator li = videoItems.listIterator();
            while (li.hasNext()) {
                FileEntry entry = (FileEntry) li.next();
                String tag = entry.getTag2();
                if (!VideoPlayerFilesFilter.videoFileExtensions.contains(tag)) {
                    li.remove();
                } else if (!indexResolved && Locations.areUrisEqual(entry.getUri(), sourceUri)) {
                    // After next, previousIndex is the kept item's position in the filtered list,
                    // because removed items are already gone; e.g. [a.txt, b.mp4, c.mp4] with
                    // source c.mp4 gives 1.
                    currentIndex = li.previousIndex();
                    indexResolved = true;
                }
            }
            // Fallback: match the file name of currentUri, taking the first entry with that name.
            if (!indexResolved) {
                String fileName = FileOps.getFileName(currentUri);
                if (fileName != null) {
                    for (FileEntry entry : videoItems) {
                        String name = entry.getName();
                        if (name != null && name.equals(fileName)) {
                            currentIndex = videoItems.indexOf(entry);
                            indexResolved = true;
                            break;
                        }
                    }
                }
            }
            // With no match, the playlist starts at its first item.
            if (!indexResolved) {
                currentIndex = 0;
            }
            return videoItems;
        }

        @Override
        public void onPostExecute(Object result) {
            // A null result leaves the old playlist in place, and the size check below then reads
            // that old list.
            ArrayList<FileEntry> videoItems = (ArrayList<FileEntry>) result;
            if (videoItems != null) {
                playlist = videoItems;
                if (hidePrevious) {
                    controls.shareButton.setVisibility(View.GONE);
                }
                if (hideNext) {
                    controls.bookmarkButton.setVisibility(View.GONE);
                }
                updateTitle();
            }
            // More than one item shows the controls; one or none hides the previous and next
            // buttons.
            if (playlist.size() > 1) {
                controls.show();
            } else {
                VideoPlayerControls controls = VideoPlayer.this.controls;
                controls.prevButton.setVisibility(View.GONE);
                controls.nextButton.setVisibility(View.GONE);
            }
        }
    }
}
