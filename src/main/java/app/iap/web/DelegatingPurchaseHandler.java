/*
 * Wraps another purchase handler and forwards each handler method to it unchanged, so all purchase
 * state lives in the delegate. The wrapper adds one piece of state of its own: a flag that becomes
 * true once any of the three purchase clicks (monthly, one-time or yearly) has arrived. None of
 * the forwarding methods reads the wrapper's inherited activity and purchaseApi fields.
 */
package app.iap.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fenlerel.registration2.InAppPurchaseApi;

public class DelegatingPurchaseHandler extends PurchaseHandler {
    public final PurchaseHandler delegate;
    /**
     * Set before the delegate is called, so it reads true even if the delegate's click handling
     * throws. Nothing here ever clears it, and reset() leaves it untouched.
     */
    public boolean purchaseStarted;

    public DelegatingPurchaseHandler(GoPremiumActivity goPremiumActivity, PurchaseHandler purchaseHandler) {
        super(goPremiumActivity);
        this.purchaseStarted = false;
        this.delegate = purchaseHandler;
    }

    @Override
    public void onResume() {
        this.delegate.onResume();
    }

    @Override
    public void disconnect() {
        this.delegate.disconnect();
    }

    @Override
    public Drawable getIcon() {
        return this.delegate.getIcon();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public InAppPurchaseApi createApi(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        return this.delegate.createApi(subscriptionPriceRequestExtra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.delegate.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onMonthlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        this.purchaseStarted = true;
        this.delegate.onMonthlyClick(subscriptionPriceRequestExtra);
    }

    @Override
    public void onOneTimeClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        this.purchaseStarted = true;
        this.delegate.onOneTimeClick(subscriptionPriceRequestExtra);
    }

    @Override
    public void onYearlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        this.purchaseStarted = true;
        this.delegate.onYearlyClick(subscriptionPriceRequestExtra);
    }

    @Override
    public void reset() {
        this.delegate.reset();
    }

    @Override
    public void onBillingError(int response) {
        this.delegate.onBillingError(response);
    }

    @Override
    public void requestPurchase(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        // Forwarded directly, so the delegate's own purchaseApi guard applies rather than this
        // wrapper's.
        this.delegate.requestPurchase(subscriptionPriceRequestExtra);
    }

    @Override
    public void startBillingUnavailableResolution() {
        this.delegate.startBillingUnavailableResolution();
    }
}
