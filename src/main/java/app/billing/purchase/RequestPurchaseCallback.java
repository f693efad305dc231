/*
 * Runs once the shared billing client is ready for a purchase. It chooses which price data to
 * launch with and hands off either to requestPurchase or to a price fetch that PriceLookupCallback
 * completes. A failed connection ends the request with the mapped code.
 */
package app.billing.purchase;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

public final class RequestPurchaseCallback implements GooglePlayInAppBilling.BillingCallback {
    public final InAppPurchaseApi.Price price;
    public final InAppPurchaseApi.RequestFinishedListener listener;
    public final Activity activity;

    public RequestPurchaseCallback(InAppPurchaseApi.Price price, InAppPurchaseApi.RequestFinishedListener listener, Activity activity) {
        this.price = price;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onError2(BillingResult powerrors) {
        listener.requestFinished(GooglePlayInAppBilling.mapResponseCode(powerrors));
    }

    @Override
    public void onReady(@NonNull BillingClient billingClient) {
        InAppPurchaseApi.Price priceToUse = price;

        // A price without store JSON is replaced by the cached price for the same ID when one
        // exists.
        if (TextUtils.isEmpty(priceToUse.getOriginalJson())) {
            InAppPurchaseApi.Price lastPrice = GooglePlayInAppBilling.getPriceFromCache2(price.getID());
            if (lastPrice != null) {
                priceToUse = lastPrice;
            }
        }

        Logger2.log(-1, "GooglePlayInApp", "requestInAppPurchase priceFixed: " + priceToUse);

        // With still no JSON, prices are fetched for this product alone on the same client, and
        // PriceLookupCallback then launches the flow or fails the request.
        if (TextUtils.isEmpty(priceToUse.getOriginalJson())) {
            InAppPurchaseApi.SubscriptionPriceRequestExtra requestExtra = new InAppPurchaseApi.SubscriptionPriceRequestExtra();
            requestExtra.forcedProductDef = new IapConfig(price.getID());

            Logger2.log(-1, "GooglePlayInApp", "requestInAppPurchase starting getPrice ...");
            GooglePlayInAppBilling.fetchPrices(billingClient, requestExtra, new PriceLookupCallback(this, billingClient));
        } else {
            Logger2.log(-1, "GooglePlayInApp", "requestInAppPurchase starting requestPurchase price = " + priceToUse);
            GooglePlayInAppBilling.requestPurchase(activity, billingClient, priceToUse, listener);
        }
    }
}
