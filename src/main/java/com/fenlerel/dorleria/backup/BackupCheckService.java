/*
 * Runs one backup check per start command as an Android service. A normal start shows a foreground
 * notification at once, while a silent start watches the process lifecycle and shows it only once
 * the app stops being visible. If backup is off the service stops at once; otherwise it takes a
 * partial wake lock and runs BackupCheckLogic on a VoidTask. onPostExecute then releases the lock,
 * stops the service and broadcasts an update for the backup card URI.
 */
package com.fenlerel.dorleria.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.updatemanager.DirUpdateManager;

import connect.login.ConnectConfig;
import app.backup.BackupManager;
import app.core2.BaseApplication;
import app.anon.NotificationHelper;
import app.accounts.files.FileEntry;
import app.tasks.VoidTask;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackupCheckService extends Service implements DefaultLifecycleObserver {
    public static final boolean verbose = !ConnectConfig.getBoolean("noisy");

    public static boolean running;

    public static final AtomicBoolean started = new AtomicBoolean();

    public PowerManager.WakeLock wakeLock;


    public final void startForegroundNotification() {
        NotificationCompat.Builder notification = NotificationHelper.newServiceNotificationBuilder();

        NotificationHelper.applyDefaultStyle(notification);

        // A fixed id, so repeated calls replace the same notification; the indeterminate progress
        // bar marks the check as running.
        startForeground(4243,
                notification
                        .setContentTitle(BaseApplication.get().getString(R.string.backup_check_for_updates_message))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                        .setOngoing(true)
                        .setProgress(0, 0, true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .build());
    }

    @Override
    public void onCreate() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fileman:BackupCheckService");
        // Not reference counted, so one release frees it however many times acquire ran; the
        // isHeld checks around it rely on this.
        wakeLock.setReferenceCounted(false);
    }


    @Override
    public void onDestroy() {
        started.set(false);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId2) {
        // A silent start skips the notification; the observer, removed again in onDestroy, calls
        // onStop when the app goes to the background.
        if ("silent".equals(intent.getAction())) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } else {
            startForegroundNotification();
        }

        BackupManager bl = BackupManager.INSTANCE;
        // With backup off the service stops before taking the wake lock.
        if (!bl.isBackUpOn()) {
            stopSelf();

            return START_NOT_STICKY;
        }

        if (!wakeLock.isHeld()) {
            // Acquired without a timeout; only onPostExecute releases it.
            wakeLock.acquire();
        }

        // check and upload ...
        new VoidTask() {
            @Override
            public void doInBackground() {
                BackupCheckLogic logic = new BackupCheckLogic();

                try {
                    // dirs must be set before collectItems runs.
                    logic.dirs = app.backup.worker.BackupManager.getEnabledFiles();

                    // form the request
                    logic.collectItems();

                    // handle result ...
                    if (logic.skipUpload)
                        app.backup.worker.BackupManager.reload();
                    else
                        logic.offerAndUpload();
                } catch (BackupCheckLogic.StopCheckNow | ApiException ignored) {
                }
            }

            @Override
            public void onPostExecute() {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Each start command ends the service when its check finishes.
                stopSelf();
                DirUpdateManager.broadcastUpdate(FileEntry.backupCardUri);
            }
        }.execute();

        return START_NOT_STICKY;
    }

    /**
     * Called when the app goes in background for stopped state.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        startForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
