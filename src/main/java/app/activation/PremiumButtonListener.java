/*
 * Handles the premium dialog's purchase button by first asking PurchaseHelper whether a purchase
 * already exists. Depending on the billing result, it then either finishes through the owner
 * activity or opens the full premium purchase screen.
 */
package app.activation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.billing.purchase.GooglePlayInAppBilling;
import app.analytics.events.Analytics;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;
import app.logging.Logger2;

public class PremiumButtonListener implements View.OnClickListener {

    private final GoPremiumDialog2 dialog;

    public PremiumButtonListener(GoPremiumDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        PurchaseHelper.checkIsPurchased(new InAppPurchaseApi.PaymentRequestListener() {
            @Override
            public boolean isPaymentAccepted(Payments.PaymentIn payment) {
                // Only a non-null payment with a non-empty in-app item id counts as accepted.
                return payment != null && !TextUtils.isEmpty(payment.getInAppItemId());
            }

            @Override
            public void requestFinished(int resultCode) {
                Logger2.log(3, "WebInApp", "Billing result:" + GooglePlayInAppBilling.responseCodeName(resultCode));
                // Result 0 is the Play Billing OK code, and ITEM_ALREADY_OWNED counts as success
                // too; both call finishActivity on the owner with Activity.RESULT_OK. Any other
                // result sends the eula_with_premium_clicked event and opens the premium activity
                // with source REMOVE_ADS_EULA.
                if (resultCode == 0 || resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    dialog.getOwnerActivity().finishActivity(Activity.RESULT_OK);
                } else {
                    Analytics.newEvent("eula_with_premium_clicked").send();
                    GoPremiumActivity.startGoPremiumFCActivity(
                            dialog.getOwnerActivity(),
                            "REMOVE_ADS_EULA");
                }
            }
        });
    }
}
