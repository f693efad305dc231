/*
 * Locked-down managed overlay detected by a /system/etc marker file. It turns off store links,
 * notifications, promos, subscriptions, visibility, dismissal and the device flag, nulls the promo
 * URLs, and is forced premium through ManagedOverlayBase. CTouchOverlay extends it, so any change
 * here also reaches that overlay.
 */
package app.overlay;

import app.core.KnownAppPackages;
import com.fenlerel.office.util.DialogUtils;

import java.io.File;

public class HiteVisionOverlay extends ManagedOverlayBase {
    @Override
    public boolean isAvailable() {
        return new File("/system/etc/FenlerelHiteVision.txt").exists();
    }

    @Override
    public String getOverlayName() {
        return "HiteVisionOverlay";
    }

    @Override
    public boolean allowsExternalLink() {
        return false;
    }

    @Override
    public boolean canShowNotification() {
        return false;
    }

    @Override
    public boolean hasMarketLink() {
        return false;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public String getFacebookGroupUrl() {
        return null;
    }

    @Override
    public boolean supportsPromo() {
        return false;
    }

    @Override
    public boolean supportsSubscription() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isEnabledForDevice() {
        return false;
    }

    @Override
    public String getUbReaderUrl() {
        return null;
    }

    @Override
    public String getMsgsRegUrl() {
        return null;
    }

    /**
     * Returns the first installed package from the KnownAppPackages office list, in list order, or
     * null when none is installed. Unlike the base method, this returns a package name rather than
     * a market link, and getOfficeAppUrl passes it on unchanged.
     */
    @Override
    public String getAppPackage() {
        for (String packageName : KnownAppPackages.getOfficePackages()) {
            if (DialogUtils.isPackageAvailable(packageName)) {
                return packageName;
            }
        }
        return null;
    }

    @Override
    public String getFeatureKey() {
        return "fileman_hitevision_premium";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }

    @Override
    public String getAquaMailUrl() {
        return null;
    }
}
