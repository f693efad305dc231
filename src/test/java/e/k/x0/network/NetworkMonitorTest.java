/*
 * Checks that a started browser activity registers network callbacks with the shadow
 * ConnectivityManager. It also checks that a network becoming available posts
 * PushNotificationManager.resubscribeRunnable on the main handler, and that pausing and stopping
 * the activity unregisters those callbacks. Callbacks present before launch are subtracted, so
 * only the browser's own are exercised.
 */
package e.k.x0.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import app.anon.PushNotificationManager;
import app.backup.BrowserTestSupport;
import app.core2.BaseApplication;

/**
 * The network monitor base (tools job "network monitor base"), as the app's screens use it through
 * LoginUtilsActivity: a started browser watches the network, a network coming back schedules the
 * push resubscription, and a stopped browser no longer watches.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void aStartedScreenReactsToANetworkComingBack() {
        ConnectivityManager cm = BaseApplication.get().getSystemService(ConnectivityManager.class);
        // Snapshot of the callbacks registered before the browser starts, so the set difference
        // below holds only what the browser added.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        ActivityController<NorveTroBrowserWithDrawer> browser =
                Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Set<ConnectivityManager.NetworkCallback> added = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        added.removeAll(before);
        assertFalse("the started browser watches no network", added.isEmpty());

        // The runnable is cleared first, so hasCallbacks below can only be true because of the
        // onAvailable calls.
        BaseApplication.mainHandler.removeCallbacks(PushNotificationManager.resubscribeRunnable);
        for (ConnectivityManager.NetworkCallback callback : added)
            callback.onAvailable(cm.getActiveNetwork());
        assertTrue(BaseApplication.mainHandler.hasCallbacks(PushNotificationManager.resubscribeRunnable));

        // After pause and stop, none of the callbacks the browser added may still be registered.
        browser.pause().stop();
        for (ConnectivityManager.NetworkCallback callback : added)
            assertFalse(shadowOf(cm).getNetworkCallbacks().contains(callback));
    }
}
