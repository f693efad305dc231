/*
 * Receives the result of the font pack check started by FontpackPurchaseCheck and stores it in the
 * LicenseManager. Purchased means return code 7, the time is stamped for the interval check, and
 * the license is saved with the check's activation options.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

class FontpackCheckCallback implements InAppPurchaseApi.RequestFinishedListener {
    final FontpackPurchaseCheck fontpackPurchaseCheck;

    FontpackCheckCallback(FontpackPurchaseCheck fontpackPurchaseCheck) {
        this.fontpackPurchaseCheck = fontpackPurchaseCheck;
    }

    @Override
    public void requestFinished(int returnCode) {
        synchronized (fontpackPurchaseCheck.manager) {
            fontpackPurchaseCheck.manager.fontPurchased = returnCode == 7;
            fontpackPurchaseCheck.manager.fontPurchasedTime = System.currentTimeMillis();
            fontpackPurchaseCheck.manager.saveLicense(fontpackPurchaseCheck.activation);

        }
    }
}
