/*
 * Wraps a RequestFinishedListener so that it can be handed off as a Runnable which reports result
 * code 0 when run.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class FinishedOkRunnable
        implements Runnable {
    public final InAppPurchaseApi.RequestFinishedListener listener;

    @Override
    public final void run() {
        this.listener.requestFinished(0);
    }

    public FinishedOkRunnable(InAppPurchaseApi.RequestFinishedListener listener) {
        this.listener = listener;
    }
}
