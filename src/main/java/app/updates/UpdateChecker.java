/*
 * Runs a throttled update check and reports its outcome through notifications and preferences.
 * getInstance returns an instance only when two OverlayConfig flags are both on. start reads
 * lastCheck, updateFound and activateReminder from "checkForUpdatesPrefs". When enough days have
 * passed, it starts a check with this object as the listener. The listener callbacks update those
 * preferences and may post a notification. onCheckFinished then runs the update callback if a
 * notification was shown, or the no-update callback otherwise. writeDebugLog appends to a file on
 * external storage while a debug flag is on.
 */
package app.updates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.AvatarView;

import app.core2.BaseApplication;
import app.msgcenter.MessageCenter;
import e.k.p0.chain.NotificationChain;
import app.overlay.api.OverlayConfig;
import prefs.sync.PrefsUtil;
import app.anon.NotificationHelper;
import app.anon.TaskRunner;
import app.tags.TagManager;
import app.about.NotificationPrefs;
import app.errors.ErrorUtils;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

public class UpdateChecker implements UpdateListener, TaskRunner {
    public static final Object LOCK = new Object();

    public Runnable noUpdateCallback;
    public Runnable updateCallback;

    public boolean notificationShown = false;
    public NotificationManager notificationManager;

    /**
     * Can return null, so callers must check the result. Both flags are logged before either is
     * tested.
     */
    public static UpdateChecker getInstance() {
        writeDebugLog("getInstance - showAutoCheckUpdates: " + OverlayConfig.isPremiumFlagV());
        writeDebugLog("getInstance - showUpdatesMenu: " + OverlayConfig.isChatsEnabled());
        if (!OverlayConfig.isChatsEnabled())
            return null;

        if (!OverlayConfig.isPremiumFlagV())
            return null;

        return new UpdateChecker();
    }

    public UpdateChecker() {
        notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every construction, not just once per process.
        NotificationChain.scheduleChain();
    }

