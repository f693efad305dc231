/*
 * Receives PurchaseAsyncTask's result as a String, or null otherwise.
 */
package app.billing.purchase;

public interface StringResultCallback {
    void onStringResult(String string);
}
