package com.fenlerel.registration2;

import com.fenlerel.registration2.types.PremiumFeatures;

import app.billing.purchase.LicenseManager;
import premium.api.PremiumSupport;

/**
 * What the go-premium popups may offer under the licence in force.
 */
public final class SerialNumber2FC {

    private SerialNumber2FC() {
    }

    /**
     * True when the go-premium screen can sell the feature: an upgrade can still be bought and
     * this build offers the feature (the same rule as PremiumFeatures.startPremiumScreen).
     */
    public static boolean featurePopupCanBuy(PremiumFeatures feature) {
        PremiumSupport support = LicenseManager.getInstance().getLicenseChecker();
        return support.canUpgradeToPremium() && !support.isExcludedFeature(feature);
    }
}
