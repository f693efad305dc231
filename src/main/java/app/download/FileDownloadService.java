/*
 * Runs HTTP downloads as a foreground service. onStartCommand posts each start request to a
 * handler thread, which picks a task by action code, records it in a static URL-keyed map and
 * hands it to a three-thread pool. Each DownloadTask follows redirects, streams the body to a
 * file, and reports progress both as FD_DOWNLOAD_UPDATE broadcasts and through one notification
 * builder that the tasks share. The map and the builder are guarded by the service's monitor, and
 * the service stops itself once the map is empty.
 */
package app.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.filemano.R;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.util.net.Tls12SocketFactory;

import app.core.BroadcastLifecycleService;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.about.util.MimeUtils;
import app.anon.NotificationHelper;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.overlay.api.OverlayConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

public class FileDownloadService extends BroadcastLifecycleService implements LicenseChangeReceiver.LicenseChangeListener {

    /**
     * Base for one download; subclasses supply the notification texts and the content length. args
     * holds the start request's extras, and notificationId is the start message's arg1, reused for
     * every foreground update of this task.
     */
    public abstract class DownloadTask implements Runnable {
        public Bundle args;
        public HttpURLConnection connection = null;
        public File destFile;
        public int notificationId;

        public DownloadTask(Bundle args, int notificationId) {
            this.args = args;
            this.notificationId = notificationId;
            // Cancels the notification that onStartCommand posted under the same id, then re-posts
            // it at once as this task's own foreground notification with the title text.
            FileDownloadService.this.notificationManager.cancel(notificationId);
            synchronized (FileDownloadService.this) {
                this.showNotification(R.drawable.notification_icon, this.getTitleText());
                FileDownloadService.this.startForeground(this.notificationId, FileDownloadService.this.notificationBuilder.build());
            }
        }

