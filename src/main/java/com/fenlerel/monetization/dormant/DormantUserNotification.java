/*
 * Posts a notification while the EULA still needs acceptance, driven by a repeating alarm or job
 * that targets a service class looked up by name. Constructing an instance is itself a side
 * effect: while acceptance is pending it schedules that wake-up, and otherwise it cancels both the
 * wake-up and any posted notification. start() decides each time whether to post. It posts only
 * when a resource flag enables the feature, acceptance is still pending, and enough time has
 * passed since the last-show time kept in this class's own preferences.
 */
package com.fenlerel.monetization.dormant;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;

import app.alarm.AlarmScheduler;
import app.anon.NotificationHelper;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.eula.EulaUtils;
import app.about.utils.ActivityUtils;
import prefs.sync.PrefsUtil;

import java.util.Date;
import java.util.Random;

/**
 * Shows notifications to inactive users.
 */
public class DormantUserNotification
{
    public static final String TAG = "DormantUserNotification";
    private static final String DORMANT_USER_NOTIFICATION_PREFS = "dormantUserNotificationPrefs";
    private final SharedPreferences _prefs;
    private NotificationManager _notificationManager;

    private static final String LAST_SHOW_TIME = "lastShowTime";

    public static final String INTENT_ACTION_DORMANT_USER_NOTIFICATION = "com.fenlerel.office.dormant_user_notification";
    /**
     * Fixed id, so each new post replaces the previous one and cancelCurrentNotification removes
     * it.
     */
    private static final int NOTIFY_ID = -500;

    private static final long JAN_1_2017 = 1483228800000L;
    private static final int DAYS_FIRST_SHOW = 90;
    private static final int DAYS_REPEAT = 14;

    public boolean isEnabled()
    {
        return BaseApplication.get().getResources().getBoolean(R.bool.dormant_user_notification_enabled);
    }

    /**
     * Returns a fresh object on every call, so every call repeats the constructor's
     * schedule-or-cancel step.
     */
    public static DormantUserNotification getInstance()
    {
        return new DormantUserNotification();
    }

    public DormantUserNotification()
    {
        if (EulaUtils.needsAcceptance())
        {
            scheduleNotificationShow();
        }
        else
        {
            cancelNotificationShow();
            cancelCurrentNotification();
        }

        _prefs = PrefsUtil.getPrefs(DORMANT_USER_NOTIFICATION_PREFS);
    }

    private void cancelNotificationShow()
    {
        try
        {
            // If the service class is missing, this throws and the whole cancellation is skipped
            // silently.
            Class<?> intentServiceClass = getEnumerateServiceClass();

            // Cancels through the same mechanism AlarmScheduler schedules with: AlarmManager needs
            // a matching PendingIntent for the class and action, while JobScheduler needs only the
            // job id.
            if (!AlarmScheduler.ALARMS_AS_JOBS)
            {
                PendingIntent pending = AlarmScheduler.buildPendingIntent(intentServiceClass, INTENT_ACTION_DORMANT_USER_NOTIFICATION);
                AlarmManager am = (AlarmManager) BaseApplication.get().getSystemService(Context.ALARM_SERVICE);
                am.cancel(pending);
            }
            else
            {
                JobScheduler jobScheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(303);
            }
        }
        catch (ClassNotFoundException e)
        {
            // ignored
        }
    }

    private void scheduleNotificationShow()
    {
        long showTime = ActivityUtils.getScheduleTime("dormant", 9, 18);

        try
        {
            Class<?> intentServiceClass = getEnumerateServiceClass();

            AlarmScheduler.scheduleRepeatingAlarm(intentServiceClass, INTENT_ACTION_DORMANT_USER_NOTIFICATION, showTime, 1);
        }
        catch (ClassNotFoundException e)
        {
            // ignored
        }

        if (DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on)
            new StringBuilder("scheduleNotificationShow for: ").append(new Date(showTime)).toString();
    }

