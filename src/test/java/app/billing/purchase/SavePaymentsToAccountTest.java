/*
 * Runs a store purchase through enhanceAndSetPremiumPurchased while signed in to the account
 * server set up by ConnectServerRule. The test waits for the analytics event that logs the save
 * attempt. It then checks that premium is still set locally, that the purchase is kept among the
 * in-app items, and that it is not marked saved for this user.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.fenlerel.connect.common.api.Payments;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;

/**
 * Saving a verified store purchase to the signed-in account (job 13): the purchase sets premium
 * here, is sent to the account server, and, as the server (its replacement's licence side) does
 * not accept it, stays marked unsaved so the next pass sends it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePaymentsToAccountTest {
    /**
     * ConnectServerRule supplies the account server, and FreeLicenseRule makes the licence state
     * that of a fresh free install.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /**
     * Returns the first logged event starting with "PAYSave ", or null while no save attempt has
     * been logged yet.
     */
    private static String saveEvent() {
        for (String e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents())
            if (e.startsWith("PAYSave "))
                return e;
        return null;
    }

    @Test
    public void purchaseIsSentToTheAccountAndStaysUnsavedWhenRefused() throws Exception {
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // signIn returns null on success, so a non-null value would be the failure.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));

        JSONObject json = new JSONObject();
        json.put("orderId", "GPA.1234-5678-9012");
        json.put("packageName", "com.fenlerel.filemano");
        json.put("productId", "com.fenlerel.office.premium.yearly");
        json.put("purchaseTime", System.currentTimeMillis() - 1000);
        json.put("purchaseState", 0);
        json.put("purchaseToken", "token-1");
        Payments.PaymentIn payment = GooglePlayInAppBilling.paymentFromJson(json);
        final boolean[] finished = {false};
        GooglePlayInAppBilling.enhanceAndSetPremiumPurchased(Collections.singletonList(payment), 6, null,
                () -> finished[0] = true);
        // The send to the account runs in the background, so the test waits for the event rather
        // than asserting at once.
        ConnectServerRule.await(() -> saveEvent() != null);

        assertTrue(finished[0]);
        String event = saveEvent();
        assertTrue(event, event.contains("gpa=GPA.1234-5678-9012"));
        // The event records the order id and that the server refused the payment as invalid,
        // without success.
        assertTrue(event, event.contains("errorCode=invalidPayment"));
        assertTrue(event, event.contains("successful=false"));
        // the verified purchase keeps its premium
        LicenseManager lm = LicenseManager.getInstance();
        assertTrue(lm.isPremium());
        assertEquals(6, lm.getPremiumActivationType());
        // kept among the account's in-app items, but not marked saved
        assertEquals(1, PrefsUtil.getPrefs(LicenseManager.savedIapsPrefs).getAll().size());
        SharedPreferences saved = PrefsUtil.openPersonalPrefs(LicenseManager.savedPaymentsPrefs + login.getUserName());
        // No value in this user's saved-payments preferences is true, so the payment is still
        // marked unsaved.
        assertFalse(saved.getAll().containsValue(Boolean.TRUE));
    }
}
