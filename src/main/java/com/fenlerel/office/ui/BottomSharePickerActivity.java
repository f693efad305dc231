/*
 * Bottom-sheet share picker that sends a file as an attachment, or a generated share link as text
 * when the intent names a link target uri. Every target choice goes through runWhenReady. Without
 * a link target, the action runs at once. With one, the action waits: the first call starts
 * loadShareLink, stores the action as pending and posts a 2.5-second timeout. onLinkReady stores
 * the link and replays the pending action, while handleLoadError cancels the timeout and decides
 * whether to show an error. Each action that runs logs a "shared_via" analytics event. Pressing
 * back, hiding the sheet or touching the container closes the picker.
 */
package com.fenlerel.office.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.accounts.files.FileEntry;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.share.ShareTargetPickerActivity;
import app.share.LinkShareRunnable;
import app.share.ClipboardShareClickListener;
import app.share.OpenFeaturedStoreRunnable;
import app.share.ApplyPickedComponentRunnable;
import app.share.GenericShareSheet;
import app.share.callback.ShareCallback;
import app.share.callback.ShareResultNotifier;
import app.share.picker.ViewUtils;
import app.storage.locations.ui.DeviceUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;

import java.util.concurrent.Executor;

public class BottomSharePickerActivity extends ShareTargetPickerActivity {
    /**
     * Non-null means share-as-link mode. It is read from the intent in onCreate.
     */
    @Nullable
    public Uri linkTargetUri;
    @Nullable
    public String sharedText;
    /**
     * Action held until the link arrives. It is cleared in onStop and when it runs with the link
     * ready.
     */
    @Nullable
    public Runnable pendingAction;
    public ComponentName pendingComponent;
    public View popupContainer;
    public TextView progressText;
    public View progressView;
    /**
     * True while a new link request may start. runWhenReady sets it false before loading, and
     * handleLoadError sets it back after an error that is not recoverable.
     */
    public boolean loadStarted = true;

    /**
     * Posted on the main handler while waiting for a link, and removed when the link arrives or
     * loading fails.
     */
    public final Runnable timeoutTask = new LinkShareRunnable(this);

    /**
     * Returns true when the caller should stop, because the activity is finishing or the error is
     * recoverable. Otherwise it re-enables loading and returns false so the caller shows an error.
     * A null error is never treated as recoverable.
     */
    public boolean handleLoadError(@Nullable Throwable e) {
        BaseApplication.mainHandler.removeCallbacks(timeoutTask);
        if (isFinishing())
            return true;
        ViewUtils.hideGone(progressView);
        if (e != null && isRecoverableError(e))
            return true;

        loadStarted = true;
        return false;
    }

    /**
     * Here no error counts as recoverable.
     */
    public boolean isRecoverableError(@NonNull Throwable e) {
        return false;
    }

    /**
     * Returns null here, which makes shareWithComponent stop before sending anything.
     */
    public ShareData getShareData() {
        return null;
    }

    public void shareWithComponent(ComponentName component) {
        onComponentChosen(component);
        ShareData data = getShareData();
        // Without data, the method returns without setting a result or finishing.
        if (Debug.checkSilently(data == null)) {
            return;
        }

        if (TextUtils.isEmpty(data.mimeType))
            data.mimeType = "*/*";

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, data.uri);
        shareIntent.setType(data.mimeType);
        shareIntent.setComponent(component);

