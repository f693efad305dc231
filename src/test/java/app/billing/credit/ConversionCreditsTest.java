package app.billing.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.billing.purchase.FreeLicenseRule;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;

/**
 * File-conversion credits (money job "file-conversion credits"): the launcher loads them at the
 * app's first launch; a free user gets the free credits once, kept in the credits file; a premium
 * user gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionCreditsTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    private File creditsFile;

    @Before
    public void setUp() {
        creditsFile = new File(Environment.getExternalStorageDirectory(), ConversionCredits.creditFileName);
        creditsFile.delete();
        BaseApplication.get().getSharedPreferences("filebrowser_settings", 0).edit().clear().commit();
        firstLaunch();
    }

    /** The launcher loads the credits on the first launch of the app. */
    private static void firstLaunch() {
        PrefsUtil.getPrefs("first_run").edit().clear().commit();
        ConversionCredits.credits = -1;
    }

    private static NorveTroBrowserWithDrawer startHome() throws InterruptedException {
        NorveTroBrowserWithDrawer home = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        // the credits load in the background and land on the main thread
        for (int i = 0; i < 250 && ConversionCredits.credits < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the launcher keeps the credits helper", home.remoteShareHelper);
        return home;
    }

    @Test
    public void freeUserGetsTheFreeCreditsOnceAndKeepsThem() throws Exception {
        startHome();
        assertEquals(3, ConversionCredits.credits);
        assertTrue(creditsFile.exists());

        // without the file, the free credits are not given a second time
        creditsFile.delete();
        firstLaunch();
        startHome();
        assertEquals(0, ConversionCredits.credits);
    }

    @Test
    public void premiumUserGetsNoFreeCredits() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        startHome();
        assertEquals(0, ConversionCredits.credits);
        assertFalse(creditsFile.exists());
    }
}
