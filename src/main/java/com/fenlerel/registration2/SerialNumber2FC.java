package com.fenlerel.registration2;

import com.fenlerel.registration2.types.PremiumFeatures;

import app.tags.TagManager;

/**
 * What the go-premium popups may offer.
 */
public final class SerialNumber2FC {

    private SerialNumber2FC() {
    }

    /**
     * True when a feature's popup can sell it from the go-premium screen: the "featurePopupCanBuy"
     * tag (default false), the flag PurchaseHelper.getGoPremiumComponent reads for the feature tags.
     */
    public static boolean featurePopupCanBuy(PremiumFeatures feature) {
        return TagManager.getBooleanOrDefault("featurePopupCanBuy", false);
    }
}
