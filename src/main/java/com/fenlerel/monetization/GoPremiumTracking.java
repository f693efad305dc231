package com.fenlerel.monetization;

/**
 * Premium tracking names.
 */
public final class GoPremiumTracking {

    private GoPremiumTracking() {
    }

    /**
     * Sources for premium tracking; trial and splash variants are separate constants.
     */
    public enum Source {
        GO_PREMIUM,
        GO_PERSONAL,
        GO_PREMIUM_WITH_TRIAL,
        GO_PERSONAL_WITH_TRIAL,
        GO_PREMIUM_SPLASH_FRESH,
        GO_PREMIUM_SPLASH_ADDITIONAL,
        GO_BUY_FONTS
    }
}
