/*
 * Tests LicenseManager transitions on a fresh singleton and cleared preferences for each test. It
 * covers store payments, activation codes, time-limited licences, restarts, and answers from the
 * account server through PremiumQueryCallback. A registered LicenseChangeReceiver records each
 * broadcast (premium, fingerprint) pair. The tests check that pair together with the "show dialog"
 * flags the manager writes into filebrowser_settings.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.registration2.types.PricingPlan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prefs.sync.PrefsUtil;

/**
 * The licence state: nothing grants premium by default, a verified store payment does until it
 * ends, the store's "nothing bought" answer and the account server's empty answer take it away,
 * and every change is broadcast to the LicenseChangeReceiver listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    /**
     * Each broadcast is stored as a (premium flag, fingerprint) pair in arrival order, so the last
     * element is the newest state.
     */
    private final List<Object[]> changes = new ArrayList<>();
    private LicenseChangeReceiver receiver;

    /**
     * Clearing both preference files, dropping the singleton and turning debug payments off makes
     * every test start as a new free install.
     */
    @Before
    public void setUp() {
        PrefsUtil.getPrefs(LicenseManager.PREFS_NAME).edit().clear().commit();
        PrefsUtil.getPrefs("filebrowser_settings").edit().clear().commit();
        LicenseManager.instance = null;
        LicenseManager.debugPayments = false;
        receiver = new LicenseChangeReceiver((premium, fingerprint) -> changes.add(new Object[]{premium, fingerprint}));
        receiver.register();
    }

    /**
     * The receiver is unregistered so it does not keep collecting changes from later tests.
     */
    @After
    public void tearDown() {
        com.fenlerel.connect.BroadcastHelper.broadcastManager.unregisterReceiver(receiver);
        LicenseManager.instance = null;
    }

    /**
     * One payment, valid from a second ago until validTo, with an empty payload.
     */
    private static List<Payments.PaymentIn> payment(String item, Date validTo) {
        Payments.PaymentIn p = new Payments.PaymentIn();
        p.setId("GPA.1234-5678");
        p.setInAppItemId(item);
        p.setValidFrom(new Date(System.currentTimeMillis() - 1000));
        p.setValidTo(validTo);
        p.setPayload(new HashMap<>());
        return Collections.singletonList(p);
    }

    private static Date inDays(int days) {
        // The 24L keeps the arithmetic in long. Thirty days is 2,592,000,000 ms, which is more
        // than int's 2,147,483,647 and would overflow.
        return new Date(System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
    }

    @Test
    public void newInstallIsFree() {
        LicenseManager lm = LicenseManager.getInstance();
        assertFalse(lm.isPremium());
        assertFalse(lm.isTrial2());
        assertEquals(LicenseLevel.free, lm.pricingPlan.licenseLevel);
        // A free install reports -1 remaining days.
        assertEquals(-1, lm.getRemainingDaysChecked());
        assertFalse(PremiumFeatures.BOOKMARKS.isEnabled());
        assertTrue(lm.getLicenseChecker().canUpgradeToPremium());
    }

    @Test
    public void verifiedStorePaymentGivesPremiumAndIsBroadcast() {
        LicenseManager lm = LicenseManager.getInstance();
        lm.setPremiumWithInAppSync(6, payment("com.fenlerel.office.premium.yearly", inDays(30)));
        // The change broadcast is delivered on the main looper, so it is idled before the recorded
        // changes are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lm.isPremium());
        assertTrue(lm.isPaymentPremium());
        assertEquals(6, lm.getPremiumActivationType());
        assertEquals(PricingPlan.Origin.iap, lm.pricingPlan.origin);
        // A payment valid until 30 days from now gives exactly 30 remaining days.
        assertEquals(30, lm.getRemainingDaysChecked());
        assertTrue(PremiumFeatures.X.isEnabled());
        assertFalse(lm.getLicenseChecker().canUpgradeToPremium());
        assertFalse(changes.isEmpty());
        Object[] last = changes.get(changes.size() - 1);
        assertEquals(Boolean.TRUE, last[0]);
        // The broadcast fingerprint equals the manager's pricing origin after the change.
        assertEquals(lm.getPricingOrigin(), last[1]);
    }

    @Test
    public void endedPaymentGivesNothing() {
        LicenseManager lm = LicenseManager.getInstance();
        lm.setPremiumWithInAppSync(6, payment("com.fenlerel.office.premium.monthly", inDays(-1)));
        assertFalse(lm.isPremium());
    }

    @Test
    public void ignoredNativePaymentsGiveNothing() {
        LicenseManager lm = LicenseManager.getInstance();
        // With native payments ignored, even a payment that is still valid gives no premium.
        lm.setIgnoreNativePayments(true);
        lm.setPremiumWithInAppSync(6, payment("com.fenlerel.office.premium.yearly", inDays(30)));
        assertFalse(lm.isPremium());
    }

    @Test
    public void storeFindsNothingEndsPaidPremiumAndQueuesPopup() {
        LicenseManager lm = LicenseManager.getInstance();
        lm.setPremiumWithInAppSync(6, payment("com.fenlerel.office.premium.yearly", inDays(30)));
        // The store's "nothing bought" answer for activation type 6 removes the payment premium.
        // It resets the plan to free and queues the subscription-expired dialog flag.
        lm.unsetPremiumWithInApp(6, true);

        assertFalse(lm.isPremium());
        assertEquals(LicenseLevel.free, lm.pricingPlan.licenseLevel);
        SharedPreferences fb = PrefsUtil.getPrefs("filebrowser_settings");
        assertTrue(fb.getBoolean("showPremiumSubscriptionExpiredDialog", false));
    }

    @Test
    public void storeFindsNothingLeavesActivationCodePremium() {
        LicenseManager lm = LicenseManager.getInstance();
        lm.setPremiumFromCode("1234567890123");
        // The same answer leaves a premium set from an activation code untouched.
        lm.unsetPremiumWithInApp(6, true);
        assertTrue(lm.isPremium());
        assertTrue(lm.isPremiumByOtherMeans());
    }

    @Test
    public void timeLimitedLicenceLapsesAtItsEnd() {
        LicenseManager lm = LicenseManager.getInstance();
        lm.setPremiumMonths("1234567890123", 1);
        assertTrue(lm.isPremium());
        // Setting the end time to a millisecond ago makes the next isPremium call find the licence
        // lapsed. That call also sets the expired-dialog flag.
        lm.premiumValidTo = System.currentTimeMillis() - 1;

        assertFalse(lm.isPremium());
        assertTrue(PrefsUtil.getPrefs("filebrowser_settings").getBoolean("showPremiumExpiredDialog", false));
    }

    @Test
    public void stateSurvivesARestart() {
        LicenseManager.getInstance().setPremiumYears("1234567890123", 1);
        // Dropping the singleton forces getInstance to rebuild the state from stored preferences,
        // like an app restart.
        LicenseManager.instance = null;

        LicenseManager again = LicenseManager.getInstance();
        assertTrue(again.isPremium());
        assertEquals(2, again.getPremiumActivationType());
        assertEquals(LicenseLevel.premium, again.pricingPlan.licenseLevel);
    }

    @Test
    public void emptyServerAnswerEndsAccountPremium() {
        LicenseManager lm = LicenseManager.getInstance();
        Map<String, String> features = new HashMap<>();
        features.put("licenseLevel", "premium");
        // This grants account premium under activation type 11, so the empty server answer below
        // has something to end.
        lm.setPremiumActivationWithPlan(11, new PricingPlan(LicenseLevel.premium, "Premium",
                PricingPlan.Origin.packageName, features, 1, 0L, 0L, 0L, 0L), true, null);
        assertTrue(lm.isConnectPremium());

        final boolean[] done = {false};
        // The Runnable marks completion, so the test can see the callback finished its work.
        LicenseManager.PremiumQueryCallback callback = lm.new PremiumQueryCallback(11, null, true,
                new ActivationOptions(), () -> done[0] = true, null, null);
        // An empty map of features from the server ends the account premium, runs the completion
        // and queues the "not available" dialog flag.
        callback.getBulkFeatureLimit(new Payments.BulkFeatureResult(new HashMap<>(), null));

        assertTrue(done[0]);
        assertFalse(lm.isPremium());
        assertTrue(PrefsUtil.getPrefs("filebrowser_settings").getBoolean("showMSConnectPremiumNotAvailableDialog", false));
    }

    @Test
    public void serverFeaturesGiveTheirPlan() throws Exception {
        LicenseManager lm = LicenseManager.getInstance();
        // The server answer is parsed with Jackson. Its licenseLevel "pro" must become the plan's
        // level, keyed under the app's package name.
        Payments.FeaturesResult result = new com.fasterxml.jackson.databind.ObjectMapper().readValue(
                "{\"features\":{\"licenseLevel\":\"pro\"},\"storageSize\":\"20\"}", Payments.FeaturesResult.class);
        Map<String, Payments.FeaturesResult> inapps = new HashMap<>();
        inapps.put("com.fenlerel.filemano", result);

        lm.new PremiumQueryCallback(11, null, false, null, null, null, null)
                .getBulkFeatureLimit(new Payments.BulkFeatureResult(inapps, null));

        assertTrue(lm.isPremium());
        assertEquals(LicenseLevel.pro, lm.pricingPlan.licenseLevel);
        // A pro plan can still be upgraded to premium.
        assertTrue(lm.getLicenseChecker().canProUpgradeToPremium());
    }

    @Test
    public void debugPremiumNeedsDebugPayments() {
        LicenseManager lm = LicenseManager.getInstance();
        // Debug premium is refused while debugPayments is off, as setUp leaves it.
        assertFalse(lm.applyTestPremium());
        assertFalse(lm.isPremium());
    }
}
