/*
 * Finishes a purchase whose price had no store JSON. After RequestPurchaseCallback has fetched
 * prices for that one product, this picks the loaded price with the same product ID, checking the
 * one-time, monthly, yearly and three fonts slots in that order. It passes that price to
 * requestPurchase with the owner's activity, the client and the listener.
 */
package app.billing.purchase;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

public class PriceLookupCallback implements InAppPurchaseApi.PurchaseCallback {
    public final RequestPurchaseCallback owner;
    public final BillingClient billingClient;

    public PriceLookupCallback(RequestPurchaseCallback owner, BillingClient client) {
        this.owner = owner;
        this.billingClient = client;
    }

    @Override
    public void onPricesLoaded(InAppPurchaseApi.PricesByType pr) {
        InAppPurchaseApi.Price priceToUse = owner.price;
        InAppPurchaseApi.Price priceFixed;
        if (pr.oneTime != null && priceToUse.getID().equals(pr.oneTime.getID())) {
            priceFixed = pr.oneTime;

        } else if (pr.monthly != null && priceToUse.getID().equals(pr.monthly.getID())) {
            priceFixed = pr.monthly;

        } else if (pr.yearly != null && priceToUse.getID().equals(pr.yearly.getID())) {
            priceFixed = pr.yearly;

        } else if (pr.fontsJapanese != null && priceToUse.getID().equals(pr.fontsJapanese.getID())) {
            priceFixed = pr.fontsJapanese;

        } else if (pr.fontsExtended != null && priceToUse.getID().equals(pr.fontsExtended.getID())) {
            priceFixed = pr.fontsExtended;

        } else if (pr.fontsExtendedJapanese != null && priceToUse.getID().equals(pr.fontsExtendedJapanese.getID())) {
            priceFixed = pr.fontsExtendedJapanese;

        } else {
            priceFixed = null;
        }

        Logger2.log(-1, "GooglePlayInApp", "requestInAppPurchase getPrice finished starting requestPurchase sku = " + priceFixed);

        // When no slot matches, or the matched price still lacks store JSON, the request ends with
        // ERROR, since requestPurchase needs that JSON to build the SKU details.
        if (priceFixed == null || TextUtils.isEmpty(priceFixed.getOriginalJson())) {
            owner.listener.requestFinished(BillingClient.BillingResponseCode.ERROR);
        } else {
            GooglePlayInAppBilling.requestPurchase(owner.activity, billingClient, priceFixed, owner.listener);
        }
    }

    @Override
    public void onError(int responseCode) {
        // Every lookup error, offline included, is reported as ERROR rather than as its own code.
        owner.listener.requestFinished(BillingClient.BillingResponseCode.ERROR);
    }
}
