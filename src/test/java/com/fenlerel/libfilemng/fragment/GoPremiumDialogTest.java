/*
 * Starts the GoPremiumFCFeature screen for the VAULT_MOVE_FOLDERS feature under the free licence
 * set up by FreeLicenseRule, after accepting the EULA. Once the main looper idles, the latest
 * dialog must be a showing GoPremiumDialog whose description is the vault folder-limit text. The
 * licence is then turned to yearly premium, and after another idle the dialog must be gone and the
 * host finishing.
 */
package com.fenlerel.libfilemng.fragment;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.GoPremium.GoPremiumFCFeature;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.billing.purchase.FreeLicenseRule;
import app.eula.EulaUtils;

/**
 * Premium upsell: a free user who tries to move a folder into the vault gets the feature's upsell, which closes
 * (and closes its host) as soon as the licence turns premium.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumDialogTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void upsellShowsTheFeatureAndClosesWhenPremiumArrives() {
        EulaUtils.accept();
        GoPremiumFCFeature host = Robolectric.buildActivity(GoPremiumFCFeature.class,
                FreeLicenseRule.screenIntent(GoPremiumFCFeature.class, "VAULT_MOVE_FOLDERS")).setup().get();
        // Idling runs pending main-thread work, so the dialog is showing before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof GoPremiumDialog);
        assertTrue(shown.isShowing());
        TextView descr = shown.findViewById(R.id.premium_dialog_descr);
        // The expected text is read from the host's resources, so the check holds in whatever
        // locale the test runs.
        assertEquals(host.getString(R.string.fc_premium_popup_vault_summary_limit_reached_folder), descr.getText().toString());

        FreeLicenseRule.grantYearlyPremium();
        // The second idle lets the licence change reach the dialog before its state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isShowing());
        assertTrue(host.isFinishing());
    }
}
