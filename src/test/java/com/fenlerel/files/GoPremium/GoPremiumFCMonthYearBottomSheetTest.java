package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.purchase.FreeLicenseRule;

/**
 * The month/year plan picker sheet for a free user: it opens with its blinking placeholders while
 * no store price is known, and back closes it as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCMonthYearBottomSheetTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void sheetOpensForAFreeUserAndBackCancelsIt() {
        GoPremiumFCMonthYearBottomSheet sheet = FreeLicenseRule.openScreenAfterEula(GoPremiumFCMonthYearBottomSheet.class);

        assertFalse(sheet.isFinishing());
        assertEquals(View.VISIBLE, sheet.getPlaceholdersView().getVisibility());

        sheet.onBackPressed();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
    }
}
