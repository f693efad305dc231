/*
 * Hosts a single video player fragment and decides when to show it. onCreate can queue an
 * onboarding popup and a storage-permission popup on the shared presenter, and it skips playback
 * while either applies. If neither applies, it may open a premium trial screen with request code
 * 9001 instead. onActivityResult for code 9001 or 4 checks the permission condition again and then
 * shows the fragment with autoplay on. Back and key presses go to the fragment once it is added.
 */
package com.fenlerel.video_player;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFC;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.monetization.MonetizationUtils;

import app.videoplayer.controls.OnBoardingLauncher;
import app.videoplayer.controls.PermissionCallback;
import app.videoplayer.controls.StoragePermissionRequester;
import app.videoplayer.controls.VideoActivityCallback;
import app.backup.PendingOpActivity;
import app.backup.PopupManager;
import app.backup.PopupQueue;
import app.backup.ThemeHelper;
import app.files.common.FileOps;
import e.k.navigation.open.PremiumDialog;
import app.core2.BaseApplication;
import app.iap.web.GoPremiumActivity;
import app.about.ActivityPopup;

public class VideoPlayerActivity extends PendingOpActivity implements PremiumDialog.PremiumListener, PopupManager.Provider {

    /**
     * Returned by getManager, so every popup enqueued here runs through this one queue.
     */
    public final PopupManager presenter = new PopupQueue(this, new PermissionCallback(this));
    /**
     * Makes sure this instance enqueues the onboarding popup at most once.
     */
    public boolean onBoardingShown = false;
    /**
     * The same fragment instance is reused, and each showVideoFragment call replaces its arguments
     * before it goes back into the container.
     */
    public final VideoPlayerFragment videoFragment = new VideoPlayerFragment();
    /**
     * Cleared before the trial screen opens, but the result path passes true directly, so this
     * value only reaches the first showVideoFragment call.
     */
    public boolean autoPlay = true;

    @Override
    public void onConfigurationRecreate() {
        //do nothing
    }

    @Override
    public void onDismissed() {
        //do nothing
    }

    @Override
    public PopupManager getManager() {
        return presenter;
    }

    @Override
    public void onGoPremium(@androidx.annotation.NonNull String feature, @Nullable String role) {
        GoPremiumFC.start(this, feature);
    }

    // True when the intent points to a local video that still needs the storage permission
    public final boolean isLocalVideoIntent() {
        Intent intent = getIntent();
        // Example: a file uri, or a content uri whose authority is "media", with no read
        // permission gives true; any other scheme gives false.
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        } else {
            if ("content".equals(uri.getScheme()))
                uri = FileOps.resolveContentUriFull(uri, false, false);
            if (FileOps.isExcludedUri(uri)) {
                return false;
            }
        }

        if (uri == null)
            return false;
        boolean isAllowed = BaseApplication.hasReadStoragePermission();
        boolean isFileUri = "file".equals(uri.getScheme()) || ("content".equals(uri.getScheme()) && "media".equals(uri.getAuthority()));
        return isFileUri && !isAllowed;
    }

    public final void showVideoFragment(boolean autoPlay) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        Bundle argsBundle = new Bundle();
        argsBundle.putBoolean("video_auto_play", autoPlay);
        videoFragment.setArguments(argsBundle);
        tr.replace(R.id.video_activity_container, videoFragment);
        // Allows the commit after state has been saved, which can happen when this runs from
        // onActivityResult.
        tr.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001 || requestCode == 4) {
            // The permission is still missing, so playback waits and nothing is shown.
            if (isLocalVideoIntent()) {
                return;
            }
            showVideoFragment(true);
        }
    }

    @Override
    public void onBackPressed(){
        if (videoFragment.isAdded()){
            // A back press first closes the player's onboarding overlay and keeps the activity
            // open.
            if (videoFragment.videoPlayer.shouldShowOnboarding()){
                videoFragment.videoPlayer.dismissOnboarding(true);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        int mode = ThemeHelper.defaultNightMode;
        setTheme(R.style.Theme_FileBrowser);
        ThemeHelper.applyThemePatches(this);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The base setup may already have finished the activity, so the view setup stops here.
        if (isFinishing()) {
            return;
        }
        // Volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.video_player_activity);
        // Stays true only if no onboarding or permission popup was queued.
        boolean isReady = true;
        if (OnBoardingActivity.shouldShowOnboarding()) {
            isReady = false;
            if (!onBoardingShown) {
                onBoardingShown = true;
                presenter.enqueue(new ActivityPopup(new OnBoardingLauncher(this), this));
            }
        }
        if (isLocalVideoIntent()) {
            VideoActivityCallback callback = new VideoActivityCallback(this);
            presenter.enqueue(new ActivityPopup(new StoragePermissionRequester(this, callback), this));
            isReady = false;
        }
        if (isReady) {
            if (MonetizationUtils.checkAdditionalTrialPopup(true, "AdditionalTrialFromVideo")) {
                autoPlay = false;
                GoPremiumActivity.startGoPremiumFCActivity(this, "AdditionalTrialFromVideo", 9001);
                // Playback resumes in onActivityResult when the trial screen returns with code
                // 9001.
                return;
            }
            showVideoFragment(autoPlay);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoFragment.isAdded()) {
            videoFragment.handleKeyDown(keyCode);
        }
        // The fragment only observes the key, so default handling still runs and its result is
        // returned.
        return super.onKeyDown(keyCode, event);
    }
}
