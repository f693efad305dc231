/*
 * Turns a Play Billing subscription SKU details response into prices. On an OK response each SKU's
 * original JSON is parsed and sorted by product id into the yearly or monthly slots of the shared
 * PricesByType. Each stored price also goes into the price cache. On any other response trial is
 * allowed instead. Either way the response ends with finishPriceFetch, which gets the pending
 * counter, prices, callback, start time and product unchanged.
 */
package app.billing.purchase;

import com.android.billingclient.api.SkuDetails;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class SkuDetailsResponseListener implements com.android.billingclient.api.SkuDetailsResponseListener {

    public final IapConfig loader;
    public final InAppPurchaseApi.PricesByType prices;
    public final String productIdPrefix;
    public final AtomicInteger pending;
    public final InAppPurchaseApi.PurchaseCallback listener;
    public final long startTime;
    public final SubscriptionProduct product;

    @Override
    public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult g, List<SkuDetails> skuDetailsList) {
        if (g.getResponseCode() == 0) {
            // Each SKU is handled on its own: an exception in one is reported with its JSON and
            // the loop moves on to the next.
            for (SkuDetails iaps : skuDetailsList) {
                String productId = null;
                String purchaseJson = null;
                try {
                    purchaseJson = iaps.getOriginalJson();
                    JSONObject json = new JSONObject(purchaseJson);

                    // getString throws when the key is missing, which lands in the catch below
                    // with the raw JSON attached.
                    productId = json.getString("productId");

                    // Only ids ending in ".yearly" or ".monthly" are used; anything else, such as
                    // "p.weekly", is skipped without a price.
                    if (productId.endsWith(".yearly")) {
                        // The plain premium price needs an exact match: with prefix "p",
                        // "p.yearly" becomes prices.yearly, while "q.yearly" falls through to the
                        // font checks.
                        if( productId.equals( productIdPrefix + ".yearly")) {
                            prices.yearly = InAppPurchaseApi.Price.createYearly(json, purchaseJson, InAppPurchaseApi.IapType.premium);
                            GooglePlayInAppBilling.putPriceInCache(prices.yearly);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .yearly: " + prices.yearly.toString());
                        }
                        else if (IapConfig.hasExtendedSuffix(productId)) {
                            // The suffix checks run in order (extended, Japanese, then extended
                            // Japanese) and the first match wins, so an id matching more than one
                            // is stored only under the earliest.
                            prices.fontsExtended = InAppPurchaseApi.Price.createYearly(json, purchaseJson, InAppPurchaseApi.IapType.fontsExtended);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsExtended);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .yearly: " + prices.fontsExtended.toString());
                        } else if (IapConfig.hasJapaneseSuffix(productId)) {
                            prices.fontsJapanese = InAppPurchaseApi.Price.createYearly(json, purchaseJson, InAppPurchaseApi.IapType.fontsJapanese);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsJapanese);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .yearly: " + prices.fontsJapanese.toString());
                        } else if (IapConfig.hasExtendedJapaneseSuffix(productId)) {
                            prices.fontsExtendedJapanese = InAppPurchaseApi.Price.createYearly(json, purchaseJson, InAppPurchaseApi.IapType.fontsExtendedJapanese);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsExtendedJapanese);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .yearly: " + prices.fontsExtendedJapanese.toString());
                        }
                    } else if (productId.endsWith(".monthly")) {
                        if( productId.equals( productIdPrefix + ".monthly")) {
                            prices.monthly = InAppPurchaseApi.Price.createMonthly(json, purchaseJson, InAppPurchaseApi.IapType.premium);
                            GooglePlayInAppBilling.putPriceInCache(prices.monthly);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .monthly: " + prices.monthly.toString());
                        }
                        else if (IapConfig.hasExtendedSuffix(productId)) {
                            // Monthly ids follow the same order. Both branches write the same font
                            // fields, so a monthly and a yearly SKU of one font type overwrite
                            // each other and the one later in the list is kept.
                            prices.fontsExtended = InAppPurchaseApi.Price.createMonthly(json, purchaseJson, InAppPurchaseApi.IapType.fontsExtended);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsExtended);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .monthly: " + prices.fontsExtended.toString());
                        } else if (IapConfig.hasJapaneseSuffix(productId)) {
                            prices.fontsJapanese = InAppPurchaseApi.Price.createMonthly(json, purchaseJson, InAppPurchaseApi.IapType.fontsJapanese);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsJapanese);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .monthly: " + prices.fontsJapanese.toString());
                        } else if (IapConfig.hasExtendedJapaneseSuffix(productId)) {
                            prices.fontsExtendedJapanese = InAppPurchaseApi.Price.createMonthly(json, purchaseJson, InAppPurchaseApi.IapType.fontsExtendedJapanese);
                            GooglePlayInAppBilling.putPriceInCache(prices.fontsExtendedJapanese);
                            Logger2.log(4, "GooglePlayInApp", "Fetching subscription IAPs .monthly: " + prices.fontsExtendedJapanese.toString());
                        }
                    }
                } catch (Throwable t) {
                    // Uses a fixed label when the failure came before the JSON string was read.
                    Debug.reportException(t, purchaseJson != null ? purchaseJson : "Null JSON String");
                }
            }
        } else {
            // Handle the error
            prices.allowTrial = true;
        }
        // Reached once per response on both paths, including when every SKU failed to parse.
        GooglePlayInAppBilling.finishPriceFetch(pending, prices, listener, startTime, product);
    }

    public SkuDetailsResponseListener(IapConfig loader, InAppPurchaseApi.PricesByType prices, String productIdPrefix, AtomicInteger pending, InAppPurchaseApi.PurchaseCallback listener, long startTime, SubscriptionProduct product) {
        this.loader = loader;
        this.prices = prices;
        this.productIdPrefix = productIdPrefix;
        this.pending = pending;
        this.listener = listener;
        this.startTime = startTime;
        this.product = product;
    }
}
