/*
 * Decides whether features are restricted for the current license, and applies device
 * restrictions. isRestricted returns true for every feature when the license has premium with ACE.
 * When LicenseManager.getInstance returns null, it instead uses an ace flag cached in
 * aceRestricted and persisted in the proxyRestrictions preferences, which the premium path writes
 * on seeing ACE. applyDeviceRestrictions, which RestrictionsReceiver calls on each broadcast,
 * reads the platform restrictions and may update premium activation. showAccessDenied shows the
 * denial dialog.
 */
package app.about;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.RestrictionsManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import java.util.Objects;
import java.util.WeakHashMap;

public class Restrictions {
    /**
     * Weak keys let an activity be collected without its receiver being removed from the map
     * first.
     */
    public static final WeakHashMap<Activity,RestrictionsReceiver> receivers
            = new WeakHashMap<>();
    /**
     * Null means not loaded yet; isRestricted fills it from preferences when needed and sets it
     * true on seeing ACE premium, always under the class lock.
     */
    public static Boolean aceRestricted = null;

    @TargetApi(21)
    public static void applyDeviceRestrictions() {
        // RestrictionsManager exists from API 21; on older versions only the settings check runs.
        if (Build.VERSION.SDK_INT >= 21) {
            RestrictionsManager rm = (RestrictionsManager) BaseApplication.get().getSystemService(Context.RESTRICTIONS_SERVICE);

            if (rm != null) {
                rm.getApplicationRestrictions();
            }
            Objects.requireNonNull(OverlayConfig.settings);

        } else {
            Objects.requireNonNull(OverlayConfig.settings);
        }
        // Activation changes only when the license manager is initialized and reports premium with
        // ACE.
        if (LicenseManager.isInitialized() && LicenseManager.getInstance().hasPremiumWithAce()) {
            Objects.requireNonNull(OverlayConfig.settings);
            String key = null;
            if (!TextUtils.isEmpty(key)) {
                Logger2.log(Log.WARN, "Restrictions", "ProductKey detected " + null);
                LicenseManager licenseManager = LicenseManager.getInstance();
                licenseManager.activateWithCode(key, licenseManager.getForcedDeviceId());
            } else {
                LicenseManager.getInstance().setPremiumActivation(2);
            }
        }
    }

    public static boolean isRestricted(String feature) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        // With no license manager the cached flag decides: it is read once from preferences, false
        // when unset, under the class lock and reused afterwards.
        if (licenseManager == null) {
            boolean aceValue;
            synchronized (Restrictions.class) {
                Logger2.log(Log.DEBUG, "Restrictions", "checkProxyPremiumWithACE");
                Boolean restricted = aceRestricted;
                if (restricted != null) {
                    aceValue = restricted;
                } else {
                    aceValue = aceRestricted = BaseApplication.get().getSharedPreferences("proxyRestrictions", Context.MODE_PRIVATE).getBoolean("ace", false);
                }
            }

            // A cached true restricts the feature; false falls through and, since licenseManager
            // is null, ends with false.
            if (aceValue) {
                OverlayConfig.isKeyEnabled(feature);
                Logger2.log(Log.DEBUG, "Restrictions", feature + ": isRestricted=true");
                return true;
            }
        }
        // ACE premium restricts every feature and persists ace=true, writing only when the cache
        // is null or false: a first call with a null cache writes and caches true, and later calls
        // skip the write.
        if (licenseManager != null && licenseManager.hasPremiumWithAce()) {
            synchronized (Restrictions.class) {
                Logger2.log(Log.DEBUG, "Restrictions", "setProxyPremiumWithACE");
                Boolean restricted = aceRestricted;
                if (restricted == null || !restricted) {
                    BaseApplication.get().getSharedPreferences("proxyRestrictions", Context.MODE_PRIVATE).edit().putBoolean("ace", true).apply();
                    aceRestricted = true;
                }
            }

            OverlayConfig.isKeyEnabled(feature);
            Logger2.log(Log.DEBUG, "Restrictions", feature + ": isRestricted=true");
            return true;
        }

        Logger2.log(Log.DEBUG, "Restrictions", feature + ": isRestricted=false");
        return false;
    }

    /**
     * Shows the access-denied message with an OK button that only closes it and an alert icon; any
     * failure while building or showing it is logged rather than thrown.
     */
    public static void showAccessDenied(Activity activity) {
        try {
            new AlertDialog.Builder(activity).setMessage(R.string.restrictions_access_denied).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Throwable e) {
            Debug.logException(e);
        }
    }
}
