/*
 * Handles the subscriptions stage of a two-stage purchase check. On a successful reply, it passes
 * the purchases to checkPurchases with the shared one-off and subscription lists. It then starts
 * the "inapp" purchase query with an OneOffsCheckListener holding the same lists and finish
 * listener. On a non-zero response, it reports result code 6 to the finish listener and stops.
 * This is the stage that reports through a RequestFinishedListener rather than a failure runnable.
 */
package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.about.LogcatRecorder;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionsCheckListener implements com.android.billingclient.api.PurchasesResponseListener {
    public final InAppPurchaseApi.RequestFinishedListener finishListener;
    public final ArrayList oneOffs;
    public final ArrayList subscriptions;
    public final PremiumTapped premiumTapped;
    public final com.android.billingclient.api.BillingClient billingClient;

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        InAppPurchaseApi.RequestFinishedListener listener = finishListener;
        ArrayList oneOffList = oneOffs;
        ArrayList subscriptionList = subscriptions;
        PremiumTapped tapped = premiumTapped;
        com.android.billingclient.api.BillingClient client = billingClient;
        LogcatRecorder.log("GooglePlayInApp.checkItems: SUBSCRIPTIONS");
        // A failed subscriptions query ends the check here. The listener gets code 6 from this
        // stage, and the one-off query is not started.
        if (billingResult.getResponseCode() != 0) {
            listener.requestFinished(6);
            return;
        }
        // Subscription results are processed before the one-off query is started, so they reach
        // the shared lists first.
        GooglePlayInAppBilling.checkPurchases(purchases, oneOffList, subscriptionList, tapped);
        // The finish listener is handed on, so the listener for the "inapp" query can report the
        // final result.
        client.queryPurchasesAsync("inapp", new OneOffsCheckListener(listener, oneOffList, subscriptionList, tapped));
    }

    public SubscriptionsCheckListener(InAppPurchaseApi.RequestFinishedListener finishListener, ArrayList oneOffs, ArrayList subscriptions, PremiumTapped premiumTapped, com.android.billingclient.api.BillingClient billingClient) {
        this.finishListener = finishListener;
        this.oneOffs = oneOffs;
        this.subscriptions = subscriptions;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }
}
