/*
 * Marks the EULA as accepted and shown, launches the drawer browser with the package's own
 * launcher intent and drains the main looper. It then searches the logged analytics events for
 * app_open with the file browser as its source.
 */
package app.analytics.events;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.eula.EulaUtils;

/** Analytics events (job 30): opening the app logs app_open from the file browser to the analytics host. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void openingTheBrowserLogsAppOpen() {
        Application app = RuntimeEnvironment.getApplication();
        EulaUtils.accept();
        EulaUtils.setEulaShown(true);
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        boolean appOpen = false;
        // The or-assign keeps the flag true once any event matches. On failure, the whole event
        // list is printed so a miss shows what was logged instead.
        for (String e : events)
            appOpen |= e.startsWith("app_open ") && e.contains("from=FileBrowser");
        assertTrue(String.valueOf(events), appOpen);
    }
}
