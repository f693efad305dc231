package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.office.util.DialogUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import account.settings.dialogs.SignInDialogsTest;
import app.activation.GoPremiumDialog2;
import app.activation.RegistrationDialog;
import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;
import prefs.sync.PrefsUtil;

/**
 * The trial popup at start (money job "trial / registration popup at start"): the launcher offers
 * a free user who accepted the EULA the trial; a premium user gets no offer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrialScreenLauncherTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Before
    public void setUp() {
        PrefsUtil.getPrefs("prefsTrialVersionFC").edit().clear().commit();
        EulaUtils.accept();
    }

    private static GoPremiumDialog2 trialOffer() {
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        FreeLicenseRule.idleSeconds(10);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GoPremiumDialog2 && d.isShowing())
                return (GoPremiumDialog2) d;
        }
        return null;
    }

    /** The offer shows its button and a small close control, whose tap closes it. */
    @Test
    public void freeUserIsOfferedTheTrialAndItsCloseControlClosesIt() {
        GoPremiumDialog2 offer = trialOffer();
        assertNotNull(offer);
        assertTrue("the offer's time is kept",
                PrefsUtil.getPrefs("prefsTrialVersionFC").getLong("trialScreenTimestamp", 0) > 0);
        View shown = offer.getWindow().getDecorView();
        SignInDialogsTest.assertShown(shown, R.id.go_premium_upgrade_header, R.id.go_premium_button, R.id.close_btn);
        View close = offer.findViewById(R.id.close_btn);
        int small = Math.round(48 * close.getResources().getDisplayMetrics().density);   // a 48 dp touch target
        assertTrue(close.getWidth() + "x" + close.getHeight(), close.getWidth() <= small && close.getHeight() <= small);
        assertNotNull(((ImageView) close).getDrawable());

        assertTrue(close.performClick());
        FreeLicenseRule.idleSeconds(1);
        assertFalse(offer.isShowing());
    }

    @Test
    public void premiumUserIsNotOfferedATrial() {
        FreeLicenseRule.grantYearlyPremium();
        assertNull(trialOffer());
    }

    /**
     * The licence key screen: its texts and choices; the key choice asks for the key, Continue closes it. The launcher's
     * popup picks it over the trial offer only when the trial state changes between its two reads (no start reaches it
     * otherwise), so it is opened here as that popup opens it.
     */
    @Test
    public void licenceKeyScreenAsksForTheKeyAndContinueClosesIt() {
        TrialScreenLauncher launcher = new TrialScreenLauncher();
        NorveTroBrowserWithDrawer a = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().get();
        RegistrationDialog registration = new RegistrationDialog(a, launcher);
        DialogUtils.showDialog(registration);
        FreeLicenseRule.idleSeconds(1);
        SignInDialogsTest.assertShown(registration.getWindow().getDecorView(), R.id.textView1, R.id.textView2, R.id.days_left,
                R.id.buy_btn, R.id.enter_key_btn, R.id.continue_btn);
        assertEquals(a.getString(R.string.reg_enter_key).toUpperCase(), ((TextView) registration.findViewById(R.id.enter_key_btn)).getText().toString());

        assertTrue(registration.findViewById(R.id.enter_key_btn).performClick());
        FreeLicenseRule.idleSeconds(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.activation.ActivationCodeDialog);
        assertTrue(registration.findViewById(R.id.continue_btn).performClick());
        assertFalse(registration.isShowing());
    }
}
