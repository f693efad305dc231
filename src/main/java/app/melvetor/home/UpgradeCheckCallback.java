/*
 * Handles the outcome of a bulk feature query for a home adapter. Both error and success clear the
 * adapter's premium-checking flag. On success, it compares the cached drive space total with the
 * maximum storage size from the result and stores whether an upgrade is possible in the shared
 * canUpgrade flag. The useCache flag then decides whether an adapter redraw is posted.
 */
package app.melvetor.home;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

import app.core2.BaseApplication;
import app.logging.Logger2;
import app.navdrawer.DriveSpaceCache;
import app.storage.volumes.SpaceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpgradeCheckCallback implements ILogin.LoginCallbacks.BulkFeatureCallback {
    public final HomeAdapter host;
    public final AtomicBoolean canUpgrade;
    public final AtomicBoolean useCache;

    public UpgradeCheckCallback(HomeAdapter adapter, AtomicBoolean canUpgrade, AtomicBoolean useCache) {
        host = adapter;
        this.canUpgrade = canUpgrade;
        this.useCache = useCache;
    }

    @Override
    public void onError(ApiException e) {
        host.premiumChecking = false;
    }

    @Override
    public long getBulkFeatureLimit(Payments.BulkFeatureResult result) {
        host.premiumChecking = false;
        long maxStorage = MonetizationUtils.getMaxStorageSize(result);
        SpaceInfo info = DriveSpaceCache.query("canSurelyUpgradeDriveStorage");
        // False when no cached space info exists. A cached total of 15 against a maximum of 100
        // sets it true, while 100 against 100 sets it false.
        canUpgrade.set(info != null && info.total < maxStorage);

        if (!useCache.get()) {
            Logger2.log(-1, "melvetor", "cache used synchronously");
            return -1;
        }

        // The cached answer was not used, so the adapter is redrawn on the main thread
        Logger2.log(-1, "melvetor", "cache NOT used, refreshing async");
        // Posting to the main handler keeps the adapter redraw on the UI thread, whatever thread
        // delivers this callback.
        BaseApplication.mainHandler.post(() -> host.notifyDataSetChanged());
        return -1;
    }
}
