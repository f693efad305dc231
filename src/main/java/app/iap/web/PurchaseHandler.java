/*
 * Base class for the purchase handlers behind a premium screen. Subclasses implement price
 * requests, the three purchase clicks, activity results and the billing-unavailable action, while
 * the optional hooks do nothing by default. It holds the owning screen and at most one purchase
 * API object, which requestPurchase creates lazily and reset drops.
 */
package app.iap.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.Objects;

public abstract class PurchaseHandler {
    public GoPremiumActivity activity;
    public InAppPurchaseApi purchaseApi = null;

    public abstract InAppPurchaseApi createApi(InAppPurchaseApi.SubscriptionPriceRequestExtra extra);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onMonthlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra extra);

    public abstract void onOneTimeClick(InAppPurchaseApi.SubscriptionPriceRequestExtra extra);

    public abstract void onYearlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra extra);

    public abstract void startBillingUnavailableResolution();

    public PurchaseHandler(GoPremiumActivity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void disconnect() {
        if (this.purchaseApi != null) {
            Objects.requireNonNull(this.purchaseApi);
        }
    }

    public Drawable getIcon() {
        return null;
    }

    public String getName() {
        return "";
    }

    public void reset() {
        this.purchaseApi = null;
    }

    public void onBillingError(int response) {
    }

    /**
     * Creates the API only when none is held, so repeat calls do nothing until reset clears it. A
     * null result from createApi leaves the slot empty, so the next call tries again. Errors are
     * printed, not thrown.
     */
    public void requestPurchase(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        try {
            if (this.purchaseApi != null) {
                return;
            }

            this.purchaseApi = this.createApi(subscriptionPriceRequestExtra);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    
}
