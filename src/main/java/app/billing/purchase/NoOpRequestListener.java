package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

import java.io.File;

/**
 * Implementation of {@link InAppPurchaseApi.RequestFinishedListener} which
 * does nothing when {@link InAppPurchaseApi.RequestFinishedListener#requestFinished(int)} is called.
 */
public final class NoOpRequestListener implements InAppPurchaseApi.RequestFinishedListener {

    /**
     * For calls that require a listener when no result is wanted. resultCode is ignored.
     */
    public static final NoOpRequestListener INSTANCE = new NoOpRequestListener();

    @Override
    public void requestFinished(int resultCode) {
        // static read, value unused
        File paymentsDir = DebugPaymentsDialog.paymentsDir;
    }
}
