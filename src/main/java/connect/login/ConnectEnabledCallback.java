/*
 * Reloads the cached "connect enabled" flag and its expiry time into the host's feature state,
 * ignoring the exception and flag it is handed. If the expiry is missing or has passed and the
 * device is online, it asks the server again through LoginEnabledCallback; offline, the check
 * waits for a later run. It then refreshes API access. It also starts a license sync with the
 * login service's payment operator when no license is held, no sync is running and a purchase is
 * pending.
 */
package connect.login;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import app.billing.purchase.FileCommanderSyncTask;
import app.billing.purchase.LicenseManager;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.core2.BaseApplication;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.about.utils.ActivityUtils;
import com.fenlerel.connect.client.utils.ConnectLog;
import prefs.sync.PrefsUtil;

public final class ConnectEnabledCallback implements ErrorCallback {
    public final ConnectManager host;

    public ConnectEnabledCallback(ConnectManager connectManager) {
        this.host = connectManager;
    }

    @Override
    public final void handleError(ApiException exception, boolean serverInaccessible) {
        ConnectManager.FeatureState state = host.getFeatureState();
        state.enabled = AccountManagerUtilsKt.getBooleanPref("com.fenlerel.connect.client.connect.d", "enabled", OverlayConfig.isLoginEnabled());
        long expirationTime = PrefsUtil.getPrefs("com.fenlerel.connect.client.connect.d").getLong("expires", -1);

        ConnectLog.log("loading 'connection enabled' values from cache", "isConnectEnabled", state.enabled, "expiration", expirationTime);

        // True when no expiry is stored (-1) or the current time has reached it. For example,
        // expires = 1000 and now = 1500 gives true, so the server is queried.
        boolean semaphoresTimedOut = !(expirationTime != -1 && System.currentTimeMillis() < expirationTime);
        if (semaphoresTimedOut) {
            if (AccountManagerUtilsKt.isOnline()) {
                RemoteApi api = host.getAuthClient();
                Connect connect = api.createService(Connect.class);
                api.newCall(connect.checkConnectEnabled(null)).execute(new LoginEnabledCallback(state));
            } else {
                ConnectLog.log("no nettwork access: will check connection access next time");
            }
        }
        else {
            ConnectLog.log("expiration mark not reached yet");
        }

        // Runs on every path, whether a server check was started, skipped offline or not needed
        // yet.
        host.refreshApiAccess();
        LicenseManager licenseManager = LicenseManager.getInstance();
        // All four conditions must hold. The static syncInProgress flag keeps a second sync from
        // starting while it says one is running.
        if (licenseManager != null && !licenseManager.hasLicense() && !LicenseManager.syncInProgress && licenseManager.hasPendingPurchase()) {
            ILogin login = BaseApplication.getLoginService();
            if (login != null) {
                ILogin.PaymentOperator operator = login.getPaymentOperator();
                if (operator != null) {
                    new FileCommanderSyncTask(licenseManager, operator).executeOnExecutor(ActivityUtils.executor);
                } else {
                    LicenseManager.log(3, "Licenses", "onLoggedInPayment Operator is null");
                }
            } else {
                Logger2.log(3, "Licenses", "onLoggedInPayment login is null");
            }
        }
    }
}
