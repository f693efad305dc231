package com.fenlerel.files.GoPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.connect.common.api.Payments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.billing.purchase.LicenseManager;
import app.eula.EulaUtils;
import app.vault.crypto.VaultUtils;
import prefs.sync.PrefsUtil;

/**
 * The go-premium screen and the upsell that a premium feature shows a free user instead of the
 * feature.
 */
@RunWith(RobolectricTestRunner.class)
public class GoPremiumFCTest {

    @Before
    public void setUp() {
        PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).edit().clear().commit();
        LicenseManager.instance = null;
        LicenseManager.debugPayments = false;
    }

    @After
    public void tearDown() {
        LicenseManager.instance = null;
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    private static Intent screenIntent(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), GoPremiumFC.class).putExtra("PurchasedFrom", from);
    }

    @Test
    public void premiumFeatureShowsTheUpsellToAFreeUser() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // moving a folder into the vault is a premium feature: refused, and the upsell opens
        assertTrue(VaultUtils.canMoveFilesToVault(host, 1, true, null));

        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the go-premium screen must open", next);
        assertTrue(next.getComponent().getClassName(),
                next.getComponent().getClassName().startsWith("com.fenlerel.files.GoPremium.GoPremiumFC"));
        assertEquals("VAULT_MOVE_FOLDERS", next.getStringExtra("PurchasedFrom"));
    }

    @Test
    public void screenOpensForAFreeUserAndAnswersThePriceRequest() {
        EulaUtils.accept();
        ActivityController<GoPremiumFC> c = Robolectric.buildActivity(GoPremiumFC.class, screenIntent("test")).setup();
        idle();
        GoPremiumFC screen = c.get();

        assertFalse("a free user can upgrade, the screen stays", screen.isFinishing());
        // no store sells anything here: no price, and the screen says why
        assertTrue(screen.emptyPrices());
        assertNotNull(screen.textMessage);
        assertTrue("the screen says why no price is shown", screen.textMessage.getText().length() > 0);
        assertFalse(screen.textMessage.getText().toString().equals(
                screen.getString(com.fenlerel.filemano.R.string.fc_premium_message)));
    }

    @Test
    public void premiumUserLeavesTheScreen() {
        Payments.PaymentIn p = new Payments.PaymentIn();
        p.setId("GPA.1");
        p.setInAppItemId("com.fenlerel.office.premium.yearly");
        p.setValidFrom(new Date(System.currentTimeMillis() - 1000));
        p.setValidTo(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        p.setPayload(new HashMap<>());
        LicenseManager.getInstance().setPremiumWithInAppSync(6, Collections.singletonList(p));

        GoPremiumFC screen = Robolectric.buildActivity(GoPremiumFC.class, screenIntent("test")).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