        CommonUtils.startActivitySafely(this, shareIntent);
        // The result is set to OK and the picker closes right after the start attempt.
        setResult(RESULT_OK);
        finish();
    }

    public void loadShareLink(@NonNull final Uri uri) {
        linkTargetUri = uri;
        // The file id is built from the uri's encoded key and the current account id.
        FileId fileId = CloudUris.toFileId(CloudUris.getEncodedKey(uri), BaseApplication.getLoginService().getAccountId());
        AvatarView.ShareLinks.shareLink(fileId, true, new ShareCallback.Listener() {
            @Override
            public void onNoNetwork() {
                // A null error is never recoverable, so this shows the dialog unless the activity
                // is finishing.
                if (handleLoadError(null)) {
                    return;
                }
                DeviceUtils.showNoNetworkDialog(BottomSharePickerActivity.this, null);
            }

            @Override
            public void onEntryReady(FileEntry file) {
                ShareResultNotifier.notifySuccess(this, file);
            }

            @Override
            public void onFailed(Throwable t) {
                if (handleLoadError(t)) {
                    return;
                }
                String msg;
                // A missing connection gets the localised no-network text; any other failure uses
                // the message from ErrorUtils.
                if (t instanceof NoInternetException)
                    msg = BaseApplication.get().getString(R.string.error_no_network);
                else
                    msg = ErrorUtils.getErrorMessage(t, null, null);

                Snackbar.make(popupContainer, msg, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String link) {
                onLinkReady(link);

                // Broadcasts a "dir-update" for the uri, flagged as shared, after the link
                // callback has run.
                Intent updateIntent = new Intent("dir-update");
                updateIntent.putExtra("dir-update-uri", uri);
                updateIntent.putExtra("dir-update-shared", true);
                DirUpdateManager.localBroadcastManager.sendBroadcast(updateIntent);
            }

            // Cancellation changes no state; the posted timeout task is left in place.
            @Override
            public void onCancelled() {

            }
        });
    }

    public void onLinkReady(String link) {
        // The timeout is cancelled first. Then runWhenReady sees the stored link and runs the
        // pending action immediately, or does nothing if onStop already cleared it.
        BaseApplication.mainHandler.removeCallbacks(timeoutTask);
        if (isFinishing())
            return;
        sharedText = link;
        ViewUtils.hideGone(progressView);
        runWhenReady(pendingAction, pendingComponent);
    }

    @Override
    public boolean isSelectableTarget(ActivityInfo info) {
        // Clipboard targets are hidden when the picker shows its own copy button.
        if (copyToClipboard && info.name.toLowerCase().contains("clipboard"))
            return false;

        // The featured app is left out of the list, and its activity name is recorded in
        // featuredInfo.
        if (featuredInfo != null && info.packageName.equals(featuredInfo.packageName)) {
            featuredInfo.name = info.name;
            return false;
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        boolean handled = false;
        Intent callerIntent = getIntent();
        // Back is handled in order. With "open_send_to_on_back", the picker cancels and returns
        // its intent. Otherwise any "on_back_intent" is started with no transition. Only if
        // neither applies is dismissWithCancel used.
        boolean openSendToOnBack = callerIntent.getBooleanExtra("open_send_to_on_back", false);
        if (openSendToOnBack) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
            handled = true;
        } else {
            Intent openIntent = ActivityUtils.getIntentExtra(getIntent(), "on_back_intent");
            if (openIntent != null) {
                CommonUtils.startActivitySafely(this, openIntent);
                finish();
                overridePendingTransition(0, 0);
                handled = true;
            }
        }
        if (handled)
            return;
        dismissWithCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the maximum width after rotation or a resize.
        applyMaxWidth(R.id.fab_bottom_popup_container);
    }

    @Override
    @DimenRes
    public int getIconSizeRes() {
        return R.dimen.share_icon_size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already available while the parent creates the
        // activity.
        linkTargetUri = getIntent().getParcelableExtra("share_as_link_target_dorleria_uri");
        super.onCreate(savedInstanceState);
        popupContainer = findViewById(R.id.fab_bottom_popup_container);
        popupContainer.setBackgroundResource(R.color.mstrt_transparent);
        progressText = (TextView) findViewById(R.id.operation_progress_text);
        progressView = findViewById(R.id.operation_progress);

        // The copy button appears only in clipboard mode, which also hides clipboard apps in
        // isSelectableTarget.
        if (copyToClipboard) {
            View btn = findViewById(R.id.copy_to_clipboard);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new ClipboardShareClickListener(this));
        }

        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.items), true);

        View bottomSheet = findViewById(R.id.bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging the sheet fully closed is handled like a back press.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    onBackPressed();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });


        popupContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the container itself closes the picker without setting a
                // result.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        // Dropping the pending action means a link that arrives later does not start a share.
        pendingAction = null;
        super.onStop();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_share_intent_picker;
    }

    @Override
    public void onFeaturedWithoutActivity(Intent intent, ComponentName componentName) {
        // The store page opens through runWhenReady, so in link mode it waits for the link like
        // any other target.
        runWhenReady(new OpenFeaturedStoreRunnable(this, intent), componentName);
    }

    @Override
    public void finishWithComponent(ComponentName component) {
        // Bluetooth shares the file as an attachment at once and skips the link wait.
        if (component.getPackageName().equals("com.android.bluetooth")) {
            shareWithComponent(component);
            return;
        }
        runWhenReady(new ApplyPickedComponentRunnable(this, component), component);
    }

    @Override
    public void onComponentChosen(ComponentName component) {
        final FirebaseEvent sharedViaEvt = Analytics.newEvent("shared_via");
        // The share method depends only on whether a link target uri is set.
        sharedViaEvt.putParam("share_method", (linkTargetUri == null ? "share_as_attachment" : "share_as_link"));
        sharedViaEvt.putParam("app_name", GenericShareSheet.getLabel(component.getPackageName()));
        sharedViaEvt.send();
    }

    public void runWhenReady(@Nullable Runnable action, ComponentName component) {
        // A null action does nothing, which is how a replay after onStop is ignored.
        if (action == null)
            return;

        if (linkTargetUri == null) {
            onComponentChosen(component);
            action.run();
            return;
        }
        // Once the link is known, it is added as EXTRA_TEXT before the action runs.
        if (sharedText != null) {
            pendingAction = null;
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
            onComponentChosen(component);
            action.run();
            return;
        }
        Executor executor = DialogUtils.ThreadPool;
        // Without a strict network connection, a dialog is shown and no action is stored.
        if (!NetworkUtils.isStrictNetworkAvailable()) {
            ErrorUtils.showDismissableDialog(this, null);
            return;
        }

        pendingAction = action;
        pendingComponent = component;

        // give up waiting for the link after a delay
        BaseApplication.mainHandler.postDelayed(timeoutTask, 2500);

        // Only the first call starts a request. Later calls replace the pending action and post
        // another timeout.
        if (loadStarted) {
            loadStarted = false;
            loadShareLink(linkTargetUri);
        }
    }

    /**
     * The uri and mime type that shareWithComponent sends as an attachment.
     */
    public static class ShareData {
        public Uri uri;
        public String mimeType;

        public ShareData(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }
}
