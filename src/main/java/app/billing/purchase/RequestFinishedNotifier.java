/*
 * Delivers one result code to every waiting request listener. Under the lock on the shared list,
 * each listener gets the code and then the list is cleared, so later requests wait for the next
 * run.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

public final class RequestFinishedNotifier implements Runnable {

    public final int resultCode;

    public RequestFinishedNotifier(int resultCode) {this.resultCode = resultCode;}

    @Override
    public void run() {
        Logger2.log(3, "GooglePlayInApp", "listener.requestFinished(" + resultCode + ") called");
        synchronized (GooglePlayInAppBilling.activeRequests) {
            for (InAppPurchaseApi.RequestFinishedListener listener : GooglePlayInAppBilling.activeRequests) {
                listener.requestFinished(resultCode);
            }
            GooglePlayInAppBilling.activeRequests.clear();
        }
    }
}
