/*
 * Static helpers for offline files and pending uploads. They queue a download as a pending chat
 * event, build upload bundles and form paths under the app's private files directory. They also
 * produce error status strings, show the single pending-upload notification and update rows in the
 * offline_files table. A failed download is broadcast as "file_download_failed" with a "file_uri"
 * extra, one of the actions in createFileEventsFilter. The notification uses id 12345 for posting,
 * lookup, cancelling and its PendingIntent request code.
 */
package app.files.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.copypaste.PrivoViaServiceImpl;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.exceptions.NotEnoughStorageException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import com.fenlerel.util.IoUtils;
import app.backup.UriOps;
import app.anon.NotificationHelper;
import app.chat.ChatHelper;
import app.about.OfflineFiles;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import app.errors.ErrorUtils;
import app.chat.pending.ChatMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class OfflineFileHelper
{
    /**
     * Shared instance; its only state is localPathMap, which getPathForUri reads.
     */
    public static final OfflineFileHelper instance = new OfflineFileHelper();
    /**
     * Stays null until assigned elsewhere, and while it is null getPathForUri returns null for
     * every URI.
     */
    public Map<Uri, String> localPathMap;

    /**
     * Describes the download as a one-file ChatBundle and queues it as a pending download_file
     * event under the bundle's group id. It then starts processing of pending events and returns
     * ChatHelper's int hash of the bundle.
     */
    public static int startDownload(Uri cloudUri, String mimeType, String localPath)
    {
        final ChatBundle b = new ChatBundle();
        b.setUri(cloudUri);
        b.setMimeType(mimeType);
        b.setFileName(localPath);
        b.setFilesCount(1L);
        Pair<String, String> userAndSessionId = ChatHelper.lastPair;
        ChatMessages.addPendingEvent(b.getGroupId(), GroupEventType.download_file, b, null, null, PendingEventType.download_file);
        PendingEventsIntentService.processPendingEvents();
        return ChatHelper.hashBundleId(b);
    }

    /**
     * For account key K the result is <filesDir>/available_offline_files_K.
     */
    public static String getOfflineFilesDir()
    {
        return buildFilesPath(BaseApplication.getLoginService().getAccountKey(), "available_offline_files_");
    }

    /**
     * Builds a one-file upload bundle marked as pending with notify turned off. The local URI is
     * stored as a string, so localUri must not be null or toString throws.
     */
    @NonNull
    public static ChatBundle createUploadBundle(Uri folderUri, String parentCloudId, String name,
                                                Uri localUri, Files.DeduplicateStrategy strategy, String mimeType, String revision)
    {
        ChatBundle bundle = new ChatBundle();
        bundle.setUri(folderUri);
        bundle.setMimeType(parentCloudId);
        bundle.setFileName(name);
        bundle.setLocalUri(localUri.toString());
        bundle.setUpload(true);
        bundle.setPending(true);
        bundle.setDeduplicateStrategy(strategy);
        bundle.setFilesCount(1L);
        bundle.setRevision(revision);
        bundle.setUploadMimeType(mimeType);
        bundle.setNotify(false);
        return bundle;
    }

    @NonNull
    public static IntentFilter createFileEventsFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("file_download_finished");
        intentFilter.addAction("file_download_failed");
        intentFilter.addAction("file_add_remove_offline_intent_action_name");
        intentFilter.addAction("file_upload_finished");
        intentFilter.addAction("file_upload_failed");
        intentFilter.addAction("file_opened_recent_info_updated");
        return intentFilter;
    }

    public static String buildFilesPath(String accountKey, String subPath)
    {
        final File privateFileDir = BaseApplication.get().getFilesDir();
        // The account key is appended directly after subPath with no separator, so subPath must
        // end with its own delimiter, as "available_offline_files_" does.
        return new StringBuilder().append(privateFileDir.getPath()).append(File.separator).append(subPath).append(accountKey).toString();
    }

    /**
     * Maps a failure to a status string: "NotEnoughSpaceStatus" for storage and null for network
     * errors. Otherwise it gives the root cause's API error code when ErrorUtils has a message for
     * it, and else the root cause's class name.
     */
    public static String getErrorStatus(Throwable ex)
    {
        if (ex instanceof NotEnoughStorageException)
            return "NotEnoughSpaceStatus";

        if (ActivityUtils.isNetworkError(ex))
            return null;

        if (ex != null)
        {
            // Walks to the deepest cause, so a RuntimeException wrapping an IOException gives
            // "java.io.IOException".
            while (ex.getCause() != null)
                ex = ex.getCause();

            if (ex instanceof ApiException)
            {
                final ApiException apiEx = (ApiException)ex;
                final ApiErrorCode err = apiEx.getApiErrorCode();
                if (ErrorUtils.getApiErrorMessage(err, null) != null)
                    return err.toString();
            }
            return ex.getClass().getName();
        }
        return null;
    }

    public static void notifyDownloadFailed(Uri cloudUri, int taskId)
    {
        // The file's offline entry is removed before listeners are told, and the URI travels in
        // the "file_uri" extra.
        UriOps.accountBridge.removeFileAvailableOffline(cloudUri, taskId, null);
        Intent intent = new Intent("file_download_failed");
        intent.putExtra("file_uri", cloudUri);
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    public static void showPendingNotification(String fileName, boolean remove)
    {
        final String message = BaseApplication.get().getString(R.string.pending_file_waiting_for_network_status);
        // For a new notification on API 23 and later, an active notification with id 12345 means
        // it is already shown and nothing is posted. Below API 23 there is no lookup, so it is
        // posted again on each call. With remove set, the lookup is skipped and the notification
        // is posted anyway.
        if (!remove)
        {
            boolean foundMyNotification = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                final NotificationManager manager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
                final StatusBarNotification[] activeNotifications = manager.getActiveNotifications();

                if (activeNotifications != null)
                {
                    for (StatusBarNotification notif : activeNotifications)
                    {
                        if (12345 == notif.getId())
                        {
                            foundMyNotification = true;
                            break;
                        }
                    }
                }
            }

            if (foundMyNotification)
                return;
        }

        Intent viewDownloadsIntent = new Intent(PrivoViaProgressActivity.ACTION_PROGRESS);
        // setAction replaces the action passed to the constructor, so the intent carries
        // SHOW_PENDING_UPLOADS and targets the main activity component.
        viewDownloadsIntent.setAction("SHOW_PENDING_UPLOADS");
        viewDownloadsIntent.setComponent(ActivityUtils.getMainActivityComponent());
        viewDownloadsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        viewDownloadsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With FLAG_UPDATE_CURRENT, a later post reuses the PendingIntent for request code 12345
        // and refreshes its extras from this intent.
        PendingIntent viewDownloads = ErrorUtils.createActivityPendingIntent(12345, viewDownloadsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder = NotificationHelper.newServiceNotificationBuilder();
        // Auto-cancel is off, so tapping leaves the notification in place;
        // cancelPendingNotification removes it by the same id.
        notificationBuilder.setTicker(BaseApplication.get().getString(R.string.app_name)).setContentIntent(viewDownloads).setAutoCancel(false);

        Notification notification = NotificationHelper.buildCustomNotification(notificationBuilder, fileName, message, R.drawable.ic_logo);
        NotificationHelper.applyDefaultStyle(notificationBuilder);

        final NotificationManager notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(12345, notification);
    }

    public static void cancelPendingNotification()
    {
        final NotificationManager notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12345);
    }

    /**
     * Starts PrivoViaServiceImpl with action "remove" and the task id as the "taskId" extra.
     */
    public static void removeTask(Context context, int taskId)
    {
        Intent intent = new Intent(context, PrivoViaServiceImpl.class);
        intent.setAction("remove");
        intent.putExtra("taskId", taskId);
        context.startService(intent);
    }

    public static void updateSessionId(final Uri localUri, String newId)
    {
        final SQLiteDatabase db = OfflineFilesDatabase.getInstance().dbHelper.getWritableDatabase();
        final ContentValues value = new ContentValues(1);
        value.put("session_id", newId);
        // Only rows for this local URI that have no session id yet are changed, so an id already
        // recorded is never overwritten. When no such row exists, nothing happens.
        db.update("offline_files", value, "local_uri = ? AND session_id IS NULL", new String[]
                {
                        localUri.toString()
                });
    }

    /**
     * Uploads a PNG thumbnail of the local file only if the file exists and the account for
     * cloudUri supports client-generated thumbnails. Upload progress goes to progressListener.
     */
    public static void uploadThumbnail(Uri localUri, Uri cloudUri, String newFileId, ProgressNotificationInputStream.ProgressListener progressListener)
    {
        InputStream is = null;
        ByteArrayOutputStream stream = null;
        try
        {

            File file = new File(localUri.getPath());
            if (file.exists())
            {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

                final UriOps.UriResolver resolver = UriOps.resolver;

                final BaseAccount account = OfflineFiles.findAccount(cloudUri);
                if (account != null && account.supportsClientGeneratedThumbnails())
                {
                    try
                    {
                        stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored. The byte count is
                        // passed along with the stream so the upload size is known up front.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
                        {
                            byte[] imageInByte = stream.toByteArray();
                            is = new ByteArrayInputStream(imageInByte);
                            is = new ProgressNotificationInputStream(is, progressListener);
                            UriOps.accountBridge.setThumbnail(cloudUri, is, "image/png", imageInByte.length, newFileId);
                        }
                    }
                    catch (Exception e)
                    {
                        // Failures here, including a null bitmap from decodeFile, are swallowed
                        // and logged only when URI_OPS_LOGS is on.
                        if (DebugFlags.URI_OPS_LOGS.on)
                            Log.e("UriOps", "while uploading thumbnail", e);
                    }
                }
            }
        }
        finally
        {
            // Both streams are closed on every path, and either may still be null if the upload
            // step was never reached.
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(is);
        }
    }

    public String getPathForUri(Uri localUri)
    {
        if (localPathMap == null)
            return null;
        return localPathMap.get(localUri);
    }
}
