/*
 * Turns a product info string into a single one-time price and hands it to the prices callback.
 * Parts that are missing, empty or "0" fall back to defaults: the default premium SKU plus
 * ".oneoff" for the id, 4.99 for the price and USD for the currency. For example, "sku/0/" gives
 * sku, 4.99 and USD.
 */
package com.fenlerel.registration2;

import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.settings.flags.FeatureFlags;

import java.math.BigDecimal;

public final class WebInApp$1
  implements IapInfoLoader.IapInfoCallback
{
  final PurchaseFlow.PricesCallback callback;

  public WebInApp$1(PurchaseFlow.PricesCallback pricesCallback)
  {
    this.callback = pricesCallback;
  }

  @Override
  public final void onResult(String productInfo)
  {
    // productInfo has the form "productId/price/currency"
    String[] parts = null;
    if (productInfo != null)
      parts = productInfo.split("/");
    String productId = null;
    if ((parts != null) && (parts.length > 0))
      productId = parts[0];
    // When isNotFilemanPackageFlag is true no default id is applied, so productId can stay null,
    // empty or "0".
    if (((productId == null) || (productId.length() == 0) || ("0".equals(productId))) && (!FeatureFlags.isNotFilemanPackageFlag()))
      productId = GooglePlayInApp.defaultPremiumSku() + ".oneoff";
    String priceText = null;
    if (parts != null)
    {
      int partCount = parts.length;
      priceText = null;
      if (partCount > 1)
        priceText = parts[1];
    }
    if ((priceText == null) || (priceText.length() == 0) || ("0".equals(priceText)))
      priceText = "4.99";
    String currency = null;
    if (parts != null)
    {
      int partCount = parts.length;
      currency = null;
      if (partCount > 2)
        currency = parts[2];
    }
    if ((currency == null) || (currency.length() == 0) || ("0".equals(currency)))
      currency = "USD";
    // A price that is not numeric, such as "abc", makes BigDecimal throw before the callback runs.
    BigDecimal parsedPrice = new BigDecimal(priceText);
    BigDecimal roundedPrice;
    // Mode 2 is BigDecimal.ROUND_CEILING, so for JPY and TWD "100.20" becomes 101.
    if ((currency.equalsIgnoreCase("JPY")) || (currency.equalsIgnoreCase("TWD")))
      roundedPrice = parsedPrice.setScale(0, 2);
    else
      roundedPrice = parsedPrice;
    PurchaseFlow.ProductPrices productPrices = new PurchaseFlow.ProductPrices();
    double price = roundedPrice.doubleValue();
    productPrices.oneTime = PurchaseFlow.Price.create(Double.valueOf(price), currency, productId);
    // With a null callback the price is still built and logged but goes nowhere.
    if (this.callback != null)
      this.callback.onPricesLoaded(productPrices);
    DebugLog.log(3, "WebInApp", "ProductId = " + productInfo);
  }
}
