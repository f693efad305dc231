/*
 * Foreground service that runs one XApk install at a time and reports its result. A normal start
 * posts a progress notification with a Cancel action and sets "finished_key" to true. It then runs
 * an XApkInstaller through a VoidTask. A replace request arriving while isRunning is stored, and
 * an interrupt is broadcast instead. The installer reports back through onMessage, which either
 * restarts the service with the stored request or publishes the result. The result goes to
 * preferences, notification -800 and the "INSTALL_SERVICE_FINISHED" broadcast, and the dialogs
 * read that preferences group through isRunning.
 */
package com.fenlerel.files.xapk;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.backup.FileOps;
import e.k.p0.callbacks.StatusCallback;
import app.anon.NotificationHelper;
import prefs.sync.PrefsUtil;
import app.tasks.VoidTask;
import app.xapk.installer.XApkInstallRunnable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@RequiresApi(23)
public final class XApkInstallService extends Service implements StatusCallback {

    public static final Companion Companion = new Companion(null);

    public Intent replacementIntent;

    @Override
    @MainThread
    public void onMessage(boolean done, @NonNull CharSequence msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intent intent;
        // Example: install A runs and request B arrives with the replace extra. B is stored and A
        // is interrupted. When A reports, B is started, and since its extra was removed,
        // onStartCommand takes the normal branch.
        if ((intent = replacementIntent) != null) {
            // A new install replaces the interrupted one
            startService(intent);
        } else {
            // Detached, the progress entry is no longer the service's, so the system does not
            // remove it, nor the result posted over it below, when the stopped service is destroyed.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            stopSelf();
            // Cleared before the broadcast, so a dialog receiving it sees isRunning as false and
            // finds the result under "msg_key".
            PrefsUtil.putBoolean2("XApk_INSTALL_SERVICE_PREFS", "finished_key", false);
            PrefsUtil.putString2("XApk_INSTALL_SERVICE_PREFS", "msg_key", msg.toString());
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            Notification notification = createNotificationBuilder(msg).build();
            Intrinsics.checkNotNullExpressionValue(notification, "genNotificationBuilder(msg).build()");
            // Uses the same id as startForeground, so the result replaces the detached progress
            // entry.
            notificationManager.notify(-800, notification);
            sendBroadcast(new Intent("INSTALL_SERVICE_FINISHED"));
        }
    }

    /**
     * BigTextStyle lets a long result message expand instead of being cut to one line.
     */
    public final NotificationCompat.Builder createNotificationBuilder(CharSequence msg) {
        NotificationCompat.Builder builder = NotificationHelper.newServiceNotificationBuilder();
        NotificationHelper.applyDefaultStyle(builder);
        builder.setTicker(msg);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(BaseApplication.getStringRes(R.string.app_name));
        builder.setGroup("service_notifications");
        builder.setContentText(msg);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        Intrinsics.checkNotNullExpressionValue(builder, "createServiceNotificationBuilder().apply {\n                NotificationUtils.setSmallIconAndColor(this)\n                setTicker(msg)\n                setWhen(System.currentTimeMillis())\n                setContentTitle(App.getStr(R.string.app_name))\n                setGroup(NotificationUtils.getServiceNotificationsChannel())\n                setContentText(msg)\n                setStyle(NotificationCompat.BigTextStyle().bigText(msg))\n            }");
        return builder;
    }

    public void onCreate() {
        super.onCreate();
        // A new service instance starts with no flag or message, so isRunning reads false
        // until an install begins.
        PrefsUtil.clearPrefs("XApk_INSTALL_SERVICE_PREFS");
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // While an install runs, keep the new request and interrupt the current one
        if (intent.getBooleanExtra("INSTALL_SERVICE_SHOULD_REPLACE", false) && Companion.isRunning()) {
            // Copying leaves the incoming intent untouched. Removing the extra makes the replayed
            // start run as a normal install rather than another replacement.
            Intent replacement = new Intent(intent);
            replacement.removeExtra("INSTALL_SERVICE_SHOULD_REPLACE");
            this.replacementIntent = replacement;
            Intent interruptIntent = new Intent("INSTALL_SERVICE_INTERRUPT");
            sendBroadcast(interruptIntent);
            // No foreground notification or install is started here; the running install keeps its
            // notification until onMessage.
            return Service.START_NOT_STICKY;
        } else {
            // Clears any earlier stored request, so a finished install does not start it again.
            this.replacementIntent = null;
            Uri uri = intent.getData();
            // The Uri is required; an intent without data throws a NullPointerException here.
            Intrinsics.checkNotNull(uri);
            Intrinsics.checkNotNullExpressionValue(uri, "intent.data!!");
            String installingMsg = getString(R.string.installing, FileOps.getFileName(uri));
            Intrinsics.checkNotNullExpressionValue(installingMsg, "getString(R.string.installing, UriOps.getFileName(uri))");
            int updateFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // The immutability flag is added only on API levels above 23. Request code 0 with
            // FLAG_UPDATE_CURRENT means the same Cancel broadcast is reused for every install.
            int immutableFlag = Build.VERSION.SDK_INT > 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent cancelIntent = PendingIntent.getBroadcast(BaseApplication.get(), 0, new Intent("INSTALL_SERVICE_INTERRUPT"), updateFlag | immutableFlag);
            Notification notification = createNotificationBuilder(installingMsg)
                    .addAction(R.drawable.ic_close_grey, BaseApplication.getStringRes(R.string.cancel), cancelIntent)
                    .setOngoing(true)
                    .setProgress(0, 0, true)
                    .build();
            Intrinsics.checkNotNullExpressionValue(notification, "genNotificationBuilder(msg)\n                .addAction(R.drawable.ic_close_grey, App.getStr(R.string.cancel), pendingIntent)\n                .setOngoing(true)\n                .setProgress(0, 0, true)\n                .build()");
            startForeground(-800, notification);
            // Set before the task starts, so isRunning is true for the whole install and replace
            // requests are detected.
            PrefsUtil.putBoolean2("XApk_INSTALL_SERVICE_PREFS", "finished_key", true);
            PrefsUtil.putString2("XApk_INSTALL_SERVICE_PREFS", "msg_key", getString(R.string.installing, FileOps.getFileName(uri)));
            // The service is passed as the StatusCallback, which is how onMessage receives the
            // result.
            XApkInstaller installer = new XApkInstaller(uri, this);
            (new VoidTask(new XApkInstallRunnable(installer))).start();
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Nullable
    public IBinder onBind(@NonNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Binding is not supported; clients only start the service with intents.
        return (IBinder) null;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * True only from onStartCommand's put until onMessage resets it. onCreate also clears it
         * by wiping the preferences group, and it defaults to false when unset.
         */
        public final boolean isRunning() {
            return PrefsUtil.getPrefs("XApk_INSTALL_SERVICE_PREFS").getBoolean("finished_key", false);
        }
    }
}
