/*
 * Pairs a billing client with the listener that consumption results report to, and ConsumeListener
 * reads both fields.
 */
package app.billing.credit;

import com.android.billingclient.api.BillingClient;

public class BillingHelper {
    public final BillingClient client;
    public final BillingListener listener;

    public BillingHelper(BillingClient client, BillingListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public interface BillingListener {
    }
}
