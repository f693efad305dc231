/*
 * Opens GoPremiumFCBottomTrial for a free user after the EULA and checks that it stays open with a
 * visible trial button and a header that has text.
 */
package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.purchase.FreeLicenseRule;

/**
 * The bottom-sheet trial offer for a free user: it opens with its offer texts and the trial button.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCBottomTrialTest {

    /**
     * The rule sets up a free licence for each test.
     */
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void trialOfferOpensForAFreeUser() {
        // openScreenAfterEula returns the built screen itself, so its views can be read directly.
        GoPremiumFCBottomTrial sheet = FreeLicenseRule.openScreenAfterEula(GoPremiumFCBottomTrial.class);

        assertFalse(sheet.isFinishing());
        TextView button = sheet.findViewById(R.id.go_premium_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Only the digit "7" is required in the button's text, not its full wording.
        assertTrue(button.getText().toString().contains("7"));
        assertTrue(((TextView) sheet.findViewById(R.id.go_premium_upgrade_header)).getText().length() > 0);
    }
}
