/*
 * Wraps a RequestFinishedListener so that it can be handed off as a Runnable which reports result
 * code 7 when run.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class FinishedErrorRunnable
        implements Runnable {
    public final InAppPurchaseApi.RequestFinishedListener listener;

    @Override
    public final void run() {
        listener.requestFinished(7);
    }

    public FinishedErrorRunnable(InAppPurchaseApi.RequestFinishedListener listener) {
        this.listener = listener;
    }
}
