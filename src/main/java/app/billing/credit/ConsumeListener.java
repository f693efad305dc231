/*
 * Handles the result of consuming a purchased credit pack. On success it adds creditStep to the
 * shared static credit count and saves the count once storage permission is available. It then
 * resumes the converter by converting the chosen file, or by asking for one. Whatever the outcome,
 * the billing connection is closed afterward.
 */
package app.billing.credit;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity;

import app.core.PermissionCallback;
import app.files.PermissionUtils;
import app.billing.purchase.GooglePlayInAppBilling;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;


public final class ConsumeListener implements ConsumeResponseListener {

    public final BillingHelper owner;

    public final String sku;

    public ConsumeListener(BillingHelper owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String s) {
        // The owner's listener must be a ConversionCredits or the cast throws; for example, with 2
        // credits and a creditStep of 5, credits becomes 7.
        if (GooglePlayInAppBilling.mapResponseCode(billingResult) == 0) {
            ConversionCredits conversionCredits = (ConversionCredits) owner.listener;
            ConversionCredits.credits += ConversionCredits.creditStep;

            // Persist the new credits once storage access is available
            PermissionCallback callback = new CreditCallback(conversionCredits);
            // When requestPermission returns false, the callback is run here with true so the save
            // still happens.
            if (!PermissionUtils.requestPermission(conversionCredits.activity, 1, callback)) {
                callback.onResult(true);
            }

            ConversionCredits.CreditsListener creditsListener = conversionCredits.listener;
            if (creditsListener != null) {
                ConverterActivity converterActivity = (FcConverterActivity) creditsListener;
                if (converterActivity.sourceUri != null) {
                    converterActivity.startConversion();
                } else {
                    converterActivity.pickFile();
                }
            }
            // Clearing the helper means a new one must be set before consumePurchase runs again,
            // because that method reads its client.
            conversionCredits.billingHelper = null;
        }

        BillingClient client = owner.client;
        if (client != null) {
            // Close the connection to the billing service
            client.endConnection();
        }
    }
}