    public void start()
    {
        final long lastShowTime = getLastShowTime();
        final long currentTime = System.currentTimeMillis();
        final long DORMANT_USER_NOTIFICATION_SHOW_DELAY = 1202400000L; // 14 days minus 2 hours

        final long timeSinceLastShow = currentTime - lastShowTime;
        // The comparison is strictly greater, so at exactly 14 days minus 2 hours nothing is
        // shown. On the first call getLastShowTime stores now plus 75 days, so the difference is
        // negative and the first post waits 6,480,000,000 + 1,202,400,000 = 7,682,400,000 ms,
        // about 88.9 days.
        boolean shouldShow = timeSinceLastShow > DORMANT_USER_NOTIFICATION_SHOW_DELAY;

        if (DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on)
            String.format("start timeDelta: %.3f", timeSinceLastShow / 8.64E7F);

        // The EULA state is checked again here, independently of the choice the constructor made.
        if (isEnabled() && EulaUtils.needsAcceptance() && shouldShow)
            showNotification();
    }

    private void showNotification()
    {
        // The show time is stored before posting, so the spacing between posts holds even if
        // notify throws.
        setShowTime();

        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(NOTIFY_ID, createNotification());
    }

    private Notification createNotification()
    {
        NotificationCompat.Builder builder = NotificationHelper.newPushNotificationBuilder();
        NotificationHelper.applyDefaultStyle(builder);
        // A zero timestamp is set, auto-cancel removes the notification once it is tapped, and it
        // is posted at maximum priority.
        Notification notification = NotificationHelper.buildCustomNotification(builder
                        .setTicker(BaseApplication.get().getString(R.string.app_name))
                        .setContentIntent(getUpdateNotificationIntent())
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(0)
                , getTitle(), getMessage(), R.drawable.ic_logo);

        return notification;
    }

    public String getMessage()
    {
        return BaseApplication.get().getString(R.string.dormant_user_notification_message);
    }

    public String getTitle()
    {
        return BaseApplication.get().getString(R.string.dormant_user_notification_title);
    }

    public PendingIntent getUpdateNotificationIntent()
    {
        Intent intent = new Intent(BaseApplication.get(), FBNotificationActivity.class);
        intent.setAction("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION");
        intent.putExtra("component", ActivityUtils.getMainComponent());
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the one from an earlier post.
        return ErrorUtils.createActivityPendingIntent(new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelCurrentNotification()
    {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancel(NOTIFY_ID);
    }

    private void setShowTime()
    {
        PrefsUtil.putLong3( _prefs, LAST_SHOW_TIME, System.currentTimeMillis() );
    }

    /**
     * If it does not exist, it creates a new {@link #LAST_SHOW_TIME}, 75 days ahead.
     */
    private long getLastShowTime()
    {
        long res = _prefs.getLong(LAST_SHOW_TIME, 0);

        // Zero means no show time has been stored yet.
        if (res == 0)
        {
            long currentTime = System.currentTimeMillis();
            res = currentTime + 6480000000L; // 75 days

            // A clock reading before 2017 is treated as untrustworthy. The future value is
            // returned but not saved, so each call recomputes it from the current time and the
            // notification never becomes due.
            if (currentTime > JAN_1_2017)
                PrefsUtil.putLong3(_prefs, LAST_SHOW_TIME, res);
        }

        return res;
    }

    private NotificationManager getNotificationManager()
    {
        // The system service is fetched once and then reused for every later notify and cancel.
        if (_notificationManager == null)
            _notificationManager = (NotificationManager) BaseApplication.get()
                                       .getSystemService(Context.NOTIFICATION_SERVICE);

        return _notificationManager;
    }

    private Class<?> getEnumerateServiceClass() throws ClassNotFoundException
    {
        return Class.forName("com.fenlerel.libfilemng.search.EnumerateFilesService");
    }
}
