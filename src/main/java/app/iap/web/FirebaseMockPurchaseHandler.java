/*
 * Test-mode purchase handler that never starts a real payment. Each purchase click shows a debug
 * toast. Two conditions must both hold before anything is recorded: mock payments are enabled in
 * configuration, and the screen has new-style tracking. When they do, the click records a fake
 * payment for the matching product through the premium-tap tracking path. The name is built from
 * the wrapped handler, and price requests still go to it. Activity results are ignored.
 */
package app.iap.web;

import android.content.Intent;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.IapConfig;
import connect.login.ConnectConfig;
import app.anon.PurchaseTracker;
import app.helpers.AppHelpers;

public class FirebaseMockPurchaseHandler extends PurchaseHandler {
    public PurchaseHandler delegate;
    /**
     * Read once at construction. Boolean.parseBoolean gives false for a missing (null) property
     * and for any text other than a case-insensitive "true".
     */
    public final boolean mockPayments;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public FirebaseMockPurchaseHandler(GoPremiumActivity goPremiumActivity, PurchaseHandler purchaseHandler) {
        super(goPremiumActivity);
        this.delegate = purchaseHandler;
        this.mockPayments = Boolean.parseBoolean(ConnectConfig.getProperty("mockFirebasePayments", null));
    }

    @Override
    public String getName() {
        // For example, a delegate named Google Play is shown as "Fake Google Play".
        return AppHelpers.newBuilder("Fake ").append(this.delegate.getName()).toString();
    }

    @Override
    public void startBillingUnavailableResolution() {
        AppHelpers.showToastMessage("startBillingUnavailableResolution ignoreNativePayments = true !!!", 1);
    }

    @Override
    public InAppPurchaseApi createApi(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        return this.delegate.createApi(subscriptionPriceRequestExtra);
    }

    @Override
    public void onMonthlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        AppHelpers.showToastMessage("onMonthClick ignoreNativePayments = true !!!", 1);
        // Without the flag nothing is recorded. Without a PremiumScreenShown event
        // (useNewGoPremiumTracking false) there is nothing to tie the tap event to.
        if (this.mockPayments && this.activity.useNewGoPremiumTracking()) {
            try {
                IapConfig iapConfig = subscriptionPriceRequestExtra.forcedProductDef;
                Payments.PaymentIn paymentIn = new Payments.PaymentIn();
                // A forced product definition in the request takes priority over the screen's
                // monthly price. If getItem or getPriceMonthly returns null, the resulting
                // exception is logged by the catch below and nothing is tracked.
                paymentIn.setInAppItemId(iapConfig != null ? iapConfig.getItem(InAppPurchaseApi.IapType.premium).monthlyId() : this.activity.getPriceMonthly().getID());
                // For example, item id "abc" gives payment id "FirebaseMock-abc".
                paymentIn.setId("FirebaseMock-" + paymentIn.getInAppItemId());
                // createAndSendPremiumTapped lets the listener stamp the product id onto the event
                // and sends it. The returned event is then handed to the purchase tracker together
                // with the payment.
                PurchaseTracker.trackPremiumPurchase(paymentIn, this.activity.createAndSendPremiumTapped(new MonthlyTappedAction(paymentIn)));
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    @Override
    public void onOneTimeClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        AppHelpers.showToastMessage("onOneTimeClick ignoreNativePayments = true !!!", 1);
        if (this.mockPayments && this.activity.useNewGoPremiumTracking()) {
            try {
                IapConfig iapConfig = subscriptionPriceRequestExtra.forcedProductDef;
                Payments.PaymentIn paymentIn = new Payments.PaymentIn();
                // Same flow as the monthly click, but using the one-off product id or the screen's
                // one-time price.
                paymentIn.setInAppItemId(iapConfig != null ? iapConfig.getItem(InAppPurchaseApi.IapType.premium).oneOffId() : this.activity.getPriceOneTime().getID());
                paymentIn.setId("FirebaseMock-" + paymentIn.getInAppItemId());
                PurchaseTracker.trackPremiumPurchase(paymentIn, this.activity.createAndSendPremiumTapped(new OneTimeTappedAction(paymentIn)));
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    @Override
    public void onYearlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        AppHelpers.showToastMessage("onYearClick ignoreNativePayments = true !!!", 1);
        if (this.mockPayments && this.activity.useNewGoPremiumTracking()) {
            try {
                IapConfig iapConfig = subscriptionPriceRequestExtra.forcedProductDef;
                Payments.PaymentIn paymentIn = new Payments.PaymentIn();
                // Same flow again, but using the yearly id or the screen's yearly price.
                paymentIn.setInAppItemId(iapConfig != null ? iapConfig.getItem(InAppPurchaseApi.IapType.premium).yearlyId() : this.activity.getPriceYearly().getID());
                paymentIn.setId("FirebaseMock-" + paymentIn.getInAppItemId());
                PurchaseTracker.trackPremiumPurchase(paymentIn, this.activity.createAndSendPremiumTapped(new YearlyTappedAction(paymentIn)));
            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }
}
