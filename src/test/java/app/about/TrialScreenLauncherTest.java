package app.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.activation.GoPremiumDialog2;
import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;
import prefs.sync.PrefsUtil;

/**
 * The trial popup at start (money job "trial / registration popup at start"): the launcher offers
 * a free user who accepted the EULA the trial; a premium user gets no offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialScreenLauncherTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Before
    public void setUp() {
        PrefsUtil.getPrefs("prefsTrialVersionFC").edit().clear().commit();
        EulaUtils.accept();
    }

    private static boolean trialOfferShown() {
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        FreeLicenseRule.idleSeconds(10);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GoPremiumDialog2 && d.isShowing())
                return true;
        }
        return false;
    }

    @Test
    public void freeUserIsOfferedTheTrial() {
        assertTrue(trialOfferShown());
        assertTrue("the offer's time is kept",
                PrefsUtil.getPrefs("prefsTrialVersionFC").getLong("trialScreenTimestamp", 0) > 0);
    }

    @Test
    public void premiumUserIsNotOfferedATrial() {
        FreeLicenseRule.grantYearlyPremium();
        assertFalse(trialOfferShown());
    }
}
