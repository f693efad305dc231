/*
 * Background step queued by SetPremiumPurchasedTask when it rechecks. It queries features for
 * FILECOMMANDER_NOW over the package list. A PremiumQueryCallback, built from the task's
 * activation type, payments, onDone and extra, then applies the result.
 */
package app.billing.purchase;

import com.fenlerel.login.ILogin;

import java.util.List;

import app.overlay.api.OverlayConfig;
import connect.login.ConnectManager;
import app.tasks.VoidTask;

public class PremiumPurchaseTask extends VoidTask {
    private final ILogin.LoginCallbacks callbacks;

    /**
     * This holds SetPremiumPurchasedTask's package list, which includes each payment's item id,
     * rather than payment objects.
     */
    private final List payments;
    private final SetPremiumPurchasedTask task;

    PremiumPurchaseTask(SetPremiumPurchasedTask task, ILogin.LoginCallbacks callbacks, List payments) {
        this.task = task;
        this.callbacks = callbacks;
        this.payments = payments;
    }

    @Override
    public void doInBackground() {
        LicenseManager.PremiumQueryCallback premiumQueryCallback = task.manager.new PremiumQueryCallback(task.activationType, task.payments, false,null, task.onDone, task.extra, null);
        LicenseManager.logLicense(3, "Licenses", "executing setPremiumPurchasedWithInApp premiumActivationType = " + LicenseManager.activationTypeName(task.activationType) + " account: " + task.login.getUserName() + " getFeatures callback:" + premiumQueryCallback.toString());
        OverlayConfig.getOverlayKey();
        ((ConnectManager)callbacks).fetchBulkFeatures("FILECOMMANDER_NOW", payments, premiumQueryCallback, false);

    }

}
