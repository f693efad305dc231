/*
 * Receives the product from PurchaseAsyncTask, or null when none matched.
 */
package app.billing.purchase;

public interface ResultCallback {
    void onProductLoaded(SubscriptionProduct product);
}
