/*
 * Receives loaded prices for one payment and picks the price whose type matches the payment's item
 * id suffix. It forwards that price to the stored callback's onPrice. Expiry and price-update
 * notices are passed on to ListenerNotifiers with this resolver as the source.
 */
package app.anon;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.IapConfig;
import app.billing.purchase.ListenerNotifiers;

/**
 * Picks the price that matches the payment's item and passes it to the reporter.
 */
public final class PurchaseResolver implements InAppPurchaseApi.PurchaseCallback {
    /**
     * Must be a PurchaseReporter, because onPricesLoaded casts it to that class before calling
     * onPrice.
     */
    public final InAppPurchaseApi.ProductMarker callback;
    public final Payments.PaymentIn payment;

    public PurchaseResolver(Payments.PaymentIn payment1, InAppPurchaseApi.ProductMarker callback1) {
        payment = payment1;
        callback = callback1;
    }

    /**
     * Suffix tests run in order and the first match wins, so the font suffix checks come before
     * the plain one-off, monthly and yearly endings.
     */
    @Override
    public void onPricesLoaded(InAppPurchaseApi.PricesByType prices) {
        String itemId = payment.getInAppItemId();

        InAppPurchaseApi.Price price;
        if (IapConfig.hasExtendedSuffix(itemId)) {
            price = prices.fontsExtended;
        } else if (IapConfig.hasJapaneseSuffix(itemId)) {
            price = prices.fontsJapanese;
        } else if (IapConfig.hasExtendedJapaneseSuffix(itemId)) {
            price = prices.fontsExtendedJapanese;
        } else if (itemId.endsWith(".oneoff")) {
            price = prices.oneTime;
        } else if (itemId.endsWith(".monthly")) {
            price = prices.monthly;
        } else if (itemId.endsWith(".yearly")) {
            price = prices.yearly;
        } else {
            // An unrecognized id is reported as a non-fatal exception, and no price is forwarded.
            Debug.reportException(new Exception(), payment.getInAppItemId() + " not recognized");
            return;
        }

        ((PurchaseReporter) callback).onPrice(price);
    }

    /**
     * Passes nextTime on to listeners as a timeout end.
     */
    @Override
    public void onSubscriptionExpired(long nextTime) {
        ListenerNotifiers.notifyTimeoutEnd(this, nextTime);
    }

    /**
     * Passes nextTime on to listeners as a timeout start.
     */
    @Override
    public void onPriceUpdated(long nextTime) {
        ListenerNotifiers.notifyTimeoutStart(this, nextTime);
    }

    /**
     * Errors are ignored, so the reporter receives no price for this payment.
     */
    @Override
    public void onError(int resId) {
        // nothing to do
    }
}
