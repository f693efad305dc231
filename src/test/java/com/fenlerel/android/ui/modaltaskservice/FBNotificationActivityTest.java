/*
 * Follows the dormant-user notification's PendingIntent into FBNotificationActivity and checks
 * where that activity sends the user. The test reads the intent saved in the PendingIntent through
 * its Robolectric shadow and builds the activity from it. The activity's shadow then records the
 * next started activity, which is the forward.
 */
package com.fenlerel.android.ui.modaltaskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.fenlerel.monetization.dormant.DormantUserNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.about.utils.ActivityUtils;

/**
 * The notification trampoline (job 23): the dormant-user notification's tap opens
 * FBNotificationActivity, which forwards to the app's main screen with the dormant action and
 * closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FBNotificationActivityTest {

    @Test
    public void theDormantUserTapOpensTheMainScreen() {
        // The PendingIntent is what a tap on the notification fires; only its saved intent is used
        // below.
        PendingIntent tap = DormantUserNotification.getInstance().getUpdateNotificationIntent();
        Intent trampoline = shadowOf(tap).getSavedIntent();
        assertEquals(FBNotificationActivity.class.getName(), trampoline.getComponent().getClassName());

        // setup() runs create, start and resume, so the forward must be started within those
        // callbacks for getNextStartedActivity to record it.
        FBNotificationActivity activity = Robolectric.buildActivity(FBNotificationActivity.class, trampoline).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityUtils.getMainComponent(), next.getComponent());
        // The action string must match exactly, because the main screen receives only the intent
        // and its action.
        assertEquals("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION", next.getAction());
        assertTrue(activity.isFinishing());
    }
}
