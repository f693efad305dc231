/*
 * Handles one-off purchases like OneOffsCheckListener, but without listener filtering, persisting
 * or a forced fallback. A non-OK result or an empty item list just runs emptyAction. Otherwise the
 * items, including debug payment records valid now, are applied as premium, with emptyAction
 * passed along as the last argument.
 */
package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;

import app.about.LogcatRecorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class OneOffsRunnableListener implements com.android.billingclient.api.PurchasesResponseListener {

    public final Runnable emptyAction;
    public final ArrayList items;
    public final ArrayList existingItems;
    public final PremiumTapped premiumTapped;

    @Override
    public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {

        LogcatRecorder.log("GooglePlayInApp.handleResponsePrv -> checkItems: ONEOFFS");
        if (billingResult.getResponseCode() != 0) {
            emptyAction.run();
        } else {
            //if ok
            GooglePlayInAppBilling.checkPurchases(purchases, items, existingItems, premiumTapped);
            if (LicenseManager.debugPayments) {
                ArrayList<DebugPaymentsDialog.PaymentRecord> debugPayments = new ArrayList();
                DebugPaymentsDialog.PaymentRecord pr;
                DebugPaymentsDialog.loadPayments(debugPayments);
                Date curTime = Calendar.getInstance().getTime();
                for (int i = 0; i < debugPayments.size(); i++) {
                    pr = debugPayments.get(i);
                    // Same window as the one-off check: start strictly before now, end absent or
                    // after now.
                    if (pr.validIntFrom != null && (pr.validIntFrom.compareTo(curTime) < 0) &&
                            (pr.validIntTo == null || curTime.compareTo(pr.validIntTo) < 0))
                        items.add(pr);
                }
            }
            // emptyAction serves both as the no-purchase path and as the runnable handed to
            // enhanceAndSetPremiumPurchased.
            if (items.size() > 0) {
                GooglePlayInAppBilling.enhanceAndSetPremiumPurchased(items, 6, InAppPurchaseCallback.INSTANCE, emptyAction);
            } else {
                emptyAction.run();
            }
        }
    }

    public OneOffsRunnableListener(Runnable emptyAction, ArrayList items, ArrayList existingItems, PremiumTapped premiumTapped) {
        this.emptyAction = emptyAction;
        this.items = items;
        this.existingItems = existingItems;
        this.premiumTapped = premiumTapped;
    }
}
