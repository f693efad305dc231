/*
 * Uploads a file described by a chat bundle to the signed-in account's cloud as a task run by a
 * service runner, keeping a progress record and a notification. It reports the stream status to
 * the chat and asks the user through dialogs when a name, duplicate, version or failure case comes
 * up. The constructor registers each task in a static map keyed by target URI. A later task with
 * the same key either links to the earlier one and receives its results, or is marked conflicting
 * and asks the user first. run starts the upload. Results come back through onStreamCreated,
 * onUploadFinished and onUploadFailed, which forward them to linked tasks and, when delegated, to
 * the primary task. Dialogs block the worker thread in runWithDialog on lock until onClick or
 * onCancel clears waiting.
 */
package app.versions.conflict;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.backup.FileOpener2;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.privovia.ActivityProvider;
import app.privovia.PrivoVia;
import app.privovia.PrivoViaRunner;
import app.privovia.PrivoViaService;
import app.privovia.ProgressInfo;
import app.files.Marker;
import app.login.ApiCallback;
import files.StreamCallback;
import app.dorleria.actions.UploadTask;
import app.anon.NotificationHelper;
import app.about.ExtendedMarker;
import app.chat.ChatHelper;
import app.chat.UploadListener;
import app.cloud.listing.CloudUris;
import app.errors.ErrorUtils;
import app.files.offline.OfflineFileHelper;
import app.files.offline.OfflineFilesDatabase;
import app.about.utils.ActivityUtils;
import app.about.util.MimeUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SendMessageTask implements Runnable, PrivoVia, ExtendedMarker,
        StreamCallback, ApiCallback, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener, app.about.ui.upload.UploadResultListener
{
    /**
     * Tasks by SourceKey. Key equality uses only the URI string, so two uploads to the same target
     * share one entry whatever their size or timestamp. Non-linked tasks are put here by the
     * constructor. A later conflicting task overwrites the earlier entry, so the map points to the
     * newest one.
     */
    public static ConcurrentMap<SourceKey, SendMessageTask> activeTasks = new ConcurrentHashMap<>();

    public int taskId = -1;
    public ChatBundle bundle;
    /**
     * Set together with eventId in onSuccess from the returned group profile. -1 means not known
     * yet, and getGroupId then falls back to the bundle.
     */
    public volatile long groupId = -1;
    public volatile long eventId = -1;
    public ApiCallback<GroupProfile> resultCallback;
    public AlertDialog nameConflictDialog;
    public AlertDialog duplicateDialog;
    public AlertDialog retryDialog;
    public AlertDialog versionDialog;
    /**
     * Starts as fail. The name-conflict and duplicate dialog choices switch it to duplicate or
     * override before restarting the runner.
     */
    public Files.DeduplicateStrategy dedupStrategy = Files.DeduplicateStrategy.fail;
    public ActivityProvider host;
    /**
     * Written only through setSilent, inverted, and returned by isForegroundTask. While unset it
     * is false, so the task is not a foreground task.
     */
    public boolean cancelable;
    public String destinationUri;

    /**
     * Decides whether run passes the destination URI to the upload call or passes null.
     */
    public boolean hasDestination;
    public boolean shareAsLink;
    /**
     * A non-null value marks the stream as created. onStreamCreated ignores repeats while it is
     * set, and resetUploadId clears it.
     */
    public FileId uploadId;

    /**
     * Stream id from stream creation. A newly linked task replays it in its constructor, and
     * onSuccess uses it to mark a cancelled upload in the chat.
     */
    public FileId pendingId;
    public String uploadPath;
    public UploadListener callback;
    public boolean cancelled;
    /**
     * True from the start of run until the upload finishes, fails or is cancelled. Together with
     * finished, it lets a later task with the same key link to this one.
     */
    public volatile boolean uploading;
    public volatile boolean finished;
    /**
     * When set, a FileAlreadyExistsException raises no dialog, and other failures are broadcast
     * instead of offering a retry dialog.
     */
    public boolean alreadyRetried;
    public FileId targetId;
    public SourceKey key;
    public StreamCreateResponse streamResponse;

    /**
     * Tasks that share this task's upload instead of starting their own. Each stream, finish, fail
     * and cancel callback is forwarded to them. Other tasks' constructors add to it, hence the
     * concurrent set.
     */
    public Set<SendMessageTask> linkedTasks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * A linked task never uploads itself and shows neither a notification nor progress.
     */
    public boolean linked = false;

    /**
     * True when an earlier task for the same URI has a different length or timestamp. run then
     * shows a dialog instead of uploading.
     */
    public boolean conflicting = false;
    /**
     * Set when the user picks override in the duplicate dialog. Callbacks are then also forwarded
     * to primaryTask, and run cancels that task after starting the new upload.
     */
    public boolean delegated = false;
    public SendMessageTask primaryTask = null;
    /**
     * Handle returned by the upload call. cancel casts it to UploadTask.
     */
    public Marker marker;
    public boolean keepVersion;
    public final Object lock = new Object();
    /**
     * While true, the worker thread sits in runWithDialog waiting on lock. The dialog handlers
     * clear it and notify.
     */
    public volatile boolean waiting= false;
    public String accountId;
    public boolean chatRelated = true;
    public boolean pendingUploads = false;
    /**
     * Taken from onStreamCreated. It changes the notification's content intent and makes
     * onUploadFinished show the versions dialog.
     */
    public boolean versionConflict = false;
    public ProgressInfo progress;

    /**
     * Dialog action that runWithDialog posts to the main thread, and posts again each time the
     * worker wakes while still waiting.
     */
    public interface Job {
        void execute();
    }

    public void setAlreadyRetried(boolean alreadyRetried) {
        this.alreadyRetried = alreadyRetried;
    }

    public void setChatRelated(boolean chatRelated) {
        this.chatRelated = chatRelated;
    }

    public void setDedupStrategy(Files.DeduplicateStrategy dedupStrategy) {
        this.dedupStrategy = dedupStrategy;
    }

    public void setPendingUploads(boolean pendingUploads) {
        this.pendingUploads = pendingUploads;
    }

    /** A silent task does not run as a foreground task (see isForegroundTask). */
    public void setSilent(boolean silent) {
        // Inverted: a silent task stores false, a non-silent one true.
        this.cancelable = !silent;
    }

    public void setStreamResponse(StreamCreateResponse streamResponse) {
        this.streamResponse = streamResponse;
    }

    /**
     * Builds the progress record, picks the key and then either links to, conflicts with, or
     * replaces an earlier task in activeTasks. Because activeTasks is consulted here, the order of
     * construction decides which task owns the upload.
     */
    public SendMessageTask(int taskId, ChatBundle bd, UploadListener _callback, ApiCallback<GroupProfile> callback, boolean isChatRelated) {
        progress = new ProgressInfo();
        this.taskId = taskId;
        this.bundle = bd;
        this.callback = _callback;
        this.resultCallback = callback;
        this.chatRelated = isChatRelated;
        shareAsLink = bundle.isShareAsLink();
        progress.title = getDisplayName();
        progress.max = 100;
        progress.progress = 0;

        accountId = BaseApplication.getLoginService().getAccountId();

        Uri sourceUri = getSourceUri();

        destinationUri = bundle.getDestinationUri();

        // With no destination, the source URI serves as the key, so every task gets one.
        Uri destUri = destinationUri != null ? Uri.parse(destinationUri) : sourceUri;
        hasDestination = bundle.hasDestination();
        long lastModified = 0;
        long length = 0;

        // Only file URIs yield a length and modification time. For other schemes both stay 0, so
        // any two such tasks with the same URI count as the same source.
        if ("file".equalsIgnoreCase(destUri.getScheme()))
        {
            File sourceFile = new File(destUri.getPath());

            if (sourceFile.exists()) {
                lastModified = sourceFile.lastModified();
                length = sourceFile.length();
            }
        }

        key = new SourceKey(destUri.toString(), getSourceUri().toString(), length, lastModified);
        keepVersion = bundle.isKeepVersion();

        if (activeTasks.containsKey(key)) {
            SendMessageTask earlier = activeTasks.get(key);

            // Linking needs an earlier task that is not cancelled and is either still uploading,
            // or has finished on the same source but differs in chatRelated or shareAsLink. For
            // example, a finished chat upload of a file lets a later share-as-link task of that
            // same file link to it.
            boolean canLink = !earlier.cancelled && (earlier.uploading || (earlier.finished && getSourceUri().equals(earlier.getSourceUri())
                    && (earlier.chatRelated != this.chatRelated || earlier.shareAsLink != this.shareAsLink) ));

            if (canLink) {
                SourceKey earlierKey = earlier.key;

                // equals already matched the URI. This also compares length and time. If the same
                // local file was modified since the earlier task (say lastModified 1000 versus
                // 2000), the new task becomes conflicting instead of linked.
                boolean sameKey = key.equals(earlierKey)
                        && key.lastModified == earlierKey.lastModified
                        && key.length == earlierKey.length;

                if (sameKey) {
                    earlier.linkedTasks.add(this);
                    linked = true;

                    // If the earlier stream already exists, its ids are replayed at once, because
                    // the earlier task forwards onStreamCreated only once.
                    if ( earlier.pendingId != null) {
                        onStreamCreated(earlier.uploadId, earlier.pendingId, false, earlier.uploadPath, null);
                    }
                } else {
                    conflicting = true;
                    primaryTask = earlier;
                }
            }
        }

        // A linked task leaves the earlier entry in place. Any other task, including a conflicting
        // one, takes over the key.
        if (!linked) {
            activeTasks.put(key, this);
        }
    }

    /**
     * The task id doubles as the system notification id.
     */
    public static void cancelNotification(int taskId) {
        NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(taskId);
    }

    @Override
    public void resume() {
        ((PrivoViaService.TaskNotification) host).publishProgress(progress);
    }

    @Override
    public void cancel() {
        // Acts only once run has started the upload and set marker. Before that, cancelled stays
        // false.
        if (marker != null) {
            UploadTask uploadTask = (UploadTask) marker;
            uploadTask.task.cancel(false);
            cancelled = true;
        }
    }

    @Override
    public boolean isForegroundTask() {
        return cancelable;
    }

    @Override
    public void onError(ApiException err) {
        if (resultCallback != null) {
            resultCallback.onError(err);
        }
    }

    @Override
    public boolean isNotificationAllowed() {
        // A linked task relies on the earlier task's notification and progress.
        return !linked;
    }

    @Override
    public boolean isProgressShown() {
        return !linked;
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public synchronized void onStreamCreated(FileId _uploadId, FileId _pendingId, boolean isVersionConflict, String path, StreamCreateResponse response) {
        if (uploadId != null) {
            return;
        }

        uploadId = _uploadId;
        pendingId = _pendingId;
        uploadPath = path;

        if (chatRelated) {
            Set<FileId> set = new HashSet<>();
            set.add(_pendingId);
            bundle.setPendingFileIds(set);

            ChatHelper.updateStreamStatus(uploadId, StreamStatus.uploading, getGroupId(), taskId, eventId);
            ChatHelper.sendBundle(bundle, this);
        }

        for (SendMessageTask linkedTask : linkedTasks) {
            linkedTask.onStreamCreated(_uploadId, _pendingId, isVersionConflict, null, response);
        }

        if (delegated) {
            primaryTask.onStreamCreated(_uploadId, _pendingId, isVersionConflict, null, response);
        }

        versionConflict = isVersionConflict;

        if (callback != null) {
            BaseApplication.mainHandler.post(new PendingUploadRunnable(this, _uploadId, _pendingId, isVersionConflict, path, response));
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** The upload goes to the signed-in account's cloud, so a login change cancels it. */
    @Override
    public boolean dependsOnLogin() {
        return true;
    }

    /** A progress screen took the task over again: it is a newly ready activity. */
    @Override
    public void onReattach() {
        onActivityReady();
    }

    @Override
    public void onActivityReady() {
        if (waiting) {
            AlertDialog dialog = null;

            if (nameConflictDialog != null) {
                dialog = nameConflictDialog;
            } else if (duplicateDialog != null) {
                dialog = duplicateDialog;
            } else if (retryDialog != null) {
                dialog = retryDialog;
            }

            if (dialog != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public void setActivityProvider(ActivityProvider provider) {
        // Each call schedules another run of this task on the shared executor.
        this.host = provider;
        ActivityUtils.executor.execute(this);
    }

    @Override
    public NotificationCompat.Builder createNotification(Class serv, CharSequence text, boolean ongoing) {
        Context app = BaseApplication.get();
        NotificationCompat.Builder b = NotificationHelper.newServiceNotificationBuilder();
        Intent intentProgress = new Intent(PrivoViaProgressActivity.ACTION_PROGRESS);
        Context activityContext;

        intentProgress.putExtra("taskId", taskId);

        if (pendingUploads && !versionConflict)
        {
            intentProgress.setAction("SHOW_PENDING_UPLOADS");
        }

        if (versionConflict) {
            intentProgress.putExtra("com.fenlerel.office.OfficeIntent.ORIGINAL_URI", bundle.getDestinationUri());
            intentProgress.putExtra("com.fenlerel.office.OfficeIntent.SHOW_VERSION_CONFLICT", true);
        }

        // host must also be a PrivoViaRunner. Its context is used for the summary notification.
        activityContext = ((PrivoViaRunner) host).getContext();

        if (activityContext instanceof Activity) {
            intentProgress.putExtra("activityTaskId", ((Activity) activityContext).getTaskId());
        }

        intentProgress.setComponent(ActivityUtils.getLauncherComponent());
        intentProgress.addCategory(Intent.ACTION_MAIN);
        intentProgress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent =  ErrorUtils.createActivityPendingIntent(taskId, intentProgress,
                PendingIntent.FLAG_UPDATE_CURRENT);

        b.setContentTitle(app.getText(R.string.uloading_file_message))
                .setProgress(0, 0, false)
                .setWhen(System.currentTimeMillis())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setGroup("service_notifications")
                .setContentIntent(contentIntent);

        if (!waiting && chatRelated)
        {
            Intent intent = new Intent(app, serv);
            intent.setAction("cancel");
            intent.putExtra("taskId", taskId);
            PendingIntent intentCancel = ErrorUtils.createServicePendingIntent(taskId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            b.setProgress(100, 100, true)
                    .setDeleteIntent(intentCancel)
                    .addAction(0, app.getString(R.string.cancel), intentCancel);
        }

        // From Android N on, a group summary with the fixed id 2345 is posted; onCancel removes
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder sumInfo = new NotificationCompat.Builder(
                    activityContext,
                    "service_notifications")
                    .setGroupSummary(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setGroup("service_notifications");

            NotificationManagerCompat.from(activityContext)
                    .notify(2345, sumInfo.build());
        }

        return b;
    }

    @Override
    public String getNotificationText() {
        return getDisplayName();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        NotificationHelper.cancelNotification(2345);

        if (dialog == retryDialog) {
            resetUploadId();
        } else if (dialog == versionDialog) {
            cancelNotification(taskId);
        } else {
            cancelUpload();
        }

        if (nameConflictDialog == dialog) {
            OfflineFilesDatabase.getInstance().deleteByLocalUri(bundle.getSourceUri());
        }

        if (waiting) {
            if (nameConflictDialog == dialog || duplicateDialog == dialog || retryDialog == dialog || versionDialog == dialog) {
                synchronized (lock) {
                    waiting = false;
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Falls back to a name derived from the source URI when the bundle has none.
     */
    public final String getDisplayName() {

        String name  = bundle.getFileName();
        if (TextUtils.isEmpty(name)) {
            name = UriOps.getFileName(getSourceUri());
        }

        return name;
    }

    @Override
    public void run() {
        waiting = false;
        uploading = true;
        progress.cancelled = uploading;

        if (!linked && !conflicting) {

            Uri targetFolder;
            String targetFolderPath;

            // With no usable destination, the file goes to the chat files folder under the account
            // root, named by its display name.
            if (!buildTargetFolderFromUri()) {
                targetFolder = CloudUris.buildRootUri(accountId);
                targetFolderPath = BaseApplication.get().getString(R.string.chat_files_folder) + File.separator + getDisplayName();
            } else {
                targetFolder = CloudUris.buildRootUri(accountId);
                targetFolderPath = CloudUris.getPathString(Uri.parse(destinationUri), true);
            }

            // A session id is made once and stored with the offline record, so later runs of this
            // task reuse it.
            if (bundle.getSessionId() == null) {
                String uploadSessionId = UUID.randomUUID().toString();
                bundle.setSessionId(uploadSessionId);
                OfflineFileHelper.updateSessionId(getSourceUri(), uploadSessionId);
            }

            // This task serves as both callback arguments. The MIME type comes from the bundle, or
            // else from the display name's extension.
            marker = UriOps.accountBridge.uploadFileToDorleRia(getSourceUri(),
                    targetFolder,
                    targetFolderPath,
                    this,
                    this,
                    TextUtils.isEmpty(bundle.getMimeType()) ? MimeUtils.getMimeType(getDisplayName()) : bundle.getMimeType(),
                    dedupStrategy,
                    bundle.getSessionId(),
                    bundle.getUploadParams(),
                    hasDestination ? Uri.parse(destinationUri) : null,
                    keepVersion,
                    bundle.getStreamParams(),
                    streamResponse);

            // After an override choice, the earlier task is cancelled only once this replacement
            // upload has started.
            if (delegated) {
                primaryTask.cancel();
            }
        }

        if (conflicting) {
            EarlyUploadDialog d = new EarlyUploadDialog(this);
            runWithDialog(d, null, d.buildMessage(), null);
        }

        // The upload belongs to the earlier task, so a linked task does not stay marked as
        // uploading.
        if (linked) {
            uploading = false;
        }
    }

    // The destination is usable only if it has an authority and at least two path segments
    private boolean buildTargetFolderFromUri()
    {
        // For example, a URI with an authority and the path /a/b passes, while /a alone fails and
        // is reported as non-fatal.
        if (destinationUri == null) {
            return false;
        }

        Uri uri = Uri.parse(destinationUri);

        if (!TextUtils.isEmpty(uri.getAuthority()) && uri.getPathSegments() != null
                && uri.getPathSegments().size() >= 2) {
            return true;
        }

        Debug.reportNonFatal("SendMessageTask _destinationUri not correct: " + destinationUri
                + " _isChatRelated: " + chatRelated + " _isShareAsLinkOperation: " + shareAsLink
                + " source: " + getSourceUri() + " _accountId: " + accountId);
        return false;
    }

    /**
     * Prefers the id from onSuccess, then the bundle's id, else -1.
     */
    public final long getGroupId() {
        if (groupId == -1) {
            if (bundle.getGroupId() != -1) {
                return bundle.getGroupId();
            }
        } else {
            return groupId;
        }

        return -1;
    }

    public final Uri getSourceUri() {
        return bundle.getSourceUri();
    }

    /**
     * Blocks the calling worker thread until a dialog handler clears waiting. The wake lock is
     * released first, ignoring any error. lock.wait releases the monitor, so onClick and onCancel
     * can enter it. Every wake while still waiting posts the job again. Afterwards the runner
     * resumes if the task is still uploading.
     */
    public final void runWithDialog(Job job, CharSequence title, CharSequence message, Runnable okAction) {
        if (callback != null) {
            callback.setLoading(true);
        }

        synchronized (lock) {
            waiting = true;
            PrivoViaRunner runner = (PrivoViaRunner) host;
            synchronized (runner) {
                try {
                    runner.wakeLock.release();
                } catch (Throwable t) {
                    // ignore
                }
            }

            try {
                // A null activity skips the dialog loop entirely.
                if (((PrivoViaRunner) host).waitForActivity(title, message, okAction) != null) {
                    while (waiting) {
                        try {
                            BaseApplication.mainHandler.post(() -> job.execute());
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                if (uploading) {
                    ((PrivoViaRunner) host).resume();
                }
            }
        }

        // Loading is cleared only while a stream exists. After a reset, the listener keeps its
        // loading state.
        if (callback != null && uploadId != null) {
            callback.setLoading(false);
        }
    }

    /**
     * Clearing the id lets a later onStreamCreated be accepted again. The runner's task is
     * finished here too.
     */
    public final void resetUploadId() {
        uploadId = null;

        if (host != null) {
            ((PrivoViaRunner) host).finishTask();
        }
    }

    /**
     * Reports cancellation to the chat and the listener, stops progress, resets the stream, then
     * repeats this on every linked task and, if delegated, on the primary task.
     */
    public void cancelUpload() {
        if (chatRelated) {
            ChatHelper.updateStreamStatus(uploadId, StreamStatus.canceled, getGroupId(), taskId, eventId);
        }

        if (callback != null) {
            callback.onProgress(taskId);
        }

        uploading = false;
        progress.cancelled = uploading;
        resetUploadId();

        for (SendMessageTask linkedTask : linkedTasks) {
            linkedTask.cancelUpload();
        }

        if (delegated) {
            primaryTask.cancelUpload();
        }
    }

    /**
     * An existing file leads, on the first try only, to the version-conflict dialog. It returns
     * early without notifying linked tasks or the listener. Other errors are reported to the chat
     * and forwarded before this task decides how to show them.
     */
    public void onUploadFailed(Throwable t) {
        uploading = false;
        progress.cancelled = uploading;

        if ((t instanceof FileAlreadyExistsException)) {
            FileAlreadyExistsException error = (FileAlreadyExistsException) t;
            if (!alreadyRetried) {
                EarlyVersionConflictDialog d = new EarlyVersionConflictDialog(this, error);
                runWithDialog(d, null, d.buildMessage(), null);
            }

            return;
        }

        if (chatRelated) {
            ChatHelper.updateStreamStatus(uploadId, StreamStatus.failed, getGroupId(), taskId, eventId);
        }

        for (SendMessageTask linkedTask : linkedTasks) {
            linkedTask.onUploadFailed(t);
        }

        if (delegated) {
            primaryTask.onUploadFailed(t);
        }

        // Linked and conflicting tasks leave the user-facing report to the task that owns the
        // upload.
        if (linked || conflicting) {
            // do nothing
        } else if (t instanceof RemoteFileNotFoundException) {
            BaseApplication.mainHandler.post(new ProfileErrorRunnable(this));
        } else if (alreadyRetried || pendingUploads) {
            Intent intent = new Intent("com.fenlerel.office.chat.task.SendMessageTask.IntrentFilter");
            intent.putExtra("upload_failed", true);
            intent.putExtra("task_id", taskId);
            intent.putExtra("status", OfflineFileHelper.getErrorStatus(t));
            BroadcastHelper.broadcastManager.sendBroadcast(intent);
            ((PrivoViaService.TaskNotification) host).updateNotification(getDisplayName(),
                    BaseApplication.get().getString(R.string.chats_uploading_failed_message), true);
        } else {
            UploadFailedDialog d = new UploadFailedDialog(this);
            runWithDialog(d, d.buildMessage(), d.getTitle(), null);
        }

        if (callback != null) {
            callback.onFailed(taskId, t);
        }
    }

    /**
     * Reports completion to the chat with a null status and to the listener, marks the task
     * finished, resets the stream and forwards to linked and primary tasks. After a version
     * conflict it then blocks on the versions dialog.
     */
    public void onUploadFinished(Uri entryUri, String parentAccountId) {
        if (chatRelated) {
            ChatHelper.updateStreamStatus(uploadId, null, getGroupId(), taskId, eventId);
        }

        if (callback != null) {
            callback.onUploaded(taskId, entryUri, parentAccountId);
        }

        uploading = false;
        progress.cancelled = uploading;
        finished = true;
        resetUploadId();

        for (SendMessageTask linkedTask : linkedTasks) {
            linkedTask.onUploadFinished(entryUri, parentAccountId);
        }

        if (delegated) {
            primaryTask.onUploadFinished(entryUri, parentAccountId);
        }

        if (versionConflict) {
            int notificationId = UUID.randomUUID().toString().hashCode();
            VersionsConflictDialog d = new VersionsConflictDialog(this);

            runWithDialog(
                    d,
                    d.buildMessage(),
                    d.getTitle(),
                    new ConflictNotificationRunnable(this));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == nameConflictDialog) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    dedupStrategy = Files.DeduplicateStrategy.duplicate;
                    ((PrivoViaRunner) host).start();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Retargets the upload to the bundle's file name with a parent whose id is
                    // null, records the new cloud URI for this local file, and overwrites on
                    // upload.
                    targetId.setName(bundle.getFileName());
                    targetId.setParent(new FileId(targetId.getAccount(), null));
                    Uri newUri = CloudUris.toUri(targetId);
                    OfflineFilesDatabase offlineDb = OfflineFilesDatabase.getInstance();
                    Uri localUri = bundle.getSourceUri();
                    SQLiteDatabase db = offlineDb.openHelper.getWritableDatabase();
                    ContentValues values = new ContentValues(1);
                    values.put("cloud_uri", newUri.toString());
                    // sqlEscapeString quotes the URI, so characters such as apostrophes cannot
                    // break the where clause.
                    db.update("offline_files", values,
                            "local_uri = " + DatabaseUtils.sqlEscapeString(localUri.toString()), null);
                    bundle.setDestinationUri(newUri.toString());
                    dedupStrategy = Files.DeduplicateStrategy.override;
                    ((PrivoViaRunner) host).start();
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // Keeps the existing remote file: drops the local record, cancels this upload
                    // and opens the target file silently with no timeout.
                    OfflineFilesDatabase.getInstance().deleteByLocalUri(bundle.getSourceUri());
                    cancelUpload();

                    FileOpener2.OpenRequest request = new FileOpener2.OpenRequest(targetId);
                    PrivoViaRunner runner = (PrivoViaRunner) host;
                    Activity activity;
                    synchronized (runner) {
                        activity = runner.activity;
                    }
                    request.activity = activity;

                    // Stops here when the runner has no activity to open the file in.
                    if (Debug.checkSilently(activity == null)) {
                        break;
                    }

                    request.overrideUri = destinationUri;

                    String fileTitle = bundle.getFileTitle();
                    request.fileTitle = TextUtils.isEmpty(fileTitle) ? getDisplayName() : fileTitle;
                    request.timeoutMillis = -1;
                    request.silent = true;
                    FileOpener2.openFileWithLogin(request);
                    break;

                default:
                    break;
            }
        } else if (dialog == duplicateDialog) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Uploads a separate copy next to the earlier task's file.
                    conflicting = false;
                    dedupStrategy = Files.DeduplicateStrategy.duplicate;
                    ((PrivoViaRunner) host).start();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Overwrites, and delegated makes this task forward its results to the earlier
                    // task and cancel it once started.
                    dedupStrategy = Files.DeduplicateStrategy.override;
                    conflicting = false;
                    delegated = true;
                    ((PrivoViaRunner) host).start();
                    break;

                default:
                    break;
            }
        } else if (dialog == retryDialog) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    resetUploadId();
                    break;

                default:
                    break;
            }
        } else if (dialog == versionDialog) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    cancelNotification(taskId);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Waits for an activity and opens the version list of the destination file in
                    // it.
                    VersionsFragment.openVersions(((PrivoViaRunner) host).waitForActivity(null, null, null), Uri.parse(bundle.getDestinationUri()));
                    cancelNotification(taskId);
                    break;

                default:
                    break;
            }
        }

        synchronized (lock) {
            waiting = false;
            lock.notify();
        }
    }

    @Override
    public void onSuccess(Object result) {
        GroupProfile p = (GroupProfile) result;

        groupId = p.getId();
        eventId = p.getLastEvent().getEventId();

        if (chatRelated && cancelled) {
            ChatHelper.updateStreamStatus(pendingId, StreamStatus.canceled, groupId, taskId, eventId);
        }

        if (resultCallback != null) {
            resultCallback.onSuccess(p);
        }

        if (!uploading && host!= null) {
            ((PrivoViaRunner) host).finishTask();
        }
    }

    @Override
    public void attachActivity(PrivoViaService s, Activity a) {
        if (Debug.reportCondition(s == null, "id:" + taskId)) {
            return;
        }

        s.setTaskActivity(taskId, a);
    }

    /**
     * Identifies an upload target. equals and hashCode use only the URI, so map lookups ignore
     * length and time, which the constructor compares separately.
     */
    public class SourceKey {
        public String uri;
        public long lastModified;
        public long length;

        public SourceKey(String uri, String uri2, long length, long lastModified) {
            this.uri = uri;
            this.lastModified = lastModified;
            this.length = length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !(o instanceof SourceKey)) return false;
            SourceKey sourceKey = (SourceKey) o;
            return uri.equals(sourceKey.uri);
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }
    }
}
