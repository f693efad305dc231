/*
 * Gets an alarm time from ActivityUtils under the key "chain" with the arguments 9 and 14. It then
 * has AlarmScheduler schedule EnumerateFilesService with the notifications_chain action at that
 * time.
 */
package e.k.p0.chain;

import android.app.NotificationManager;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.alarm.AlarmScheduler;
import app.about.utils.ActivityUtils;

public class NotificationChain {
    public static synchronized void scheduleChain() {
        final long l = ActivityUtils.getAlarmTime("chain", 9, 14);
        {
            final NotificationManager notificationManager = EnumerateFilesService.notificationManager;
            AlarmScheduler.schedule(EnumerateFilesService.class, "com.fenlerel.office.notifications_chain", l, 0);
        }
    }
}
