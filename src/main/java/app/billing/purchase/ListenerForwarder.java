/*
 * Adapts a purchase callback onto a single request-finished listener. A price load reports code 0
 * and an error passes its billing code through. The two timeout callbacks go to ListenerNotifiers,
 * which do nothing with them.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class ListenerForwarder implements InAppPurchaseApi.PurchaseCallback {
    public final InAppPurchaseApi.RequestFinishedListener listener;

    public ListenerForwarder(InAppPurchaseApi.RequestFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPricesLoaded(InAppPurchaseApi.PricesByType list) {
        // A null listener turns both results into no-ops.
        if (this.listener != null)
            this.listener.requestFinished(0);
    }

    @Override
    public void onError(int billingResultCode) {
        if (this.listener != null)
            this.listener.requestFinished(billingResultCode);
    }

    @Override
    public void onPriceUpdated(long timeout) {
        ListenerNotifiers.notifyTimeoutStart(this, timeout);
    }

    @Override
    public void onSubscriptionExpired(long timeout) {
        ListenerNotifiers.notifyTimeoutEnd(this, timeout);
    }
}
