/*
 * Checks the premium purchase screen for three users under the free-license rule. A free user's
 * premium-only vault move must start that screen with the feature named as its origin. A free user
 * who opens it sees no prices, an error message and a logged price-load failure. A user granted
 * yearly premium sees it finish at once with an OK result. Each test reads the started activities
 * and the results from Robolectric shadows rather than running the next screen.
 */
package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.purchase.FreeLicenseRule;
import app.vault.crypto.VaultUtils;

/**
 * The go-premium screen and the upsell that a premium feature shows a free user instead of the
 * feature.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCTest {

    /**
     * One rule instance per test; the premium test adds a yearly grant on top of it before
     * building its screen.
     */
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    @Test
    public void premiumFeatureShowsTheUpsellToAFreeUser() {
        // A plain FragmentActivity serves as the host; the upsell is then looked for among the
        // activities it started.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // moving a folder into the vault is a premium feature: refused, and the upsell opens
        assertTrue(VaultUtils.canMoveFilesToVault(host, 1, true, null));

        // The screen may be started from the host or from the application context. The host's
        // shadow is read first, and the application's only when the host started nothing.
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the go-premium screen must open", next);
        // The prefix check accepts GoPremiumFC and any class whose name begins with it, e.g.
        // GoPremiumFCSubscriptions. The class name doubles as the failure message.
        assertTrue(next.getComponent().getClassName(),
                next.getComponent().getClassName().startsWith("com.fenlerel.files.GoPremium.GoPremiumFC"));
        // PurchasedFrom carries the feature that triggered the upsell, here the vault's folder
        // move.
        assertEquals("VAULT_MOVE_FOLDERS", next.getStringExtra("PurchasedFrom"));
    }

    @Test
    public void screenOpensForAFreeUserAndAnswersThePriceRequest() {
        GoPremiumFC screen = FreeLicenseRule.openScreenAfterEula(GoPremiumFC.class);

        assertFalse("a free user can upgrade, the screen stays", screen.isFinishing());
        // no store sells anything here: no price, and the screen says why
        assertTrue(screen.emptyPrices());
        // textMessage is read as a field, so it must stay reachable from this package.
        assertNotNull(screen.textMessage);
        assertTrue("the screen says why no price is shown", screen.textMessage.getText().length() > 0);
        // The message must differ from the default premium text, so an error text has replaced it.
        assertFalse(screen.textMessage.getText().toString().equals(
                screen.getString(com.fenlerel.filemano.R.string.fc_premium_message)));
        // the failed price load is counted (premium analytics)
        boolean priceErrorSent = false;
        // An event counts when it starts with "get_price " and contains result=error or
        // result=offline, so either failure passes. For example, "get_price result=offline"
        // matches.
        for (String e : FirebaseAnalytics.getInstance(screen).getLoggedEvents())
            priceErrorSent |= e.startsWith("get_price ") && (e.contains("result=error") || e.contains("result=offline"));
        // The whole event list is the failure message, showing what was logged instead.
        assertTrue(String.valueOf(FirebaseAnalytics.getInstance(screen).getLoggedEvents()), priceErrorSent);
    }

    @Test
    public void premiumUserLeavesTheScreen() {
        // The grant comes before the activity is built, so setup() runs with it in place.
        FreeLicenseRule.grantYearlyPremium();

        GoPremiumFC screen = Robolectric.buildActivity(GoPremiumFC.class,
                FreeLicenseRule.screenIntent(GoPremiumFC.class, "test")).setup().get();

        // A premium user gets no offer: after setup() the screen is already finishing, with
        // RESULT_OK set.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
