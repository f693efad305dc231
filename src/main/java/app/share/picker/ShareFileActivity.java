/*
 * Turns a chat bundle into a shareable cloud link inside the bottom share picker. onCreate reads
 * the bundle from the intent, sets up the task manager and registers for pending chat events.
 * loadShareLink sends non-cloud uris to shareAsLink. That method checks sign-in and network,
 * copies local files into an offline folder, fills the bundle through populateBundle, records it
 * in OfflineFilesDatabase and starts the upload. The upload listener then returns either a link or
 * a cloud uri, which goes back through loadShareLink. Access errors and the sign-in session
 * listener both lead back into this same flow.
 */
package app.share.picker;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.ui.BottomSharePickerActivity;

import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.FileOps;
import app.backup.ThemeHelper;
import app.chat.ChatHelper;
import app.chat.MainThreadUploadListener;
import app.chat.FilePropertiesDialog;
import app.chat.FileStreamHelper;
import app.chat.UploadListener;
import app.chat.pending.PendingChatCallbacks;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.files.FileUtils2;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.helpers.AppHelpers;
import app.login.LoginDialogHelper;
import app.login.PrefUtils;
import app.storage.locations.ui.DeviceUtils;
import app.storage.volumes.StorageVolumeManager;
import app.tasks.BgThread;
import app.tempfolder.TempFolderBase;
import app.tempfolder.TempFolderFactory;
import app.vault.crypto.VaultState;
import net.ixrino.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class ShareFileActivity extends BottomSharePickerActivity implements PendingChatCallbacks {
    public ChatBundle chatBundle;
    public PrivoViaManager taskManager;
    /**
     * Forwards login session events to LoginDialogHelper. A logout resets the flow through
     * handleLoadError, and onSessionError resumes sharing after a sign-in started here.
     */
    public ILogin.SessionListener loginListener = new ILogin.SessionListener() {
        @Override
        public void onLogin(String newEmail) {
            LoginDialogHelper.setTitle(this, newEmail);
        }

        @Override
        public void onSyncChanged(boolean enabled) {
            LoginDialogHelper.setCancelable(this, enabled);
        }

        @Override
        public void onLogout() {
            ShareFileActivity.this.handleLoadError(null);
        }

        @Override
        public void onCancel() {
            LoginDialogHelper.clearFlags(this);
        }

        @Override
        public void onRefresh() {
            LoginDialogHelper.dismissDialog(this);
        }

        @Override
        public void onPermissions(Set set) {
            LoginDialogHelper.applyFlags(this, set);
        }

        @Override
        public void onSessionError(@Nullable String tag) {
            // Only the tag that this class passes to createSignInDialog resumes sharing. Session
            // errors from other flows are ignored.
            if (!"share_file_as_link".equals(tag)) {
                return;
            }
            Uri uri = ShareFileActivity.this.chatBundle.getFileUri();
            if (uri != null) {
                // If a remote account uri exists for the file, it replaces the file uri before a
                // branch is chosen.
                Uri remoteFilesAccountUri = FileOps.getRemoteFilesAccountUri(uri, true);
                if (remoteFilesAccountUri != null) {
                    uri = remoteFilesAccountUri;
                }
            }
            // A content uri opens the copy-to-drive dialog without asCopy. A cloud uri loads its
            // link directly. Any other uri is uploaded by shareAsLink.
            if (uri != null && "content".equals(uri.getScheme())) {
                ShareFileActivity.this.showShareAsLinkDialog(ShareFileActivity.this.chatBundle, false);
            } else if (FileOps.isCloudUri(uri)) {
                ShareFileActivity.this.loadShareLink(uri);
            } else {
                ShareFileActivity.this.shareAsLink();
            }
        }
    };
    /**
     * Original file uri of the last upload started by shareAsLink. handleLoadError passes it to
     * populateBundle again. It stays null until an upload has started.
     */
    @Nullable
    public Uri shareUri = null;

    /**
     * Sets the bundle up as a silent drive upload, shared as a link with read access and using the
     * fail deduplicate strategy. Each call draws a new random upload id. A null uri leaves the
     * earlier upload uri in place.
     */
    public static void populateBundle(@NonNull ChatBundle chatBundle, @Nullable Uri uri) {
        chatBundle.setChatId(100L);
        // The target is the signed-in user's drive root with the bundle's file name added as one
        // path segment. For example, report.pdf becomes the root uri plus /report.pdf.
        chatBundle.setTargetUri(CloudUris.buildRootUri(BaseApplication.getLoginService().getUserName()).buildUpon().appendPath(chatBundle.getFileName()).build().toString());
        chatBundle.setDeduplicateStrategy(Files.DeduplicateStrategy.fail);
        chatBundle.setAccessLevel(FilePropertiesDialog.READ_ACCESS);
        chatBundle.setChatType(4);
        chatBundle.setShareAsLink(true);
        chatBundle.setUploadToDrive(true);
        chatBundle.setPending(false);
        chatBundle.setSilent(true);
        chatBundle.setUploadId(UUID.randomUUID().toString());
        if (uri != null) {
            chatBundle.setUploadUri(uri);
        }
        chatBundle.setPending(true);
    }

    @Override
    public BottomSharePickerActivity.ShareData getShareData() {
        ChatBundle chatBundle = this.chatBundle;
        if (chatBundle != null) {
            return new BottomSharePickerActivity.ShareData(FileOps.getOpenableUri(chatBundle.getFileUri(), null), this.chatBundle.getMimeType());
        }
        return null;
    }

    @Override
    public boolean handleLoadError(@Nullable Throwable error) {
        // Refreshes the bundle, including a new upload id, before the base class handles the
        // error.
        populateBundle(this.chatBundle, this.shareUri);
        return super.handleLoadError(error);
    }

    @Override
    public boolean isRecoverableError(@NonNull Throwable error) {
        // Returns true only for the two access codes it handles. "No access granted" opens the
        // copy dialog without asCopy. "No read access" asks a signed-out user to sign in and
        // otherwise opens the dialog with asCopy. Any other error returns false.
        if (error instanceof ApiException) {
            if (((ApiException) error).getApiErrorCode() == ApiErrorCode.faeNoAccessGranted) {
                showShareAsLinkDialog(this.chatBundle, false);
                return true;
            } else if (((ApiException) error).getApiErrorCode() == ApiErrorCode.faeNoReadAccess) {
                if (!BaseApplication.getLoginService().isSignedIn()) {
                    BaseApplication.getLoginService().createSignInDialog(false, PrefUtils.isLoginMandatory(), "share_file_as_link", 8, false);
                } else {
                    showShareAsLinkDialog(this.chatBundle, true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadShareLink(@NonNull Uri uri) {
        // Only a cloud uri goes to the base loader. Any other uri is uploaded first by
        // shareAsLink, whose upload callback later comes back here with a cloud uri.
        if (!FileOps.isCloudUri(uri)) {
            shareAsLink();
        } else {
            super.loadShareLink(uri);
        }
    }

    /**
     * Builds the confirmation dialog with a white link icon drawn on an accent-colored avatar. The
     * positive button passes chatBundle and asCopy to SaveAsLinkClickListener; the negative button
     * has no listener of its own.
     */
    public final void showShareAsLinkDialog(ChatBundle chatBundle, boolean asCopy) {
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.file_properties_avatar_size);
        int linkSize = getResources().getDimensionPixelSize(R.dimen.share_link_in_avatar_size);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.share_as_link_alert_dialog_layout, null);
        ((AvatarView) view.findViewById(R.id.share_as_link)).setImageBitmap(ActivityUtils.createIconBitmap(getResources().getColor(R.color.fb_colorAccent), avatarSize, avatarSize, linkSize, linkSize, R.drawable.ic_link, Color.WHITE));
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_share_link_copy_to_my_drive_v2, new SaveAsLinkClickListener(this, chatBundle, asCopy));
        builder.setNegativeButton(R.string.cancel, null);
        DialogUtils.applyDialogStyle(builder.create());
    }

    @Override
    public int getPendingCount() {
        // Picks one of two fixed values depending on whether linkTargetUri is set.
        return this.linkTargetUri == null ? 9001 : 9000;
    }

    /**
     * Three outcomes are possible. If the user is not signed in, the sign-in dialog opens with the
     * tag that onSessionError resumes from. If there is no network, the no-network dialog appears
     * and handleLoadError resets the flow. Otherwise the upload starts.
     */
    public final void shareAsLink() {
        if (!BaseApplication.getLoginService().isSignedIn()) {
            // The timeout is removed from the main handler so it cannot run while the user signs
            // in.
            BaseApplication.mainHandler.removeCallbacks(this.timeoutTask);
            BaseApplication.getLoginService().createSignInDialog(false, PrefUtils.isLoginMandatory(), "share_file_as_link", 8, false);
        } else if (!NetworkUtils.isStrictNetworkAvailable()) {
            DeviceUtils.showNoNetworkDialog(this, null);
            handleLoadError(null);
        } else {
            Uri uri = this.chatBundle.getFileUri();
            // Saved before any copy is made, so shareUri names the original file, not the offline
            // copy.
            this.shareUri = uri;
            File file = new File(uri.getPath());
            // Only file-scheme uris outside the vault are copied into the offline folder. Other
            // uris are uploaded from where they are.
            boolean copyToOffline = "file".equals(uri.getScheme()) && !VaultState.isVaultUri(uri);
            if (copyToOffline) {
                String offlinePath = OfflineFileHelper.buildFilesPath(BaseApplication.getLoginService().getUserName(), "offline_docs_");
                TempFolderBase offlineFolder = TempFolderFactory.create(offlinePath);
                long freeBytes = StorageVolumeManager.getSpaceInfo(offlinePath).free;
                long length = file.length();
                // The copy needs free space strictly greater than the file size. A 10 MB file with
                // exactly 10 MB free is refused: the timeout is cancelled and a not-enough-storage
                // error is shown.
                if (length >= freeBytes) {
                    BaseApplication.mainHandler.removeCallbacks(this.timeoutTask);
                    ErrorUtils.showThrowable(this, new NotEnoughStorageException(""), new FinishOnDismiss(this));
                    return;
                }
                String fileNameWithoutExtension = FileUtils2.getFileNameWithoutExtension(this.chatBundle.getFileName());
                String extensionWithDot = FileUtils2.getExtensionWithDot(this.chatBundle.getFileName());
                // The copy's name adds an underscore and the current time in milliseconds before
                // the extension, so report.pdf becomes report_<millis>.pdf. Repeated shares of one
                // file get distinct names unless they happen in the same millisecond.
                File offlineCopy = new File(offlineFolder.root, AppHelpers.concatToBuilder(fileNameWithoutExtension, "_").append(System.currentTimeMillis()).append(extensionWithDot).toString());
                try {
                    FileUtils2.copyFile(file, offlineCopy);
                    // From here on, the bundle, the database entry and the upload all use the
                    // copy's uri.
                    uri = Uri.fromFile(offlineCopy);
                } catch (IOException e) {
                    // A failed copy shows the error and returns before the bundle or database is
                    // changed.
                    ErrorUtils.showThrowable(this, e, new FinishOnDismissAlt(this));
                    return;
                }
            }
            populateBundle(this.chatBundle, uri);
            // The offline entry is saved before the upload starts. It is keyed by the target drive
            // uri and holds the local uri, size, current time, revision, dedup strategy and MIME
            // type.
            OfflineFilesDatabase.getInstance().saveEntry(Uri.parse(this.chatBundle.getTargetUri()), uri, this.chatBundle.getFileSize(), System.currentTimeMillis(), -1L, this.chatBundle.getRevision(), this.chatBundle.getDedupStrategy(), this.chatBundle.getMimeType());
            ChatBundle chatBundle = this.chatBundle;
            UploadListener uploadListener = new UploadListener() {
                @Override
                public void setLoading(boolean loading) {
                    // The timeout is suspended while loading. When loading ends, it is scheduled
                    // again to run 2500 ms later.
                    if (loading) {
                        BaseApplication.mainHandler.removeCallbacks(ShareFileActivity.this.timeoutTask);
                    } else {
                        BaseApplication.mainHandler.postDelayed(ShareFileActivity.this.timeoutTask, 2500L);
                    }
                }

                @Override
                public void onStreamCreated(FileId sourceId, FileId newId, boolean publicly, String link, StreamCreateResponse streamCreateResponse) {
                    if (ShareFileActivity.this.isFinishing()) {
                        return;
                    }
                    new BgThread(new StreamResponseSaver(ShareFileActivity.this, streamCreateResponse)).start();
                    if (TextUtils.isEmpty(link)) {
                        // A missing name or parent is filled in with an account-level parent and a
                        // fixed name, so CloudUris.toUri has both parts to build from.
                        if (newId.getName() == null || newId.getParent() == null) {
                            newId.setParent(new FileId(newId.getAccount(), null));
                            newId.setName("MSC1329");
                        }
                        Uri uri = CloudUris.toUri(newId);
                        ShareFileActivity.this.loadShareLink(uri);
                        return;
                    }
                    ShareFileActivity.this.onLinkReady(link);
                }

                @Override
                public void onProgress(int progress) {
                    ShareFileActivity.this.handleLoadError(null);
                }

                @Override
                public void onFailed(int lastResult, Throwable error) {
                    ShareFileActivity.this.handleLoadError(null);
                }

                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public void onUploaded(int lastResult, Uri fileUri, String fileName) {
                    FileStreamHelper.reportFileEvent(this, lastResult, fileUri, fileName);
                }
            };
            // The listener is wrapped in MainThreadUploadListener before ChatHelper receives the
            // upload. Afterwards the bundle's hash is stored against the uri as its task id.
            ChatHelper.saveOfflineFile(chatBundle, null, new MainThreadUploadListener(uploadListener));
            int hashBundleId = ChatHelper.hashBundleId(this.chatBundle);
            OfflineFilesDatabase.getInstance().updateTaskId(hashBundleId, uri);
        }
    }

    @Override
    public Object createRestoredState() {
        // The state kept across a restore is the task manager, created on demand.
        return getTaskManager();
    }

    @Override
    public PrivoViaManager getTaskManager() {
        // Created lazily, and at most once until onDestroy clears it.
        if (this.taskManager == null) {
            this.taskManager = new PrivoViaManager(this, this, null);
        }
        return this.taskManager;
    }

    @Override
    public void onCreate(Bundle bundle) {
        ThemeHelper.applyTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ORing in 0xFF000000 makes the color fully opaque. The RGB part is one of two
            // constants, chosen by whether the theme is light.
            getWindow().setStatusBarColor(0xFF000000 | (ThemeHelper.isLightTheme(this) ? 1934550 : 1907997));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        new LifecycleLoginListener(this, Lifecycle.Event.ON_CREATE, this.loginListener);
        // The bundle and task manager are set before super.onCreate runs, so anything the base
        // class calls during creation sees them already set.
        this.chatBundle = (ChatBundle) getIntent().getSerializableExtra("chatBundle");
        getTaskManager();
        super.onCreate(bundle);
        PendingEventsIntentService.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from pending events and detaches the task manager's callbacks before
        // dropping it. A later getTaskManager call would then build a fresh one.
        PendingEventsIntentService.removeListener(this);
        PrivoViaManager privoViaManager = this.taskManager;
        if (privoViaManager != null) {
            privoViaManager.detachCallbacks();
            this.taskManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void prepareShareIntent() {
        super.prepareShareIntent();
        // The base class builds shareIntent first; only then is the chat bundle extra removed from
        // it.
        this.shareIntent.removeExtra("chatBundle");
    }

    @Override
    public boolean accepts(ChatBundle chatBundle) {
        // Accepts only bundles flagged share-as-link, which is the flag populateBundle sets.
        return chatBundle.isShareAsLink();
    }
}
