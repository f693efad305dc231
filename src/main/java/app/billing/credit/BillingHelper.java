package app.billing.credit;

import e.b.a.a.c_2;

public class BillingHelper {
    public final c_2 client;
    public final BillingListener listener;

    public BillingHelper(c_2 client, BillingListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public interface BillingListener {
    }
}
