/*
 * Starts a font pack purchase check only when the IAP provider is 3 and the last result is older
 * than LicenseManager.fontCheckInterval. The check method is called by name through reflection on
 * the AmazonInApp class, with a FontpackCheckCallback that records the answer.
 */
package app.billing.purchase;

import app.errors.ErrorUtils;
import app.overlay.api.OverlayConfig;

class FontpackPurchaseCheck implements Runnable {
    final LicenseManager manager;
    final ActivationOptions activation;

    FontpackPurchaseCheck(LicenseManager manager, ActivationOptions options) {
        this.manager = manager;
        this.activation = options;
    }

    @Override
    public void run() {
        int iap = OverlayConfig.getIapProvider();
        if (iap == 3) {
            // Math.abs makes a stored time in the future, for example after the clock was set
            // back, count as stale too.
            if (Math.abs(System.currentTimeMillis() - manager.fontPurchasedTime) > LicenseManager.fontCheckInterval) {
                FontpackCheckCallback callback = new FontpackCheckCallback(this);
                String methodName = "checkIsFontpackPurchased";
                String className = "com.fenlerel.registration2.AmazonInApp";
                ErrorUtils.invokeReflectiveMethod(methodName, callback, className);
            }
        }
    }
}
