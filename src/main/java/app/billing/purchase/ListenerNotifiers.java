/*
 * Hooks for price-update and expiry timeouts; both bodies are empty, so calls through them have no
 * effect.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class ListenerNotifiers {

    public static void notifyTimeoutStart(InAppPurchaseApi.PurchaseCallback listener, long timeout) {
        // no-op
    }

    public static void notifyTimeoutEnd(InAppPurchaseApi.PurchaseCallback listener, long timeout) {
        // no-op
    }
}
