/*
 * Runs the file-enumeration service's notifications chain with remote tags set to a one-day wait
 * and a very high latest version code. It checks that the update notification with id 300 appears
 * only on the second check. runChain starts the chain by intent, then calls
 * FreeLicenseRule.idleSeconds(1) a hundred times with a short sleep between calls, so work on
 * other threads can progress. Between the two runs the stored last-check time is moved two days
 * back, which passes the one-day wait so the second run checks again. Both tags are cleared after
 * the test.
 */
package app.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

/**
 * The update check (money job 33): the daily notification chain checks for a newer version; the
 * first sighting is remembered, and when the next check still finds it the user is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @After
    public void noUpdate() {
        TagManager.pushString("checkForUpdateWaitPeriod", null);
        TagManager.pushString("checkForUpdateLatestVersionCode", null);
    }

    private static void runChain() {
        EnumerateFilesService service = Robolectric.setupService(EnumerateFilesService.class);
        service.handleIntent(new Intent("com.fenlerel.office.notifications_chain"));
        for (int i = 0; i < 100; i++) {
            FreeLicenseRule.idleSeconds(1);
            // An interrupt ends the run early instead of idling on.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    @Test
    public void newerVersionIsNotifiedOnTheNextCheck() {
        Context app = RuntimeEnvironment.getApplication();
        EulaUtils.accept();
        TagManager.pushString("checkForUpdateWaitPeriod", "1");
        TagManager.pushString("checkForUpdateLatestVersionCode", "999999999");
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        runChain();
        assertTrue("the first sighting is remembered",
                PrefsUtil.getPrefs("checkForUpdatesPrefs").getLong("updateFound", 0) > 0);
        // After the first run the version has only been remembered, so no notification may exist
        // yet.
        assertNull(shadowOf(nm).getNotification(300));

        // two days later the chain checks again and still finds the newer version
        PrefsUtil.getPrefs("checkForUpdatesPrefs").edit()
                .putLong("lastCheck", System.currentTimeMillis() - 2L * 24 * 3600 * 1000).commit();
        runChain();
        Notification n = shadowOf(nm).getNotification(300);
        assertNotNull("the user is told of the update", n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.fenlerel.ACTION_CHECK_FOR_UPDATE", open.getAction());
        assertTrue(String.valueOf(open.getData()),
                open.getData().toString().startsWith("market://details?id=" + app.getPackageName()));
    }
}