        /**
         * Runs on a pool thread: take a Wi-Fi lock if possible, follow redirects, pick the
         * destination file, announce the start and copy the body. Then, in every case, release the
         * connection and lock and post the finished notification; onCompleted(true) runs only when
         * no exception escaped.
         */
        public final void download() throws Exception {
            WifiManager.WifiLock wifiLock = null;
            try {
                WifiManager wifiManager = (WifiManager) FileDownloadService.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Failure to get the lock is only logged; the download proceeds without it.
                wifiLock = wifiManager.createWifiLock(1, "File downlaod WifiLock");
                wifiLock.acquire();
            } catch (Throwable th) {
                Log.w("FileDownloadService", "could not get wifilock", th);
            }
            try {
                URL url = new URL(this.getUrl());
                this.connection = (HttpURLConnection) url.openConnection();
                Tls12SocketFactory.forceTLSv12(this.connection);
                // Loops until the server answers with something other than 301 or 302. Each
                // redirect disconnects the old connection, opens one to the Location header and
                // applies forceTLSv12 again.
                while (true) {
                    int responseCode = this.connection.getResponseCode();
                    if (responseCode == 302 || responseCode == 301) {
                        url = new URL(this.connection.getHeaderField("Location"));
                        this.connection.disconnect();
                        this.connection = (HttpURLConnection) url.openConnection();
                        Tls12SocketFactory.forceTLSv12(this.connection);
                    } else {
                        // The file name is resolved only now because it may come from the final
                        // response's Content-Disposition header.
                        this.resolveFileName();
                        this.publishStart();
                        File file = this.destFile;
                        this.isCancelled();
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            try {
                                inputStream = new BufferedInputStream(this.connection.getInputStream());
                                outputStream = new FileOutputStream(file);
                                byte[] buffer = new byte[8192];
                                int len, i = 0;
                                int previousPublish = 0;
                                // Throttles updates: a broadcast and notification refresh go out
                                // only after more than 100000 new bytes. With full 8192-byte reads
                                // the first fires after 13 reads, at 106496 bytes; the call after
                                // the loop reports the exact total.
                                while ((len = inputStream.read(buffer)) >= 0) {
                                    this.isCancelled();
                                    outputStream.write(buffer, 0, len);
                                    i += len;
                                    if (i - previousPublish > 100000) {
                                        publishProgress(i);
                                        previousPublish = i;
                                    }
                                }
                                publishProgress(i);
                            } catch (IOException ioException) {
                                throw new NetworkException(ioException);
                            }
                        } catch (Throwable th) {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            throw th;
                        }
                        inputStream.close();
                        outputStream.close();
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e("FileDownloadService", "", e);
                throw e;
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                this.connection = null;
                if (wifiLock != null) {
                    try {
                        wifiLock.release();
                    } catch (Throwable unused) {
                    }
                }
                this.isCancelled();
                this.finishNotification();
            }
            this.isCancelled();
            this.onCompleted(true);
        }

        /**
         * Expected size in bytes; zero or less means unknown, which makes the progress bar
         * indeterminate.
         */
        public abstract int getContentLength();

        public abstract String getSuccessText();

        public Intent getNotificationIntent(Context context) {
            return null;
        }

        public abstract String getFailureText();

        public String getFileName() {
            return null;
        }

        public abstract String getProgressText();

        public Intent getOpenIntent() {
            return null;
        }

        public abstract String getTitleText();

        /**
         * The source URL, also the key in tasksByUrl and the URI in every broadcast.
         */
        public String getUrl() {
            if (this.args != null) {
                return this.args.getString(FD_FILEURL_KEY);
            }
            return null;
        }

        /**
         * Chooses a destination only when none was supplied. It prefers the Content-Disposition
         * filename with any directory part cut off, so dir/report.pdf becomes report.pdf.
         * Otherwise it uses the last segment of the URL path, and failing that "temp" plus an
         * extension from the MIME type in args.
         */
        public final void resolveFileName() throws IOException {
            if (this.destFile != null) {
                return;
            }
            String fileName;
            HttpURLConnection httpURLConnection = this.connection;
            if (httpURLConnection != null) {
                try {
                    fileName = httpURLConnection.getHeaderField("Content-Disposition");
                    if (fileName != null) {
                        NameValuePair parameterByName = BasicHeaderValueParser.parseHeaderElement(fileName, BasicHeaderValueParser.DEFAULT).getParameterByName("filename");
                        fileName = parameterByName != null ? parameterByName.getValue() : null;
                        if (fileName != null) {
                            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                        }
                    }
                } catch (Throwable th) {
                    // Any parse failure just falls back to the URL-derived name.
                    th.getMessage();
                    fileName = null;
                }
            } else {
                fileName = null;
            }
            boolean isEmpty = TextUtils.isEmpty(fileName);
            if (isEmpty) {
                String path = Uri.parse(getUrl()).getPath();
                // Cuts everything from a '?' onward; a '?' at index 0 is left in place.
                int indexOf = path.indexOf('?');
                fileName = FileUtils2.getFileName(indexOf > 0 ? path.substring(0, indexOf) : path);
            }
            Component nameComponent = Component.fromExtension(FileUtils2.getFileExtension(fileName));
            Bundle bundle = this.args;
            Component component = bundle != null ? (Component) bundle.getSerializable(FileDownloadService.FILECOMPONENT_KEY) : null;
            // A name taken from the URL is dropped when it does not match the requested component
            if (component != null && !component.equals(nameComponent) && isEmpty) {
                fileName = null;
            }
            if (fileName == null || fileName.isEmpty()) {
                fileName = "temp";
                String extensionForMime = MimeUtils.getExtensionForMime(bundle != null ? bundle.getString(FD_FILEMIMETYPE_KEY) : null);
                if (!TextUtils.isEmpty(extensionForMime)) {
                    fileName = "temp" + "." + extensionForMime;
                }
            }
            // createTempFile puts a generated part between prefix and suffix, so report.pdf gives
            // a name like report.pdf<digits>.pdf in downloadDir. The prefix must be at least three
            // characters or createTempFile throws IllegalArgumentException.
            this.destFile = File.createTempFile(fileName, FileUtils2.getExtensionWithDot(fileName), FileDownloadService.downloadDir);
        }

        // Not cancellable by default.
        public synchronized boolean isCancelled() {
            return false;
        }

        public void onCompleted(boolean success) {
        }

        /**
         * Called from download's finally block after the connection is cleared, so
         * FileDownloadTask reports -1 for both progress and total here; the FD_FINISH flag is what
         * marks the end for receivers.
         */
        public final void finishNotification() {
            Intent intent = new Intent(FD_DOWNLOAD_UPDATE);
            intent.putExtra(FD_PROGRESS, getContentLength());
            intent.putExtra(FD_TOTAL, getContentLength());
            intent.putExtra(FD_URI, getUrl());
            intent.putExtra(FD_FINISH, true);
            FileDownloadService.this.sendBroadcast(intent);
            String successText = this.getSuccessText();
            this.isCancelled();

            synchronized (FileDownloadService.this) {
                this.showNotification(R.drawable.notification_icon, successText);
                FileDownloadService.this.notificationBuilder.setProgress(0, 0, false);
                Intent openIntent = this.getOpenIntent();
                if (openIntent != null) {
                    FileDownloadService.this.notificationBuilder.setContentIntent(ErrorUtils.createActivityPendingIntent(0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                FileDownloadService.this.notificationBuilder.setOngoing(false);
                FileDownloadService.this.notificationBuilder.setAutoCancel(true);
                // On API 24 and up the foreground notification is detached first so it stays
                // posted. startForeground then re-posts it under the same id, no longer ongoing
                // and dismissed on tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileDownloadService.this.stopForeground(Service.STOP_FOREGROUND_DETACH);
                }
                FileDownloadService.this.startForeground(this.notificationId, FileDownloadService.this.notificationBuilder.build());
            }
        }

        /**
         * Resets the shared builder's ticker, title, time and tap action for this task; callers
         * hold the service monitor because tasks share one builder. The random request code makes
         * it unlikely that one task's PendingIntent replaces another's.
         */
        public final void showNotification(int iconRes, String title) {
            int random = (int) (Math.random() * 10000.0);
            Intent notificationIntent = this.getNotificationIntent(FileDownloadService.this);
            FileDownloadService.this.notificationBuilder.setTicker(this.getProgressText());
            FileDownloadService.this.notificationBuilder.setContentTitle(title);
            FileDownloadService.this.notificationBuilder.setWhen(System.currentTimeMillis());
            FileDownloadService.this.notificationBuilder.setOngoing(true);
            FileDownloadService.this.notificationBuilder.setOnlyAlertOnce(true);
            FileDownloadService.this.notificationBuilder.setContentIntent(notificationIntent == null ? null : ErrorUtils.createActivityPendingIntent(random, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationHelper.applyIcon(FileDownloadService.this.notificationBuilder, iconRes);
        }

        public void publishProgress(int progress) {
            int contentLength = getContentLength();
            Intent intent = new Intent(FD_DOWNLOAD_UPDATE);
            intent.putExtra(FD_PROGRESS, progress);
            intent.putExtra(FD_TOTAL, contentLength);
            intent.putExtra(FD_URI, getUrl());
            FileDownloadService.this.sendBroadcast(intent);
            // An unknown length (zero or less) shows an indeterminate bar.
            boolean indeterminate = contentLength <= 0;
            synchronized (FileDownloadService.this) {
                showNotification(R.drawable.notification_icon, getTitleText());
                FileDownloadService.this.notificationBuilder.setProgress(contentLength, progress, indeterminate);
                FileDownloadService.this.startForeground(this.notificationId, FileDownloadService.this.notificationBuilder.build());
            }
        }

        /**
         * Sends the only update that carries FD_TITLE, which DownloadReceiver passes to
         * updateTitle. It shows an indeterminate bar until the first progress update.
         */
        public final void publishStart() {
            Intent intent = new Intent(FD_DOWNLOAD_UPDATE);
            intent.putExtra(FD_TITLE, this.getFileName());
            intent.putExtra(FD_URI, this.getUrl());
            FileDownloadService.this.sendBroadcast(intent);
            synchronized (FileDownloadService.this) {
                this.showNotification(R.drawable.notification_icon, this.getTitleText());
                FileDownloadService.this.notificationBuilder.setProgress(0, 0, true);
                FileDownloadService.this.startForeground(this.notificationId, FileDownloadService.this.notificationBuilder.build());
            }
        }

        /**
         * Any throwable from download ends as a non-ongoing, auto-cancelling failure notification
         * followed by onCompleted(false).
         */
        @Override
        public void run() {
            try {
                this.download();
            } catch (Throwable th) {
                synchronized (FileDownloadService.this) {
                    this.showNotification(R.drawable.notification_icon, this.getFailureText());
                    FileDownloadService.this.notificationBuilder.setOngoing(false);
                    FileDownloadService.this.notificationBuilder.setAutoCancel(true);
                    FileDownloadService.this.startForeground(this.notificationId, FileDownloadService.this.notificationBuilder.build());
                }
                this.onCompleted(false);
            } finally {
                removeTask(FileDownloadService.this, getUrl());
                int startId = FileDownloadService.this.lastHandledStartId;
                if (!FileDownloadService.hasActiveTasks(FileDownloadService.this)) {
                    FileDownloadService.this.stopSelf(startId);
                }
            }
        }
    }

    /**
     * Runs on the handler thread and turns each start request into an action. Code 1 starts a
     * FileDownloadTask, 2 builds a task from a class loaded by name, and 3 stops the service when
     * idle. Code 4, when no task exists for the URL, broadcasts whether any task is running and
     * stops the service if none is. For codes 1 and 2, a URL that already has a task is ignored.
     */
    public final class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            Bundle extras = message.getData();
            int action = extras.getInt(FD_ACTION_KEY);
            String url = extras.getString(FD_FILEURL_KEY);
            DownloadTask downloadTask;
            synchronized (FileDownloadService.this) {
                downloadTask = tasksByUrl.get(url);
            }

            if (action != 1) {
                if (action != 2) {
                    if (action == 3) {
                        if (!FileDownloadService.hasActiveTasks(FileDownloadService.this)) {
                            FileDownloadService.this.stopSelf();
                        }
                    } else if (action == 4) {
                        boolean hasActiveTasks = FileDownloadService.hasActiveTasks(FileDownloadService.this);
                        if (downloadTask == null) {
                            Intent intent = new Intent("com.fenlerel.office.fonts.FontsDownloadListener.state");
                            intent.putExtra("running", hasActiveTasks);
                            BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
                            if (!hasActiveTasks) {
                                FileDownloadService.this.stopSelf();
                            }
                        }
                    }
                } else if (downloadTask == null) {
                    try {
                        // The class must offer a public constructor taking the service, a Bundle
                        // and an int notification id. Any failure to load or build it is swallowed
                        // and no task starts.
                        Class[] clsArr = {FileDownloadService.class, Bundle.class, Integer.TYPE};
                        downloadTask = (DownloadTask) Class.forName("com.fenlerel.office.fonts.FontsDownloadRunnable").getConstructor(clsArr).newInstance(new Object[]{FileDownloadService.this, extras, Integer.valueOf(message.arg1)});
                        synchronized (FileDownloadService.this) {
                            tasksByUrl.put(url, downloadTask);
                        }
                        FileDownloadService.this.executor.execute(downloadTask);
                    } catch (Exception unused) {
                    }
                }
            } else if (downloadTask == null) {
                FileDownloadTask fileTask = new FileDownloadTask(FileDownloadService.this, extras, message.arg1);
                synchronized (FileDownloadService.this) {
                    tasksByUrl.put(url, fileTask);
                }
                FileDownloadService.this.executor.execute(fileTask);
            }
            // arg1 was startId + 200, so this recovers the start id; startId 5 arrives as 205 and
            // stores 5 for run()'s stopSelf call.
            FileDownloadService.this.lastHandledStartId = message.arg1 - 200;
        }

        public DownloadHandler(Looper looper) {
            super(looper);
        }
    }

    public static final String ACTION = "actionMode";
    public static final String DESTFILE_KEY = "dstFile";
    /**
     * Same key as ACTION; onStartCommand reads the action through one and the handler through the
     * other.
     */
    public static final String FD_ACTION_KEY = "actionMode";
    public static final String FD_DOWNLOAD_UPDATE = "com.fenlerel.services.DownloadUpdater.update";
    public static final String FD_FILEURL_KEY = "fileUrl";
    public static final String FD_FINISH = "finish";
    public static final String FD_TITLE = "title";
    public static final String FD_URI = "uri";
    public static final String FD_PROGRESS = "progress";
    public static final String FD_TOTAL = "total";
    public static final String FD_FILEMIMETYPE_KEY = "fileMimeType";
    public static final String FILECOMPONENT_KEY = "fileComponent";
    public static final String FILENAME_KEY = "fileName";

    /**
     * Folder where resolveFileName creates destination files.
     */
    public static final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Active tasks keyed by URL. The map is static, but every access locks the current service
     * instance.
     */
    public static final Map<String, DownloadTask> tasksByUrl = new HashMap<>();
    public DownloadHandler handler;
    /**
     * Written on the handler thread and read on pool threads, hence volatile.
     */
    private volatile int lastHandledStartId;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public LicenseChangeReceiver licenseReceiver = null;

    /**
     * Takes the service only to lock on it while reading the static map.
     */
    public static boolean hasActiveTasks(FileDownloadService fileDownloadService) {
        boolean hasTasks;
        synchronized (fileDownloadService) {
            hasTasks = !tasksByUrl.isEmpty();
        }
        return hasTasks;
    }

    public static void removeTask(FileDownloadService fileDownloadService, String str) {
        synchronized (fileDownloadService) {
            tasksByUrl.remove(str);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start requests are handled in order on this dedicated thread, off the main thread.
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", 10);
        handlerThread.start();
        this.handler = new DownloadHandler(handlerThread.getLooper());
        this.notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        LicenseManager.getInstance();
        OverlayConfig.clearPreferences();
        licenseReceiver = new LicenseChangeReceiver(this);
        licenseReceiver.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.getLooper().quit();
        }
        if (null != this.executor) {
            // shutdownNow interrupts running downloads and drops queued ones.
            this.executor.shutdownNow();
        }
        if (licenseReceiver != null) {
            BroadcastHelper.localBroadcastManager.unregisterReceiver(licenseReceiver);
            licenseReceiver = null;
        }
    }

    @Override
    public void onLicenseChanged(boolean z, int reason) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        (licenseManager == null ? LicenseManager.getInstance() : licenseManager).onLicenseChanged(z, reason);
        Logger2.log(3, "FileDownloadService", "SerialNumber2 reloaded");
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        BaseApplication.getLoginService().init();
        if (!(intent == null || intent.getExtras() == null)) {
            Message obtainMessage = this.handler.obtainMessage();
            // The +200 offset makes arg1 double as the notification id; the handler subtracts it
            // again.
            obtainMessage.arg1 = startId + 200;
            int action = intent.getExtras().getInt(ACTION);
            // Only requests that start a download enter the foreground at once, with a generic
            // downloading notification that the task's constructor replaces under the same id.
            // Each such request also replaces the shared builder, so running tasks carry on with
            // the new one.
            if (action == 2 || action == 1) {
                synchronized (this) {
                    this.notificationBuilder = NotificationHelper.newServiceNotificationBuilder();
                    NotificationCompat.Builder builder = this.notificationBuilder;
                    builder.setContentTitle(BaseApplication.get().getString(R.string.fc_convert_files_downloading_ellipsis));
                    this.notificationBuilder.setWhen(System.currentTimeMillis());
                    this.notificationBuilder.setOngoing(true);
                    this.notificationBuilder.setOnlyAlertOnce(true);
                    NotificationHelper.applyIcon(this.notificationBuilder, R.drawable.notification_icon);
                    startForeground(obtainMessage.arg1, this.notificationBuilder.build());
                }
            }
            // The whole extras bundle travels with the message and becomes the task's args.
            obtainMessage.setData(intent.getExtras());
            this.handler.sendMessage(obtainMessage);
        }
        // A restart delivers a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        boolean hasActiveTasks;
        synchronized (this) {
            hasActiveTasks = !tasksByUrl.isEmpty();
        }
        if (!hasActiveTasks) {
            stopSelf();
        }
    }
}
