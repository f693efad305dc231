/*
 * Runs a background bulk feature query for the key "FILECOMMANDER_NOW" over the owner's package
 * list. The query goes through the stored login callbacks, which must be a ConnectClientManager.
 * The attached PremiumQueryCallback carries a runnable that clears the static
 * LicenseManager.loggedIn flag.
 */
package app.billing.purchase;

import com.fenlerel.login.ILogin;

import app.overlay.api.OverlayConfig;
import app.tasks.VoidTask;
import connect.login.ConnectClientManager;

import java.util.List;

public class FileCommanderSyncTask
        extends VoidTask {
    public final LicenseManager owner;
    public final ILogin.LoginCallbacks loginCallback;

    public FileCommanderSyncTask(LicenseManager owner, ILogin.LoginCallbacks loginCallback) {
        this.owner = owner;
        this.loginCallback = loginCallback;
    }

    @Override
    public void doInBackground() {
        // The cast below throws ClassCastException if the callbacks are any other
        // ILogin.LoginCallbacks implementation.
        ILogin.LoginCallbacks callbacks = loginCallback;
        OverlayConfig.getOverlayKey();
        List packages = LicenseManager.getPackageList(owner, false);
        LicenseManager.PremiumQueryCallback queryCallback = owner.new PremiumQueryCallback(11, null, false, null, new Runnable() {
            @Override
            public void run() {
                // Clears the shared static flag, so this affects every reader of
                // LicenseManager.loggedIn, not only this task.
                LicenseManager.loggedIn = false;
            }
        }, null, null);
        ((ConnectClientManager) callbacks).fetchBulkFeatures("FILECOMMANDER_NOW", packages, queryCallback, false);
    }
}