    public static PendingIntent createUpdatePendingIntent(String updateUrl) {
        String finalUrl = MonetizationUtils.appendUtmParams(updateUrl, "UpdateNotification");

        Intent intent = new Intent(BaseApplication.get(), FBNotificationActivity.class);
        intent.setAction("com.fenlerel.ACTION_CHECK_FOR_UPDATE");
        intent.setData(Uri.parse(finalUrl));

        // The request code is a hash of the action plus the URL. The same URL reuses its
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
        return ErrorUtils.createActivityPendingIntent(("com.fenlerel.ACTION_CHECK_FOR_UPDATE" + finalUrl).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void writeDebugLog(@NonNull String logMessage) {
        if (DebugFlags.CHECK_FOR_UPDATES_LOGS.on) {
            Logger2.log(Log.DEBUG, "CheckForUpdates", logMessage);

            final Object mutex = LOCK;
            // The shared lock keeps writers in this process from interleaving lines.
            synchronized (mutex) {
                RandomAccessFile raf = null;
                try {
                    File debugFile = new File(Environment.getExternalStorageDirectory(), "checkForUpdate.log");
                    if (!debugFile.exists()) {
                        debugFile.createNewFile();
                    }

                    raf = new RandomAccessFile(debugFile, "rw");
                    // Seeking to the current length makes each write an append.
                    raf.seek(raf.length());

                    long ts = System.currentTimeMillis();
                    DateFormat df = DateFormat.getDateTimeInstance();
                    String timeStamp = df.format(new Date(ts));

                    // writeChars writes each char as two bytes, so the log holds UTF-16 rather
                    // than single-byte text.
                    raf.writeChars("[");
                    raf.writeChars(timeStamp);
                    raf.writeChars("] ");
                    raf.writeChars(logMessage);

                    raf.writeChars("\n");
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckFinished() {
        // Stamped after every finished check, whatever the result, so the wait period restarts
        // from now.
        PrefsUtil.putLong2("checkForUpdatesPrefs", "lastCheck", System.currentTimeMillis());

        // notificationShown is set only in onUrlReceived and stays true for this instance.
        if (!notificationShown && noUpdateCallback != null) noUpdateCallback.run();

        if (notificationShown && updateCallback != null) {
            updateCallback.run();
        }
    }

    @Override
    public void onNoUrlReceived() {
        writeDebugLog("onURLReceived - onNoURLReceived");

        long updateTs = PrefsUtil.getPrefs("checkForUpdatesPrefs").getLong("updateFound", 0);

        // clear only if a non zero value is present
        if (updateTs > 0) {
            PrefsUtil.putLong2("checkForUpdatesPrefs", "updateFound", 0);
            PrefsUtil.putBoolean2("checkForUpdatesPrefs", "activateReminder", false);
        }
    }

    @Override
    public void onUrlReceived(String updateUrl) {
        writeDebugLog("onURLReceived - updateUrl: " + updateUrl);

        long updateTs = PrefsUtil.getPrefs("checkForUpdatesPrefs").getLong("updateFound", 0);

        // A notification appears only when an earlier report already stamped updateFound. The
        // first URL only stamps it, at the end of this method.
        if (updateTs > 0) {
            // The reminder flag makes the next start use the reminder period instead of the normal
            // wait period.
            PrefsUtil.putBoolean2("checkForUpdatesPrefs", "activateReminder", true);
            if (NotificationPrefs.isPushEnabled()) {

                notificationShown = true;

                writeDebugLog("showNotification !!!");

                String version = BaseApplication.get().getString(R.string.version_app_name);

                Notification n;
                NotificationCompat.Builder b = NotificationHelper.newPushNotificationBuilder();
                b.setTicker(BaseApplication.get().getString(R.string.app_name))
                        .setContentIntent(createUpdatePendingIntent(updateUrl))
                        .setAutoCancel(true);

                n = NotificationHelper.buildCustomNotification(b, BaseApplication.get().getString(R.string.update_available_title), BaseApplication.get().getString(R.string.update_available, version), R.drawable.ic_logo);
                NotificationHelper.applyDefaultStyle(b);

                // The fixed id 300 makes a newer update notification replace the previous one.
                notificationManager.notify(300, n);
            }

            // The message is saved even when push notifications are disabled.
            MessageCenter.createInstance().saveUpdateMessage(updateUrl);
        }
        PrefsUtil.putLong2("checkForUpdatesPrefs", "updateFound", System.currentTimeMillis());
    }

    @Override
    public void start(Runnable noUpdateCallback, Runnable updateCallback) {
        this.noUpdateCallback = noUpdateCallback;
        this.updateCallback = updateCallback;

        final SharedPreferences sharedPrefs = PrefsUtil.getPrefs("checkForUpdatesPrefs");

        long now = System.currentTimeMillis();

        // If checks are not allowed or the configured period is not positive, no check runs and
        // the no-update callback is posted.
        boolean allowUpdate = AvatarView.UpdatesHelper.canCheckForUpdates();
        if (allowUpdate && OverlayConfig.getCheckForUpdateWaitPeriod() > 0) {

            long lastCheck = sharedPrefs.getLong("lastCheck", 0);
            long lastUpdate = sharedPrefs.getLong("updateFound", 0);
            boolean reminder = sharedPrefs.getBoolean("activateReminder", false);

            int wp;
            // The reminder period, 5 days by default, applies only while an update is recorded and
            // the reminder is active. The log line below prints the normal period either way.
            if (lastUpdate != 0 && reminder) {
                wp = TagManager.getInt("checkForUpdateReminderPeriod", 5);
            } else {
                wp = OverlayConfig.getCheckForUpdateWaitPeriod();
            }

            writeDebugLog("start - wait period: " + OverlayConfig.getCheckForUpdateWaitPeriod());

            long waitPeriod = (long) wp;

            // Days are converted to ms in long arithmetic. For example, 5 days is 5 × 86,400,000 =
            // 432,000,000 ms. The comparison is strict, and a missing lastCheck of 0 lets the
            // first run through.
            allowUpdate = (now - lastCheck) > (waitPeriod * 24 * 60 * 60 * 1000L);
            if (allowUpdate) {
                AvatarView.UpdatesHelper.checkForUpdates(MonetizationUtils.UpdatesOrigin.Notificataion, this);
            }
        } else {
            allowUpdate = false;
        }

        // When a check does start, the callbacks run only after the listener methods report back.
        if (!allowUpdate)
            ActivityUtils.runOnMainThread(noUpdateCallback);
    }
}
