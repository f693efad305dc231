/*
 * Handles system broadcasts by initializing the app, queueing file enumeration, and then doing
 * extra work that depends on the action. After boot it queues a prune run, may schedule it as a
 * repeating alarm and touches several notification and update singletons. After a package
 * replacement it resets the custom notification check and schedules a config refresh.
 */
package com.fenlerel.libfilemng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.libfilemng.search.EnumerateFilesService;
import com.fenlerel.monetization.dormant.DormantUserNotification;
import com.fenlerel.office.monetization.EngagementNotification;

import app.alarm.AlarmScheduler;
import app.config2.ConfigManager;
import app.core2.BaseApplication;
import e.k.x0.notification.CustomNotificationData;
import e.k.x0.notification.GoPremiumPromotionProvider;
import app.updates.UpdateChecker;
import app.about.utils.ActivityUtils;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

@SuppressWarnings("unused")
public class BasicBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        BaseApplication.initApp(context);

        intent.getAction();

        // Queued for every broadcast this receiver gets, whatever its action.
        EnumerateFilesService.enqueueWork(new Intent(context, EnumerateFilesService.class));

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            Intent prune = new Intent(Intent.ACTION_BOOT_COMPLETED, null, context, DailyPruneService.class);
            DailyPruneService.enqueueWork(prune);

            // Only when AlarmScheduler.ALARMS_AS_JOBS is set is the daily prune also scheduled as
            // a repeating alarm here.
            if (AlarmScheduler.ALARMS_AS_JOBS)
            {
                AlarmScheduler.scheduleRepeatingAlarm(DailyPruneService.class, Intent.ACTION_BOOT_COMPLETED,
                        ActivityUtils.getAlarmTime("dailyprune", 2, 9), 0);
            }

            // Return values are discarded; these calls matter only for the side effects of
            // fetching or creating each instance.
            DormantUserNotification.getInstance();
            UpdateChecker.getInstance();
            GoPremiumPromotionProvider.getInstance(false);
            EngagementNotification.createInstance();
        }
        else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))
        {
            if (CustomNotificationData.isCheckPassed())
            {
                PrefsUtil.putBoolean(CustomNotificationData.prefs, "isCustomNotificationCheckPassed", false);
                TagManager.pushBoolean("customNotificationCheckPassed", Boolean.FALSE);
            }
            ConfigManager.scheduleRefresh(false);
        }
    }
}
