package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.purchase.FreeLicenseRule;

/**
 * The subscriptions plan list: it opens in its loading state and, with no store price to be had,
 * ends in its error state with the reason; "Try again" asks for the prices again, and the error
 * state's close control closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCSubscriptionsTest {

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void freeUserSeesTheErrorStateWhenNoPriceLoads() {
        GoPremiumFCSubscriptions screen = FreeLicenseRule.openScreenAfterEula(GoPremiumFCSubscriptions.class);

        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fc_error).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fc_loading).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fc_subscriptions).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.error_msg)).getText().length() > 0);

        Button retry = screen.findViewById(R.id.error_btn_try_again);
        assertEquals(screen.getString(R.string.try_again_label), retry.getText().toString());
        retry.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fc_loading).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fc_error).getVisibility());
        FreeLicenseRule.idleSeconds(20);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fc_error).getVisibility());

        View close = screen.findViewById(R.id.err_close);
        assertTrue(close.isShown());
        close.performClick();
        FreeLicenseRule.idleSeconds(1);
        assertTrue(screen.isFinishing());
    }
}
