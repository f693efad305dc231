/*
 * Starts a loopback apps server that answers with an empty list and records each request. After
 * onboarding it launches the browser and polls until CustomNotificationData reports the check as
 * passed. It then asserts three things: the engagement timestamp pref was written at or after
 * launch, the server was asked exactly once, and the check passed.
 */
package e.k.x0.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.backup.BrowserTestSupport;
import app.billing.purchase.FreeLicenseRule;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.fenlerel.apps.MsAppsClientTest;

/**
 * Promotion hooks (tools job 27): opening the file browser stores the engagement time
 * (EngagementTimestampTask) and, once the licence is known, runs the custom notification check
 * (LicenseCheckedTask) against the apps server, here on loopback; its answer marks the check as
 * passed (ConditionsReadyTask).
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementNotificationTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Started inside the test and stopped in stop(), which also resets
     * ConnectConfig.overrideProperties to null for later cases.
     */
    HttpServer server;

    @After
    public void stop() {
        ConnectConfig.overrideProperties = null;
        if (server != null)
            server.stop(0);
    }

    @Test
    public void openingTheBrowserStoresTheEngagementTimeAndRunsTheNotificationCheck() throws Exception {
        // A copy-on-write list, because the server records requests on its own threads while the
        // test thread reads the size.
        List<String> asked = new CopyOnWriteArrayList<>();
        server = MsAppsClientTest.startAppsServer("[]", asked);
        BrowserTestSupport.finishOnboarding();
        assertFalse(CustomNotificationData.isCheckPassed());
        // Lower bound for the stored timestamp, taken before launch, so any write made during
        // setup is at least this value.
        long before = System.currentTimeMillis();

        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup().visible();
        // Up to 100 rounds, each calling idleSeconds(1) and then sleeping 50 ms of real time so
        // the server can answer; the loop ends early once the check passes.
        for (int i = 0; i < 100 && !CustomNotificationData.isCheckPassed(); i++) {
            FreeLicenseRule.idleSeconds(1);
            Thread.sleep(50);
        }

        // Reads 0 when the key was never written, which then fails the bound check below.
        long stored = PrefsUtil.getPrefs("engagement_notification")
                .getLong("engagement_notification_last_shown_timestamp", 0);
        assertTrue("engagement time stored: " + stored, stored >= before);
        assertEquals("the apps server was asked once", 1, asked.size());
        assertTrue("the notification check passed", CustomNotificationData.isCheckPassed());
    }
}
