package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.about.LogcatRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the item check. It records subscription purchases, then starts the one-off check
 * with the same lists and listener.
 */
public final class SubscriptionsCheckListener implements e.b.a.a.j_2 {
    public final InAppPurchaseApi.RequestFinishedListener finishListener;
    public final ArrayList oneOffs;
    public final ArrayList subscriptions;
    public final PremiumTapped premiumTapped;
    public final e.b.a.a.c_2 billingClient;

    @Override
    public final void a(e.b.a.a.g_2 billingResult, List purchases) {
        InAppPurchaseApi.RequestFinishedListener listener = finishListener;
        ArrayList oneOffList = oneOffs;
        ArrayList subscriptionList = subscriptions;
        PremiumTapped tapped = premiumTapped;
        e.b.a.a.c_2 client = billingClient;
        LogcatRecorder.log("GooglePlayInApp.checkItems: SUBSCRIPTIONS");
        // Any non-zero code ends the whole check with 6, and the one-off step is never started.
        if (billingResult.a != 0) {
            listener.requestFinished(6);
            return;
        }
        GooglePlayInAppBilling.checkPurchases(purchases, oneOffList, subscriptionList, tapped);
        // The lists checkPurchases filled here are handed on, so the next step adds to the same
        // results.
        client.c("inapp", new OneOffsCheckListener(listener, oneOffList, subscriptionList, tapped));
    }

    public SubscriptionsCheckListener(InAppPurchaseApi.RequestFinishedListener finishListener, ArrayList oneOffs, ArrayList subscriptions, PremiumTapped premiumTapped, e.b.a.a.c_2 billingClient) {
        this.finishListener = finishListener;
        this.oneOffs = oneOffs;
        this.subscriptions = subscriptions;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }
}
