package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;

import app.about.LogcatRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Same flow as SubscriptionsCheckListener, except that failure runs onFailure instead of reporting
 * a result code.
 */
public final class PrvCheckItemsListener implements e.b.a.a.j_2 {

    public final Runnable onFailure;
    public final ArrayList oneOffs;
    public final ArrayList subscriptions;
    public final PremiumTapped premiumTapped;
    public final e.b.a.a.c_2 billingClient;

    @Override
    public final void a(e.b.a.a.g_2 billingResult, List purchases) {
        Runnable failureRunnable = onFailure;
        ArrayList oneOffList = oneOffs;
        ArrayList subscriptionList = subscriptions;
        PremiumTapped tapped = premiumTapped;
        e.b.a.a.c_2 client = billingClient;
        LogcatRecorder.log("GooglePlayInApp.handleResponsePrv -> checkItems: SUBSCRIPTIONS");
        // A non-zero code runs onFailure once and stops, so the one-off step never starts.
        if (billingResult.a != 0) {
            failureRunnable.run();
            return;
        }
        GooglePlayInAppBilling.checkPurchases(purchases, oneOffList, subscriptionList, tapped);
        // The same lists and onFailure are passed on, so a later failure uses the same runnable.
        client.c("inapp", new OneOffsRunnableListener(failureRunnable, oneOffList, subscriptionList, tapped));
    }

    public PrvCheckItemsListener(Runnable onFailure, ArrayList oneOffs, ArrayList subscriptions, PremiumTapped premiumTapped, e.b.a.a.c_2 billingClient) {
        this.onFailure = onFailure;
        this.oneOffs = oneOffs;
        this.subscriptions = subscriptions;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }
}
