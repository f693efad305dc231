/*
 * Maps exceptions to BackupError values. Connectivity problems become NoNetwork; these are judged
 * from network availability, the exception's cause, its message or its type. An ApiException
 * carrying faeOutOfStorage, thrown directly or as the cause, becomes one of two storage errors,
 * chosen by canUpgradeForStorage. Anything else is Unknown. Both methods are marked for worker
 * threads.
 */
package app.about;

import androidx.annotation.WorkerThread;

import app.billing.purchase.IapConfig;
import app.core2.BaseApplication;
import app.navdrawer.DriveSpaceCache;
import app.overlay.api.OverlayConfig;
import app.storage.volumes.SpaceInfo;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.exceptions.BackupError;
import com.fenlerel.office.util.NoInternetException;

import connect.login.ConnectManager;
import net.ixrino.NetworkUtils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

public final class StorageErrors {

    @WorkerThread
    public static final BackupError toBackupError(Exception e) {
        String msg = e.getMessage();
        // Network checks run first, so an out-of-storage error raised while offline still reports
        // NoNetwork.
        if (!NetworkUtils.isStrictNetworkAvailable() ||
                e.getCause() instanceof SSLException ||
                e.getCause() instanceof UnknownHostException ||
                (msg != null && msg.contains("NoConnectionError")) ||
                e.getCause() instanceof SocketException ||
                e instanceof NoInternetException) {
            return BackupError.NoNetwork;
        } else {
            ApiErrorCode apiErrorCode = null;
            if (e instanceof ApiException) {
                apiErrorCode = ((ApiException) e).getApiErrorCode();
            } else if (e.getCause() instanceof ApiException) {
                ApiException apiException = (ApiException) e.getCause();
                apiErrorCode = apiException.getApiErrorCode();
            }
            if (ApiErrorCode.faeOutOfStorage == apiErrorCode) {
                if (canUpgradeForStorage()) {
                    return BackupError.NotEnoughStorageOfferUpgrade;
                } else {
                    return BackupError.NotEnoughStorage;
                }
            }
            return BackupError.Unknown;
        }
    }

    @WorkerThread
    public static final boolean canUpgradeForStorage() {
        ILogin.LoginCallbacks loginCallbacks
                = BaseApplication.getLoginService().getCallbackInfo();
        // With no login callbacks, no upgrade is offered.
        if (loginCallbacks == null) {
            return false;
        }
        // AtomicBoolean lets the anonymous callback set the result. The value read at the end is
        // whatever the callback stored by then, or false if it never stored anything.
        final AtomicBoolean shouldShowUpgrade = new AtomicBoolean(false);
        String trialIap = MonetizationUtils.getTrialIAP();
        IapConfig iapConfig = new IapConfig(trialIap, true);
        OverlayConfig.getOverlayKey();
        List<String> skus = iapConfig.getSkus(null);
        ((ConnectManager) loginCallbacks).fetchBulkFeatures("FILECOMMANDER_NOW", skus, new ILogin.LoginCallbacks.BulkFeatureCallback() {

            @Override
            public void onError(ApiException apiException) {
            }

            @Override
            public long getBulkFeatureLimit(Payments.BulkFeatureResult result) {
                long maxStorage = MonetizationUtils.getMaxStorageSize(result);
                SpaceInfo spaceInfo = DriveSpaceCache.
                        query("shouldShowUpgradePremiumWhenNotEnoughStorage");
                // Example: a known total of 5 against a maximum of 10 offers the upgrade; a total
                // of 10 or more, or no space info, does not.
                shouldShowUpgrade.set(spaceInfo != null && spaceInfo.total < maxStorage);
                return -1L;
            }
        }, false);
        return shouldShowUpgrade.get();
    }
}
