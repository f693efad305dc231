package com.fenlerel.office.chat.pending;

import android.app.IntentService;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.MessageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.chat.ChatHelper;
import app.chat.UploadListener;
import app.chat.pending.ChatMessages;
import app.chat.pending.PendingChatCallbacks;
import app.chat.pending.PendingEventStore;
import app.chat.pending.PendingEventTask;
import app.core2.BaseApplication;
import groups.GroupService;

/**
 * Sends the chat events queued on the device (PendingEventStore): each chat's events run in order
 * on a worker (PendingEventTask), chats side by side. Failed events are retried later through an
 * alarm with the action com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT.
 */
public class PendingEventsIntentService extends IntentService {
    public static final String ACTION = "com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT";

    /** Chats whose events run now; also the lock their tasks wait on. */
    public static final HashSet<Long> runningConversations = new HashSet<>();
    /** Wait before the first retry, doubled for each further one. */
    public static long retryDelay = TimeUnit.SECONDS.toMillis(30);
    public static int maxRetries = 10;

    /** Screens that can upload files (they hold the task manager uploads run in). */
    public static final List<PendingChatCallbacks> hosts = new ArrayList<>();

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public PendingEventsIntentService() {
        super("PendingEventsIntentService");
    }

    /**
     * The outcome of one event: error (and its cause) when it failed, needsRetry when it could not
     * run yet.
     */
    public static class ExecResult {
        @Nullable
        public final Throwable error;
        @Nullable
        public final Throwable cause;
        public final boolean needsRetry;

        public ExecResult(@Nullable Throwable error, boolean needsRetry) {
            this.error = error;
            this.cause = error != null ? error.getCause() : null;
            this.needsRetry = needsRetry;
        }

        /**
         * Network failures and server-side errors are worth another try.
         */
        public boolean isRetryable(@Nullable Throwable t) {
            if (t instanceof IOException) {
                return true;
            }
            if (t instanceof ApiException) {
                ApiErrorCode code = ((ApiException) t).getApiErrorCode();
                return code == ApiErrorCode.serverError || code == ApiErrorCode.clientError;
            }
            return false;
        }
    }

    /**
     * Ties a recent-files update to the event it completes.
     */
    public static class RecentFilesHandler {
        public final PendingEvent event;

        public RecentFilesHandler(PendingEvent event) {
            this.event = event;
        }
    }

    /**
     * Waits for an offline download of fileUri; finishedSignal opens when it is stored.
     */
    public static class OfflineDownloadListener {
        public final Uri fileUri;
        public final ConditionVariable finishedSignal = new ConditionVariable();
        public volatile boolean cancelled;

        public OfflineDownloadListener(Uri fileUri) {
            this.fileUri = fileUri;
        }

        public void onDownloadCancelled(int taskId) {
            cancelled = true;
            finishedSignal.open();
        }
    }

    /**
     * Waits for a file download of uri; holder.error tells a failure, latch opens at the end.
     */
    public static class FileDownloadCallback {
        public static class Holder {
            public volatile Throwable error;
        }

        public final Uri uri;
        public final Holder holder = new Holder();
        public final ConditionVariable latch = new ConditionVariable();

        public FileDownloadCallback(Uri uri) {
            this.uri = uri;
        }
    }

    public static void start() {
        Context context = BaseApplication.get();
        Intent intent = new Intent(context, PendingEventsIntentService.class);
        intent.setAction(ACTION);
        context.startService(intent);
    }

    /**
     * Started by the job scheduler (job 306): runs the queue, then tells JobServiceHelper the job
     * is done with the broadcast "job_service_helper_receiver" carrying the same parameters.
     */
    public static void start(int retryTaskId, final JobParameters parameters) {
        Context context = BaseApplication.get();
        Intent intent = new Intent(context, PendingEventsIntentService.class);
        intent.setAction(ACTION);
        intent.putExtra("RETRY_TASK_ID", retryTaskId);
        intent.putExtra("job_parameters", parameters);
        context.startService(intent);
    }

    public static void processPendingEvents() {
        start();
    }

    public static void register(PendingChatCallbacks host) {
        synchronized (hosts) {
            if (!hosts.contains(host)) {
                hosts.add(host);
            }
        }
        start();
    }

    public static void unregister(PendingChatCallbacks host) {
        synchronized (hosts) {
            hosts.remove(host);
        }
    }

    public static void addListener(PendingChatCallbacks host) {
        register(host);
    }

