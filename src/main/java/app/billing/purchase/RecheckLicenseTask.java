/*
 * Background half of RecheckLicense, querying features for FILECOMMANDER_NOW over the
 * LicenseManager package list. It matches LicenseRefreshTask except that the PremiumQueryCallback
 * is built with recheck true and uses RecheckLicense's activation options and onDone.
 */
package app.billing.purchase;

import com.fenlerel.login.ILogin;

import java.util.List;

import app.overlay.api.OverlayConfig;
import app.tasks.VoidTask;
import connect.login.ConnectManager;

class RecheckLicenseTask extends VoidTask {
    private final ILogin.LoginCallbacks callbacks;
    private final RecheckLicense recheck;

    RecheckLicenseTask(RecheckLicense recheck, ILogin.LoginCallbacks callbacks) {
        this.recheck = recheck;
        this.callbacks = callbacks;
    }

    @Override
    public void doInBackground() {
        OverlayConfig.getOverlayKey();
        final List packages = LicenseManager.getPackageList(recheck.manager, false);
        // The callback carries recheck true, and the next call requires the callbacks to be a
        // ConnectManager.
        final LicenseManager.PremiumQueryCallback callback = recheck.manager.new PremiumQueryCallback(11, null, true, recheck.activation, recheck.onDone, null, null);
        ((ConnectManager)callbacks).fetchBulkFeatures("FILECOMMANDER_NOW", packages, callback, false);
    }

}
