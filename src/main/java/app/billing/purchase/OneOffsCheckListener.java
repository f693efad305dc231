/*
 * Handles a Play Billing query for one-off purchases and settles premium from it. A non-OK result
 * ends the request with code 6. Otherwise the purchases found, plus debug payment records valid
 * now, are gathered and optionally filtered by the listener. They are then either persisted and
 * applied as premium or, when none remain, premium is revoked or granted through a
 * ForcedPaymentIn. Each path finishes the listener with a code, directly or through
 * FinishedErrorRunnable.
 */
package app.billing.purchase;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.about.LogcatRecorder;
import app.overlay.api.OverlayConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class OneOffsCheckListener implements com.android.billingclient.api.PurchasesResponseListener {

    public final InAppPurchaseApi.RequestFinishedListener listener;
    public final ArrayList items;
    public final ArrayList filterItems;
    public final PremiumTapped premiumTapped;

    @Override
    public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchases) {
        ArrayList items = this.items;

        LogcatRecorder.log("GooglePlayInApp.checkItems: ONEOFFS");
        // Any code other than 0, the billing library's OK, ends the request here.
        if (billingResult.getResponseCode() != 0) {
            listener.requestFinished(6);
        } else {
            //if ok
            GooglePlayInAppBilling.checkPurchases(purchases, items, filterItems, premiumTapped);
            if (LicenseManager.debugPayments) {
                ArrayList<DebugPaymentsDialog.PaymentRecord> debugPayments = new ArrayList();
                DebugPaymentsDialog.PaymentRecord pr;
                DebugPaymentsDialog.loadPayments(debugPayments);
                Date curTime = Calendar.getInstance().getTime();
                for (int i = 0; i < debugPayments.size(); i++) {
                    pr = debugPayments.get(i);
                    // A debug record counts only if its start is strictly before now and its end
                    // is absent or after now; one that began yesterday with no end is added, one
                    // starting in an hour is not.
                    if (pr.validIntFrom != null && (pr.validIntFrom.compareTo(curTime) < 0) &&
                            (pr.validIntTo == null || curTime.compareTo(pr.validIntTo) < 0))
                        items.add(pr);
                }
            }
            if(listener instanceof InAppPurchaseApi.PaymentRequestListener){
                InAppPurchaseApi.PaymentRequestListener listener2 = (InAppPurchaseApi.PaymentRequestListener) listener;
                ArrayList accepted = new ArrayList();
                for (Object item : items) {
                    if(listener2.isPaymentAccepted((Payments.PaymentIn) item))
                        accepted.add(item);
                }
                // From here the local list is the accepted subset; debug records were already
                // added to the list the constructor received.
                items = accepted;
            }
            // An empty list either revokes premium (help off or sync on) and finishes with 8, or
            // grants premium from a forced payment and finishes with 7.
            if (items.size() == 0) {
                // no purchases -> setDowngraded
                if (!OverlayConfig.isHelpEnabled() || OverlayConfig.isSyncEnabled()) {
                    LicenseManager.getInstance().unsetPremiumWithInApp(6, true);
                    listener.requestFinished(8);
                } else {
                    items.add(new ForcedPaymentIn());
                    LicenseManager.getInstance().setPremiumWithInAppSync(18, items);
                    listener.requestFinished(7);
                }
            } else {
                GooglePlayInAppBilling.persistPurchases(items);
                GooglePlayInAppBilling.enhanceAndSetPremiumPurchased(
                        items, 6, InAppPurchaseCallback.INSTANCE, new FinishedErrorRunnable(listener));
            }
        }
    }

    public OneOffsCheckListener(InAppPurchaseApi.RequestFinishedListener listener, ArrayList items, ArrayList filterItems, PremiumTapped premiumTapped) {
        this.listener = listener;
        this.items = items;
        this.filterItems = filterItems;
        this.premiumTapped = premiumTapped;
    }
}
