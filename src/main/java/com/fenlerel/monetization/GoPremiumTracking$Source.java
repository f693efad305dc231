package com.fenlerel.monetization;

/**
 * Sources for premium tracking; trial and splash variants are separate constants.
 */
public enum GoPremiumTracking$Source {
    GO_PREMIUM,
    GO_PERSONAL,
    GO_PREMIUM_WITH_TRIAL,
    GO_PERSONAL_WITH_TRIAL,
    GO_PREMIUM_SPLASH_FRESH,
    GO_PREMIUM_SPLASH_ADDITIONAL,
    GO_BUY_FONTS
}
