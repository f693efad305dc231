/*
 * Exercises the rate prompt in two parts: the static decision in app.ratedialog.RateDialog, and
 * the dialog class in this package that shows the prompt. Every test starts from remote properties
 * that turn the prompt on with limits of 3 shows, 5 launches and 5 days, plus an online network,
 * an installed store package and emptied prompt preferences. The cached store and preferences
 * handles are reset so that each test reads the fresh state. The used helper writes the launch
 * count and backdates the last-shown time directly, which is how each test reaches or misses the
 * thresholds without real launches.
 */
package app.ui.compat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.fenlerel.filemano.R;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.about.StoreLauncher;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;

/**
 * The rate prompt: app.ratedialog.RateDialog decides (remote tags, launches, days, shows, network,
 * store), the 5-star dialog answers its caller and turns itself off once the user rated.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    SharedPreferences prefs;

    @Before
    public void onlineWithAStoreAndTheTagsOn() {
        Properties p = new Properties();
        p.setProperty("ratedialogenabled", "true");
        p.setProperty("ratedialogforceversion", "1.0.0");
        p.setProperty("ratedialogmaxshowcounter", "3");
        p.setProperty("ratedialogminnumlaunches", "5");
        p.setProperty("ratedialogminnumdayspast", "5");
        // Cleared again after each test, so the override does not outlast this class's tests.
        ConnectConfig.overrideProperties = p;

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network Wi-Fi transport with the internet and validated capabilities,
        // the online state every test starts from.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // Clearing the cached store makes the next lookup see the package just installed. The
        // first test clears it again before deleting that package.
        StoreLauncher.store = null;

        RateDialog.isShown = false;
        app.ratedialog.RateDialog.prefs = null;
        prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        prefs.edit().clear().commit();
    }

    @After
    public void clear() {
        ConnectConfig.overrideProperties = null;
    }

    void used(int launches, int days) {
        prefs.edit().putInt("num_launches", launches)
                .putLong("last_shown_time", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
    }

    @Test
    public void promptIsDueAfterEnoughLaunchesAndDaysOnly() {
        // the first look stores the version and starts counting
        assertFalse(app.ratedialog.RateDialog.shouldShow());
        assertTrue(prefs.getBoolean("rate_dialog_enabled", false));

        used(5, 4);
        // Five launches meet the minimum, but four days fall short of the 5-day minimum. The next
        // step reverses this with six days and four launches.
        assertFalse("too early", app.ratedialog.RateDialog.shouldShow());
        used(4, 6);
        assertFalse("too few launches", app.ratedialog.RateDialog.shouldShow());
        used(5, 6);
        assertTrue(app.ratedialog.RateDialog.shouldShow());

        // a stored release version (the test package has none, which restarts the counts on each look)
        prefs.edit().putString("app_version", "3.1.0").putInt("shows_counter", 3).commit();
        // A counter of 3 equals the maximum of 3 set up front, so the prompt stays off even though
        // the launches and days are enough.
        assertFalse("shown often enough", app.ratedialog.RateDialog.shouldShow());
        prefs.edit().putInt("shows_counter", 0).commit();

        StoreLauncher.store = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.android.vending");
        assertFalse("no store to rate in", app.ratedialog.RateDialog.shouldShow());
    }

    @Test
    public void ratingAnswersTrueOpensTheStoreAndStopsThePrompt() {
        app.ratedialog.RateDialog.shouldShow();
        used(5, 6);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> answer = new AtomicReference<>();
        RateDialog d = new RateDialog(a, answer::set);
        d.show();
        assertTrue(RateDialog.isShown);
        // Showing the dialog counts itself: the counter goes from 0 to 1.
        assertEquals(1, prefs.getInt("shows_counter", 0));

        d.findViewById(R.id.rateDialog5ButtonRate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, answer.get());
        assertFalse(RateDialog.isShown);
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        assertFalse(prefs.getBoolean("rate_dialog_enabled", true));
        assertFalse(app.ratedialog.RateDialog.shouldShow());
    }

    @Test
    public void laterAnswersFalseAndStartsCountingAgain() {
        app.ratedialog.RateDialog.shouldShow();
        used(5, 6);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> answer = new AtomicReference<>();
        RateDialog d = new RateDialog(a, answer::set);
        d.show();
        d.findViewById(R.id.rateDialog5ButtonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.FALSE, answer.get());
        // Later resets the launch count to 0, and with a minimum of 5 launches the prompt is no
        // longer due.
        assertEquals(0, prefs.getInt("num_launches", -1));
        assertFalse(app.ratedialog.RateDialog.shouldShow());
    }
}
