/*
 * Handles the first stage of a two-stage purchase check: the reply to a subscriptions purchase
 * query. On success, it passes the purchases to checkPurchases together with the shared one-off
 * and subscription lists. It then queries "inapp" purchases with an OneOffsRunnableListener that
 * carries the same state and failure runnable. A non-zero response runs onFailure and skips the
 * second query.
 */
package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;

import app.about.LogcatRecorder;

import java.util.ArrayList;
import java.util.List;

public final class PrvCheckItemsListener implements com.android.billingclient.api.PurchasesResponseListener {

    public final Runnable onFailure;
    public final ArrayList oneOffs;
    public final ArrayList subscriptions;
    public final PremiumTapped premiumTapped;
    public final com.android.billingclient.api.BillingClient billingClient;

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        Runnable failureRunnable = onFailure;
        ArrayList oneOffList = oneOffs;
        ArrayList subscriptionList = subscriptions;
        PremiumTapped tapped = premiumTapped;
        com.android.billingclient.api.BillingClient client = billingClient;
        LogcatRecorder.log("GooglePlayInApp.handleResponsePrv -> checkItems: SUBSCRIPTIONS");
        // Any non-zero billing response is treated as failure; the one-off query is then never
        // started.
        if (billingResult.getResponseCode() != 0) {
            failureRunnable.run();
            return;
        }
        // Subscription purchases are processed before the one-off query is issued, so they reach
        // the shared lists first.
        GooglePlayInAppBilling.checkPurchases(purchases, oneOffList, subscriptionList, tapped);
        // "inapp" is the Play Billing product type for one-time purchases; the next listener
        // receives the same lists and failure runnable.
        client.queryPurchasesAsync("inapp", new OneOffsRunnableListener(failureRunnable, oneOffList, subscriptionList, tapped));
    }

    public PrvCheckItemsListener(Runnable onFailure, ArrayList oneOffs, ArrayList subscriptions, PremiumTapped premiumTapped, com.android.billingclient.api.BillingClient billingClient) {
        this.onFailure = onFailure;
        this.oneOffs = oneOffs;
        this.subscriptions = subscriptions;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }
}
