package com.fenlerel.monetization.dormant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.core2.BaseApplication;
import app.eula.EulaUtils;
import prefs.sync.PrefsUtil;

/**
 * The dormant-user notification (money job "dormant-user notification"): a user who installed
 * the app but never accepted its EULA is reminded when the alarm reaches the service, once the
 * last reminder is two weeks old; accepting the EULA takes the reminder away.
 */
@RunWith(RobolectricTestRunner.class)
public class DormantUserNotificationTest {
    private static final int NOTIFY_ID = -500;

    private static void alarm() {
        Intent intent = new Intent(BaseApplication.get(), EnumerateFilesService.class)
                .setAction(DormantUserNotification.INTENT_ACTION_DORMANT_USER_NOTIFICATION);
        // the alarm's work reaches the service's work handler (a worker thread on a device)
        Robolectric.buildService(EnumerateFilesService.class, intent).create().get().onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userWhoNeverStartedIsRemindedUntilTheEulaIsAccepted() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE));

        // the first alarm only starts the clock
        alarm();
        assertNull(notifications.getNotification(NOTIFY_ID));

        // fifteen days after the last reminder
        PrefsUtil.getPrefs("dormantUserNotificationPrefs").edit()
                .putLong("lastShowTime", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000).commit();
        alarm();
        assertNotNull(notifications.getNotification(NOTIFY_ID));

        EulaUtils.accept();
        DormantUserNotification.getInstance();
        assertNull(notifications.getNotification(NOTIFY_ID));
    }
}
