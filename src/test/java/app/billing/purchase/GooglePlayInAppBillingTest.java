/*
 * Drives the premium decision through GooglePlayInAppBilling and PurchaseHelper under
 * FreeLicenseRule, so each test starts as a free install. Purchases are built from Play-style JSON
 * and fed either to the static purchase listener or to enhanceAndSetPremiumPurchased. After each
 * step the main looper runs for 20 seconds so background work can finish before LicenseManager is
 * asked.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenlerel.connect.common.api.Payments;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.eula.EulaUtils;
import app.iap.web.PurchaseHelper;

/**
 * The premium decision against the store: a fresh install is free, the store (Play Billing with
 * no store service here) answers "not purchased", a purchase whose signature does not verify is
 * refused, and a store purchase handed to the app's own saving path makes the app premium.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayInAppBillingTest {

    private static final String YEARLY = "com.fenlerel.office.premium.yearly";

    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Purchase state 0 and a purchase time one second ago make the yearly term start now. The
     * tests below change the product or the time to probe expiry.
     */
    private static String purchaseJson(String productId) throws Exception {
        JSONObject o = new JSONObject();
        o.put("orderId", "GPA.1234-5678-9012");
        o.put("packageName", "com.fenlerel.filemano");
        o.put("productId", productId);
        o.put("purchaseTime", System.currentTimeMillis() - 1000);
        o.put("purchaseState", 0);
        o.put("purchaseToken", "token-1");
        o.put("acknowledged", false);
        return o.toString();
    }

    /**
     * Background store and licence work posts its results to the main thread, so twenty one-second
     * steps give it time to land.
     */
    private static void idle() {
        FreeLicenseRule.idleSeconds(20);
    }

    @Test
    public void freshInstallIsFreeAndTheStoreFindsNothing() {
        LicenseManager lm = LicenseManager.getInstance();
        assertFalse(lm.isPremium());

        // The -1 sentinel means the callback has not run. Before the EULA is accepted it must stay
        // -1.
        final int[] result = {-1};
        PurchaseHelper.checkIsPurchased(status -> result[0] = status);
        idle();
        assertEquals("no store is asked before the EULA is accepted", -1, result[0]);

        EulaUtils.accept();
        idle();

        // After acceptance the check must answer, but not with the code the message names as a
        // reported purchase.
        assertNotEquals("no purchase may be reported", 7, result[0]);
        assertNotEquals("the restore check must answer", -1, result[0]);
        assertFalse(LicenseManager.getInstance().isPremium());
    }

    @Test
    public void purchaseWithUnverifiedSignatureIsRefused() throws Exception {
        // The signature does not verify against the app's key, so an OK result from the store must
        // still not grant premium.
        Purchase purchase = new Purchase(purchaseJson(YEARLY), "bm90LWEtc2lnbmF0dXJl");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // The static listener is called directly, the way Play Billing would call it after a
        // purchase.
        GooglePlayInAppBilling.purchaseListener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        idle();

        assertFalse(LicenseManager.getInstance().isPremium());
    }

    @Test
    public void savedStorePurchaseGivesPremium() throws Exception {
        Payments.PaymentIn payment = GooglePlayInAppBilling.paymentFromJson(new JSONObject(purchaseJson(YEARLY)));
        List<Payments.PaymentIn> payments = Collections.singletonList(payment);
        final boolean[] finished = {false};

        GooglePlayInAppBilling.enhanceAndSetPremiumPurchased(payments, 6, null, () -> finished[0] = true);
        idle();

        LicenseManager lm = LicenseManager.getInstance();
        assertTrue(finished[0]);
        assertTrue(lm.isPremium());
        assertTrue(lm.isPaymentPremium());
        // A payment-based premium leaves nothing to upgrade to.
        assertFalse(lm.getLicenseChecker().canUpgradeToPremium());
        // the year runs from the purchase time
        int days = lm.getRemainingDaysChecked();
        // The yearly term is counted from a purchase one second ago, about 365 days. The range
        // 364–366 allows for rounding and clock drift.
        assertTrue("days left " + days, days >= 364 && days <= 366);
    }

    @Test
    public void monthlyPurchaseMadeLongAgoHasEnded() throws Exception {
        JSONObject json = new JSONObject(purchaseJson("com.fenlerel.office.premium.monthly"));
        // A monthly purchase made 40 days ago ended about ten days ago, so saving it must not
        // grant premium.
        json.put("purchaseTime", System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        Payments.PaymentIn payment = GooglePlayInAppBilling.paymentFromJson(json);

        GooglePlayInAppBilling.enhanceAndSetPremiumPurchased(Collections.singletonList(payment), 6, null, () -> { });
        idle();

        assertFalse(LicenseManager.getInstance().isPremium());
    }
}
