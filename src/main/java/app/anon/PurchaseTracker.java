/*
 * Decides whether an incoming payment counts as an original purchase and then sends its tracking
 * and price events. handleOriginalPurchase can, on the first attempt, verify the account id stored
 * in the payload. It compares a start time saved per item in originalPurchasePrefs with the
 * payment's validFrom time. A matching payment is marked in its payload, its saved time is
 * removed, and the premium and price reports are sent. Prices come from the billing cache when
 * present, and otherwise through PurchaseResolver and PurchaseReporter.
 */
package app.anon;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumPurchased;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.office.exceptions.ValidationException;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.billing.purchase.GooglePlayInAppBilling;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.about.signature.SignatureVerifier;
import prefs.sync.PrefsUtil;

import java.io.UnsupportedEncodingException;

public class PurchaseTracker {
    /**
     * Keyed by in-app item id; each entry holds a start time in milliseconds, read with -1 as the
     * default when absent.
     */
    public static final SharedPreferences originalPurchasePrefs =
            PrefsUtil.getPrefs("OriginalPurchaseTracking");

    /**
     * Sends a named event with the item id, currency, and display price as both price and value.
     */
    public static void logPurchaseEvent(String eventName, InAppPurchaseApi.Price price) {
        FirebaseEvent event;
        event = Analytics.newEvent(eventName);
        event.putParam("item_id", price.getID());
        event.putParam("currency", price.getCurrency());
        event.putParam("price", price.getDisplayPrice());
        event.putParam("value", price.getDisplayPrice());

        event.send();
    }

    /**
     * Tracking a premium purchase needs the tap record it came from; with null nothing is tracked.
     */
    public static void trackPremiumPurchase(@NonNull Payments.PaymentIn payment, @Nullable PremiumTapped tracking) {
        if (tracking == null) {
            return;
        }

        PremiumPurchased premiumPurchased = new PremiumPurchased(tracking);
        premiumPurchased.setPayment(payment);
        premiumPurchased.track();
    }

    /**
     * With forceNoPayloadUpdate true, the payment is treated as original at once and the recovery
     * check is skipped; attempt above 0 stops all reporting.
     */
    public static void handleOriginalPurchase(Payments.PaymentIn payment, boolean forceNoPayloadUpdate, int attempt,
                                       @Nullable PremiumTapped tracking) {
        String itemId = payment.getInAppItemId();
        boolean updatePayloadWithOriginalTime = forceNoPayloadUpdate;
        // Recovery is tried only on the first attempt, only when not forced, and only when the
        // payload carries the account id entry.
        if (!forceNoPayloadUpdate && payment.getPayload().containsKey("obfuscatedAccountId") && attempt == 0) {
            String obfuscatedAccountId = (String) payment.getPayload().get("obfuscatedAccountId");

            boolean idFromPrefVerified = false;
            String payloadSident = payment.getInAppItemId();
            try {
                SignatureVerifier s = new SignatureVerifier("".getBytes("UTF-8"),
                        BaseApplication.get().getPackageName() + ":" + payloadSident, "");

                String accountId = LicenseManager.getInstance().getForcedDeviceId();
                // The account id counts as verified only when the signature computed from the
                // payload value matches the device's forced id; an encoding or validation error
                // leaves it unverified.
                idFromPrefVerified = DialogUtils.verifySignature(accountId,
                        s.computeSignature(obfuscatedAccountId));
            } catch (UnsupportedEncodingException | ValidationException e) {
                Debug.reportNonFatal(e);
            }

            if (idFromPrefVerified) {
                long newStartTime = payment.getValidFrom().getTime();
                long currentTime = System.currentTimeMillis();
                // With no saved entry this is -1, so the check below skips recovery.
                long oldStartTime = originalPurchasePrefs.getLong(itemId, -1);

                if (oldStartTime > 0) {
                    boolean oldSubscriptionStillValid = isWithinOneDay(currentTime, oldStartTime);
                    boolean newStartTimeInTheFuture = isWithinOneDay(currentTime, newStartTime);
                    // Both times must lie within a day of now; for example, now 100,000,000 ms, a
                    // saved start of 96,400,000 ms and validFrom 100,500,000 ms both qualify.
                    if (oldSubscriptionStillValid && newStartTimeInTheFuture) {
                        payment.getPayload().put("recoveredOriginalPurchase", "true");
                        updatePayloadWithOriginalTime = true;
                    }
                }
            }
        }

        // The saved start time is removed here, so later calls for the same item find no entry
        // unless one is saved again.
        if (updatePayloadWithOriginalTime || forceNoPayloadUpdate) {
            payment.getPayload().put("originalPurchase", "true");

            PrefsUtil.removePref(originalPurchasePrefs, itemId);

            // Tracking and price reporting run only on the first attempt and only for payments
            // with an item id.
            if (attempt == 0 && payment.getInAppItemId() != null) {
                trackPremiumPurchase(payment, tracking);

                PurchaseReporter callback = new PurchaseReporter(payment);

                InAppPurchaseApi.Price price =
                        GooglePlayInAppBilling.getPriceFromCache2(payment.getInAppItemId());
                // A cached price is reported at once; otherwise a price request is built around
                // the item id, and the resolver reports once prices load.
                if (price != null) {
                    callback.onPrice(price);
                } else {
                    InAppPurchaseApi.SubscriptionPriceRequestExtra spr =
                            new InAppPurchaseApi.SubscriptionPriceRequestExtra();
                    spr.forcedProductDef = new IapConfig(payment.getInAppItemId());
                    // A new PurchaseResolver is created for each payment
                    PurchaseResolver resolver = new PurchaseResolver(payment, callback);
                    GooglePlayInAppBilling.getInAppPurchasePrice(resolver, spr);
                }
            }
        }
    }

    /**
     * The argument order does not matter; the result is true when the absolute difference is less
     * than one day (86,400,000 ms).
     */
    public static boolean isWithinOneDay(long furtherTime, long earlierTime) {
        return furtherTime < earlierTime ? earlierTime - furtherTime < DateUtils.DAY_IN_MILLIS :
                furtherTime - earlierTime < DateUtils.DAY_IN_MILLIS;
    }
}
