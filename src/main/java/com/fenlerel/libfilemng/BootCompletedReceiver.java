/*
 * Starts background work when the receiver gets a broadcast. File enumeration is queued for any
 * action, while a boot-completed action also queues a daily prune, schedules its repeating alarm
 * and fetches the dormant-user notification instance.
 */
package com.fenlerel.libfilemng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.libfilemng.search.EnumerateFilesService;
import com.fenlerel.monetization.dormant.DormantUserNotification;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.scheduling.AlarmScheduler;

public class BootCompletedReceiver extends BroadcastReceiver {
    public static boolean handled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        EnumerateFilesService.enqueueWork(new Intent(context, EnumerateFilesService.class));
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            DailyPruneService.enqueueWork(new Intent("android.intent.action.BOOT_COMPLETED", null, context, DailyPruneService.class));
            // The repeating prune alarm is scheduled only on API 26 and later; older versions get
            // just the one-off queued prune.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AlarmScheduler.scheduleRepeating(DailyPruneService.class, "android.intent.action.BOOT_COMPLETED", DialogUtils.getScheduledTime("dailyprune", 2, 9), 0);
            }
            DormantUserNotification.getInstance();
        }
    }
}
