/*
 * Background task that refreshes premium features. It queries the ConnectManager for
 * FILECOMMANDER_NOW over the LicenseManager package list. A PremiumQueryCallback with activation
 * type 11, no payments and recheck off applies the answer and then runs onDone. RecheckLicenseTask
 * makes the same query with recheck on.
 */
package app.billing.purchase;

import com.fenlerel.login.ILogin;

import java.util.List;

import app.overlay.api.OverlayConfig;
import app.tasks.VoidTask;
import connect.login.ConnectManager;

class LicenseRefreshTask extends VoidTask {
    private final LicenseManager owner;
    private final ILogin.LoginCallbacks operator;
    private final ActivationOptions activation;
    private final Runnable onDone;

    LicenseRefreshTask(LicenseManager payLicenseManager, ILogin.LoginCallbacks paymentOperator, ActivationOptions options, Runnable runnable) {
        this.owner = payLicenseManager;
        this.operator = paymentOperator;
        this.activation = options;
        this.onDone = runnable;
    }

    @Override
    public void doInBackground() {
        // The login callbacks must be a ConnectManager; any other implementation makes this cast
        // throw.
        ConnectManager manager = (ConnectManager) operator;
        OverlayConfig.getOverlayKey();
        final List packages = LicenseManager.getPackageList(owner, false);
        final LicenseManager.PremiumQueryCallback premiumQueryCallback = owner.new PremiumQueryCallback(11, null, false, activation, onDone, null, null);
        manager.fetchBulkFeatures("FILECOMMANDER_NOW", packages, premiumQueryCallback, false);
    }
}
