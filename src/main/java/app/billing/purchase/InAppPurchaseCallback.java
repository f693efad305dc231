/*
 * A single shared PriceMarker instance; the class declares no members of its own.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class InAppPurchaseCallback implements InAppPurchaseApi.PriceMarker {
    public static final InAppPurchaseCallback INSTANCE = new InAppPurchaseCallback();
}
