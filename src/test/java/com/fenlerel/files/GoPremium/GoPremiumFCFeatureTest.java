/*
 * Follows the path from a feature's buy-now source to its upsell dialog. startGoPremiumFCActivity
 * with "TRASH_BIN_NOW" must start GoPremiumFCFeature. That screen, built from the same intent,
 * shows a dialog and stays open while the dialog shows. Dismissing the dialog must make the screen
 * finish.
 */
package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;
import app.iap.web.GoPremiumActivity;

/**
 * The feature upsell host (money job "feature upsell host"): a feature's "buy now" source opens
 * GoPremiumFCFeature, a see-through screen that shows the feature's go-premium dialog; closing the
 * dialog closes the host.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCFeatureTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void trashBinOfferShowsTheFeatureDialogAndClosingItLeaves() {
        EulaUtils.accept();
        // A plain FragmentActivity serves as the caller, so the test sees only the intent that
        // startGoPremiumFCActivity starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoPremiumActivity.startGoPremiumFCActivity(host, "TRASH_BIN_NOW");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(GoPremiumFCFeature.class.getName(), open.getComponent().getClassName());

        // The screen is built from the started intent, so it receives the source passed above.
        GoPremiumFCFeature screen = Robolectric.buildActivity(GoPremiumFCFeature.class, open).setup().get();
        // Time runs forward 2 s before the latest dialog is read, giving the screen time to show
        // it.
        FreeLicenseRule.idleSeconds(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());

        // After dismissal, one second of idle time lets the screen react before finishing is
        // checked.
        dialog.dismiss();
        FreeLicenseRule.idleSeconds(1);
        assertTrue(screen.isFinishing());
    }
}
