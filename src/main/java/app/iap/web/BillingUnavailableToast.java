/*
 * Shared Runnable that shows the billing-unavailable message as a toast. The Google Play handler
 * posts it with a delay after it opens the store.
 */
package app.iap.web;

import app.helpers.AppHelpers;

import com.fenlerel.filemano.R;

public final class BillingUnavailableToast implements Runnable {
    public static final BillingUnavailableToast INSTANCE = new BillingUnavailableToast();

    @Override
    public final void run() {
        AppHelpers.showToast(R.string.billing_unavailable_message, 1);
    }
}