    public static void removeListener(PendingChatCallbacks host) {
        unregister(host);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            intent = new Intent(ACTION);
        }
        runQueue(intent);
        JobParameters parameters = intent.getParcelableExtra("job_parameters");
        if (parameters != null) {
            Intent done = new Intent("job_service_helper_receiver");
            done.putExtra("job_parameters", parameters);
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        }
    }

    /**
     * Runs every chat's events, one task per chat, and waits for all of them.
     */
    public void runQueue(@NonNull Intent intent) {
        PendingEventStore store = PendingEventStore.getInstance();
        List<Long> chats;
        synchronized (store) {
            chats = new ArrayList<>(store.eventsByChat.keySet());
        }
        CountDownLatch latch = new CountDownLatch(chats.size());
        for (Long chatId : chats) {
            executor.execute(new PendingEventTask(this, chatId, intent, latch));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends queued messages the server already has (found by their message ids) no more: each is
     * marked sent with the server's copy.
     */
    public void reconcileEvents(long chatId, @NonNull Map serverEvents, @NonNull List<PendingEvent> executedEvents,
                                @NonNull List<PendingEvent> events) {
        for (PendingEvent event : executedEvents) {
            Object info = serverEvents.get(String.valueOf(event._messageId));
            if (info instanceof GroupEventInfo && event._type == PendingEventType.send_message) {
                MessageItem sent = ChatHelper.toMessageItem((GroupEventInfo) info);
                ChatMessages.onMessageSent(chatId, sent);
                event._isDone = true;
            }
        }
    }

    /**
     * Runs one event against the server.
     */
    @NonNull
    public ExecResult execute(@NonNull PendingEvent event) {
        try {
            switch (event._type) {
                case send_message:
                case upload_file:
                    return sendMessage((PendingMessageEvent) event);
                case remove_event: {
                    GroupService service = groupService();
                    Set<Long> ids = Collections.singleton(((PendingStatusEvent) event).getTimestamp());
                    service.groupMarkEventsRemoved(event._groupId, ids).execute();
                    event._isDone = true;
                    return new ExecResult(null, false);
                }
                case remove_file: {
                    GroupService service = groupService();
                    Set<FileId> files = Collections.singleton(((PendingStatusEvent) event).getFileId());
                    service.groupRemoveFiles(event._groupId, files, true).execute();
                    event._isDone = true;
                    return new ExecResult(null, false);
                }
                case cancel_upload:
                case mark_failed: {
                    PendingStatusEvent status = (PendingStatusEvent) event;
                    boolean sent = ChatHelper.updateUploadStatus(status.getFileId(),
                            event._type == PendingEventType.cancel_upload ? StreamStatus.canceled : StreamStatus.failed,
                            event._groupId, status.getTimestamp());
                    event._isDone = sent;
                    return new ExecResult(null, !sent);
                }
                case download_file:
                default:
                    // Downloads are run by the offline-files code, which waits on its own listener.
                    return new ExecResult(null, true);
            }
        } catch (Throwable e) {
            return new ExecResult(e, false);
        }
    }

    @NonNull
    private static GroupService groupService() throws IOException {
        GroupService service = BaseApplication.getLoginService().getGroupService();
        if (service == null) {
            throw new IOException("not signed in");
        }
        return service;
    }

    /**
     * A text goes straight to the server; files need a screen whose task manager runs the upload,
     * so without one the event waits. A file uploaded for a chat stays queued until its upload
     * ends (or waits on the user): SendMessageTask reports the upload's status (its row's progress) and its cancel on the
     * queued send.
     */
    @NonNull
    private ExecResult sendMessage(@NonNull PendingMessageEvent event) throws ApiException {
        MessageItem message = event.getMessage();
        if (message.getEventType() == GroupEventType.message) {
            GroupProfile sent = ChatHelper.sendMessage(event._groupId, message);
            event._isDone = true;
            if (event.callback != null) {
                event.callback.onSuccess(sent);
            }
            return new ExecResult(null, false);
        }
        ChatBundle bundle = event.getBundle();
        PendingChatCallbacks host = null;
        synchronized (hosts) {
            for (PendingChatCallbacks h : hosts) {
                if (bundle != null && h.accepts(bundle)) {
                    host = h;
                    break;
                }
            }
        }
        if (host == null || bundle == null) {
            return new ExecResult(null, true);
        }
        if (bundle.isUploadToDrive()) {
            // a file shared as a link goes to the user's drive, not to a chat
            boolean started = ChatHelper.uploadWithResponse(host.getTaskManager(), bundle, null,
                    event.callback, event.uploadListener);
            return new ExecResult(null, !started);
        }
        UploadEnd upload = new UploadEnd(event.uploadListener);
        boolean started = ChatHelper.uploadFiles(host.getTaskManager(), bundle, event._groupId,
                event.callback, upload);
        if (started && bundle.getCloudUri() != null && ChatHelper.needsUpload(bundle.getCloudUri())) {
            upload.ended.block();
            // the send ended: an open chat loads its rows again, the file's now as the server lists it
            BroadcastHelper.broadcastManager.sendBroadcast(new Intent("com.fenlerel.chat_update"));
        }
        return new ExecResult(null, !started);
    }

    /**
     * Passes an upload's reports on to the send's own listener (if any) and opens ended when the
     * upload is over: uploaded, failed, or canceled (SendMessageTask.cancelUpload reports that
     * through onProgress), or when it waits on the user's answer (SendMessageTask.runWithDialog
     * reports that through setLoading(true): a name conflict may end with no report, and the
     * task goes on by itself after the answer).
     */
    public static class UploadEnd implements UploadListener {
        @Nullable
        public final UploadListener listener;
        public final ConditionVariable ended = new ConditionVariable();
        /** Set when the task waited on the user: its send left the queue before the upload ended. */
        public volatile boolean waitedOnUser;

        public UploadEnd(@Nullable UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isActive() {
            return listener == null || listener.isActive();
        }

        @Override
        public void setLoading(boolean isStarted) {
            if (listener != null) {
                listener.setLoading(isStarted);
            }
            if (isStarted) {
                waitedOnUser = true;
                ended.open();
            }
        }

        @Override
        public void onStreamCreated(FileId sourceId, FileId newId, boolean publicly, String displayName,
                                    StreamCreateResponse response) {
            if (listener != null) {
                listener.onStreamCreated(sourceId, newId, publicly, displayName, response);
            }
        }

        @Override
        public void onUploaded(int lastResult, Uri fileUri, String fileName) {
            if (listener != null) {
                listener.onUploaded(lastResult, fileUri, fileName);
            }
            if (waitedOnUser) {
                // the send left the queue while the task waited on the user: tell the open chat now
                BroadcastHelper.broadcastManager.sendBroadcast(new Intent("com.fenlerel.chat_update"));
            }
            ended.open();
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
            ended.open();
        }

        @Override
        public void onFailed(int lastResult, Throwable err) {
            if (listener != null) {
                listener.onFailed(lastResult, err);
            }
            ended.open();
        }
    }
}
