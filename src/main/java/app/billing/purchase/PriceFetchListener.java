/*
 * Handles the Play Billing SKU-details reply for one product prefix. On success, it parses each
 * SKU's original JSON and matches its productId against the one-off and font-pack patterns. Each
 * matching SKU fills a field of the shared PricesByType and is also put into the price cache. On
 * failure, it sets allowTrial instead. In both cases it calls finishPriceFetch with the counter,
 * result, callback, start time and finisher passed in by the creator.
 */
package app.billing.purchase;

import com.android.billingclient.api.SkuDetails;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class PriceFetchListener implements com.android.billingclient.api.SkuDetailsResponseListener {

    public final String productPrefix;
    public final InAppPurchaseApi.PricesByType result;
    public final AtomicInteger pendingCount;
    public final InAppPurchaseApi.PurchaseCallback callback;
    public final long startTime;
    public final SubscriptionProduct finisher;

    @Override
    public final void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List skuDetailsList) {
        String prefix = productPrefix;
        InAppPurchaseApi.PricesByType prices = result;
        AtomicInteger pending = pendingCount;
        InAppPurchaseApi.PurchaseCallback purchaseCallback = callback;
        long start = startTime;
        SubscriptionProduct product = finisher;
        // response code 0 means the query succeeded
        if (billingResult.getResponseCode() == 0) {
            // Response code 0 means the query succeeded.
            for (SkuDetails currentSkusDetails : (List<SkuDetails>) skuDetailsList) {
                try {
                    JSONObject json = new JSONObject(currentSkusDetails.getOriginalJson());
                    String priceSku = json.getString("productId");
                    // The one-off match needs the exact id "<prefix>.oneoff"; for example, prefix
                    // "p" matches only "p.oneoff". The four checks are independent ifs, so a SKU
                    // matching several patterns fills each matching field.
                    if (priceSku.equals(prefix + ".oneoff")) {
                        prices.oneTime = InAppPurchaseApi.Price.createOneTime(json, currentSkusDetails.getOriginalJson(), InAppPurchaseApi.IapType.premium);
                        GooglePlayInAppBilling.putPriceInCache(prices.oneTime);
                        Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs .oneoff: " + prices.oneTime.toString());
                    }
                    if (IapConfig.hasExtendedSuffix(priceSku)) {
                        prices.fontsExtended = InAppPurchaseApi.Price.createOneTime(json, currentSkusDetails.getOriginalJson(), InAppPurchaseApi.IapType.fontsExtended);
                        GooglePlayInAppBilling.putPriceInCache(prices.fontsExtended);
                        Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs .extended.oneoff: " + prices.fontsExtended.toString());
                    }
                    if (IapConfig.hasJapaneseSuffix(priceSku)) {
                        prices.fontsJapanese = InAppPurchaseApi.Price.createOneTime(json, currentSkusDetails.getOriginalJson(), InAppPurchaseApi.IapType.fontsJapanese);
                        GooglePlayInAppBilling.putPriceInCache(prices.fontsJapanese);
                        Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs .japanese.oneoff: " + prices.fontsJapanese.toString());
                    }
                    if (IapConfig.hasExtendedJapaneseSuffix(priceSku)) {
                        prices.fontsExtendedJapanese = InAppPurchaseApi.Price.createOneTime(json, currentSkusDetails.getOriginalJson(), InAppPurchaseApi.IapType.fontsExtendedJapanese);
                        GooglePlayInAppBilling.putPriceInCache(prices.fontsExtendedJapanese);
                        Logger2.log(4, "GooglePlayInApp", "Fetching oneoffs IAPs .extended_japanese.oneoff: " + prices.fontsExtendedJapanese.toString());
                    }
                } catch (Throwable e) {
                    Debug.reportException(e);
                }
            }
        } else {
            // A failed query leaves every price field untouched and only marks that a trial may be
            // offered.
            prices.allowTrial = true;
        }
        // This runs on both the success and the failure path, so the shared fetch is always
        // finished by this listener.
        GooglePlayInAppBilling.finishPriceFetch(pending, prices, purchaseCallback, start, product);
    }

    public PriceFetchListener(String productPrefix, InAppPurchaseApi.PricesByType result, AtomicInteger pendingCount, InAppPurchaseApi.PurchaseCallback callback, long startTime, SubscriptionProduct finisher) {
        this.productPrefix = productPrefix;
        this.result = result;
        this.pendingCount = pendingCount;
        this.callback = callback;
        this.startTime = startTime;
        this.finisher = finisher;
    }
}
