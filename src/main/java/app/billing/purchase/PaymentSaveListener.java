/*
 * Receives the server's answer for saving one in-app payment; SetPremiumPurchasedTask creates one
 * for each payment not yet marked saved. Apart from onError, each outcome writes true under the
 * payment's key, which SetPremiumPurchasedTask later reads as already saved. When a user name is
 * known, the outcome also reports the payment as saved or points to the other owner. Every outcome
 * is logged and reported through ErrorUtils.reportPaySave, and onSuccess also sends an app event
 * for original or promoted purchases.
 */
package app.billing.purchase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.analytics.AppsFlyerTracker;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.anon.PurchaseTracker;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.tags.TagManager;
import prefs.sync.PrefsUtil;

public class PaymentSaveListener implements ILogin.LoginCallbacks.SessionCallback {
    final Payments.PaymentIn payment;
    /**
     * Preferences file that holds the saved flag. It is null for activation type 14, and then
     * nothing is recorded.
     */
    final SharedPreferences prefs;
    /**
     * Flag key built from the payment id and its incoming origin.
     */
    final String key;
    final SetPremiumPurchasedTask task;

    PaymentSaveListener(SetPremiumPurchasedTask task,
                        Payments.PaymentIn payment,
                        SharedPreferences prefs,
                        String key) {
        this.task = task;
        this.payment = payment;
        this.prefs = prefs;
        this.key = key;
    }

    /**
     * Handles the case the log calls already exists for another user, with that account's name in
     * anotherUser.
     */
    @Override
    public void onTokenChanged(String anotherUser) {
        LicenseManager.logLicense(3, "Licenses", toString() + " savePayment onAlreadyExistsAnotherUser id:" + payment.getId() + " anotherUser:" + anotherUser);
        ErrorUtils.reportPaySave(payment.getId(), true, anotherUser, null);
        if (prefs != null)
            PrefsUtil.putBoolean3(prefs, key, true);

        // Without a name only an analytics event is sent; there is no dialog and no download
        // protection.
        if (TextUtils.isEmpty(anotherUser)) {
            FirebaseEvent event = Analytics.newEvent("paymentAlreadyExistsForAnotherUserNull");
            event.putParam("gpa", payment.getId());
            event.putParam("account", ErrorUtils.getCurrentAccountId());
            event.send();
        } else {
            String userName = task.login.getUserName();
            if (userName != null) {
                // The dialog appears only while logged in and never for font pack items, and
                // AnotherUserPaymentDialog itself shows it at most once.
                if (LicenseManager.loggedIn && !payment.getInAppItemId().startsWith("com.fenlerel.office.fonts")) {
                    BaseApplication.mainHandler.post(new AnotherUserPaymentDialog(anotherUser));
                }

                // Download protection items start protection for the other account.
                if (payment.getInAppItemId().contains(".dprotection")) {
                    LicenseManager.startDownloadProtection(anotherUser);
                }
            }
        }
    }

    @Override
    public void onError(ApiException e) {
        LicenseManager.logLicense(3, "Licenses", toString() + " savePayment onError id:" + payment.getId() + " code:" + e);
        ErrorUtils.reportPaySave(payment.getId(), false, null, e != null ? e.getErrorCode() : null);
    }

    @Override
    public void onSuccess() {
        LicenseManager.logLicense(3, "Licenses", toString() + " savePayment onSuccess: id:" + payment.getId() + "_" + payment.getOrigin());
        ErrorUtils.reportPaySave(payment.getId(), false, null, null);
        String promotionName = payment.getPayload().get("promotion_name");
        // Boolean.valueOf yields false for a missing or non-true value, so a payment without
        // originalPurchase is logged only when it has a promotion name.
        Boolean originalPurchase = Boolean.valueOf(payment.getPayload().get("originalPurchase"));
        if (originalPurchase || (!TextUtils.isEmpty(promotionName))) {
            String itemId = payment.getInAppItemId();
            // Any of the three fragments marks a font pack. For example, an item containing
            // .japanese logs purchase_fonts whatever its trial.
            boolean isFonts = itemId.contains(".extended.") || itemId.contains(".japanese") || itemId.contains(".extended_japanese");
            InAppPurchaseApi.Price imeFromCache = GooglePlayInAppBilling.getPriceFromCache2(itemId);
            // Trial is judged from the cached price only; with no cached price the purchase counts
            // as having no trial.
            boolean hasTrial = (imeFromCache != null && imeFromCache.getFreeTrialPeriod() != null);
            // An empty or missing promotion name is sent as the text null, like the missing
            // attribution values below.
            if (TextUtils.isEmpty(promotionName) || promotionName == null) promotionName = "null";
            String orderId = payment.getId();
            SharedPreferences pref = PurchaseTracker.originalPurchasePrefs;

            AppEventsLogger logger = AppEventsLogger.newLogger(BaseApplication.get());
            Bundle params = new Bundle();
            params.putString("product_id", itemId);
            params.putString("promotion_name", promotionName);
            params.putString("ab_test_group", TagManager.getStringWithFallback("ab_test_group", "null"));
            params.putString("order_id", orderId);
            params.putString("app_name", BaseApplication.get().getResources().getString(R.string.app_name));
            params.putString("af_status", AppsFlyerTracker.prefs.getString("af_status", "null"));
            params.putString("af_media_source", AppsFlyerTracker.prefs.getString("media_source", "null"));
            params.putString("af_campaign", AppsFlyerTracker.prefs.getString("campaign", "null"));
            params.putString("af_keywords", AppsFlyerTracker.prefs.getString("af_keywords", "null"));
            logger.logEvent(isFonts ? "purchase_fonts" : (hasTrial ? "purchase_premium_with_trial" : "purchase_premium_no_trial"), params);
        }
        if (prefs != null)
            PrefsUtil.putBoolean3(prefs, key, true);

        // Without a user name the flag is still written, but nothing is shown and no protection
        // starts.
        String userName = task.login.getUserName();
        if (userName != null) {
            LicenseManager.showPaymentSaved(task.manager, payment);
            if (payment.getInAppItemId().contains(".dprotection")) {
                LicenseManager.startDownloadProtection(null);
            }
        }
    }

    /**
     * Logged as already existing on the server. It is handled like a success but without the app
     * event, and reported with the exists flag set.
     */
    @Override
    public void onSessionExpired() {
        LicenseManager.logLicense(3, "Licenses", toString() + " savePayment onAlreadyExists id:" + payment.getId());
        ErrorUtils.reportPaySave(payment.getId(), true, null, null);
        if (prefs != null)
            PrefsUtil.putBoolean3(prefs, key, true);

        String userName = task.login.getUserName();
        if (userName != null) {
            LicenseManager.showPaymentSaved(task.manager, payment);
            if (payment.getInAppItemId().contains(".dprotection")) {
                LicenseManager.startDownloadProtection(null);
            }
        }
    }
}
