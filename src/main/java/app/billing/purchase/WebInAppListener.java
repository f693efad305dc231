/*
 * Turns a slash-separated result of product id, price and currency into a one-time price, passes
 * it to the purchase callback's onPricesLoaded, then logs the raw string.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

import java.math.BigDecimal;

import app.logging.Logger2;

public final class WebInAppListener implements StringResultCallback {
    public final InAppPurchaseApi.PurchaseCallback listener;

    public WebInAppListener(InAppPurchaseApi.PurchaseCallback purchaseCallback) {
        this.listener = purchaseCallback;
    }

    @Override
    public void onStringResult(String str) {
        // A null string gives a null product id and the defaults. For example, "pro/0/" splits to
        // ["pro","0"] because trailing empty strings are dropped, which yields price 4.99 and
        // currency USD.
        String[] parts = str != null ? str.split("/") : null;
        String productId = (parts == null || parts.length <= 0) ? null : parts[0];
        String priceStr = (parts == null || parts.length <= 1) ? null : parts[1];
        if (priceStr == null || priceStr.length() == 0 || "0".equals(priceStr)) {
            priceStr = "4.99";
        }
        String currencyCode = (parts == null || parts.length <= 2) ? null : parts[2];
        if (currencyCode == null || currencyCode.length() == 0 || "0".equals(currencyCode)) {
            currencyCode = "USD";
        }
        // A non-numeric price such as "abc" throws NumberFormatException here, so onPricesLoaded
        // is never called.
        BigDecimal price = new BigDecimal(priceStr);
        if (currencyCode.equalsIgnoreCase("JPY") || currencyCode.equalsIgnoreCase("TWD")) {
            // Rounding mode 2 is ceiling, so JPY and TWD prices round up to whole units; for
            // example, 120.4 becomes 121.
            price = price.setScale(0, 2);
        }
        InAppPurchaseApi.PricesByType pricesByType = new InAppPurchaseApi.PricesByType();
        // The price is multiplied by Price.MICROS and rounded up to a whole long before the
        // one-time price is built.
        pricesByType.oneTime = InAppPurchaseApi.Price.createOneTime(Long.valueOf(price.multiply(new BigDecimal(InAppPurchaseApi.Price.MICROS)).setScale(0, 2).longValue()), currencyCode, productId, null);
        if (this.listener != null) {
            this.listener.onPricesLoaded(pricesByType);
        }
        Logger2.log(3, "WebInApp", new StringBuilder()
                .append("ProductId = ")
                .append(str)
                .toString());
    }
}
