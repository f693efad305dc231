/*
 * Once the billing connection is set up, looks up the details of one in-app product and opens the
 * purchase flow for it on the given activity. A setup failure shows a toast. A failed or empty
 * details query ends silently, so no purchase screen appears.
 */
package app.billing.credit;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.fenlerel.filemano.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class BillingSetupListener implements BillingClientStateListener {

    public final Activity activity;

    public final String sku;

    public final BillingClient client;

    public BillingSetupListener(Activity activity, String sku, BillingClient client) {
        this.activity = activity;
        this.sku = sku;
        this.client = client;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK code; any other code means the service
        // cannot be used, and the flow stops after the toast.
        if (billingResult.getResponseCode() != 0) {
            Toast.makeText(activity, R.string.cannot_access_account, Toast.LENGTH_LONG).show();
            return;
        }

        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);

        // "inapp" limits the query to one-time products, matching the credit pack that is later
        // consumed.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(new ArrayList<>(skuList)).build();

        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (result.getResponseCode() != 0) {
                    return;
                }

                // Only one SKU was requested, so the first entry is the product to buy; an empty
                // list means the store returned no details for it.
                if (skuDetailsList.size() != 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

                    client.launchBillingFlow(activity, flowParams);
                }
            }
        });
    }

    /**
     * A dropped connection is not retried here, and any later purchase needs a new setup.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
