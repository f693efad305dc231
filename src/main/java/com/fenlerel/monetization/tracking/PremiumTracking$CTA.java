package com.fenlerel.monetization.tracking;

public enum PremiumTracking$CTA {
    START_FREE_TRIAL("START FREE TRIAL"),
    START_7_DAY_FREE_TRIAL("START 7-DAY FREE TRIAL"),
    UPGRADE_NOW("UPGRADE NOW"),
    GET_NOW("GET NOW"),
    CONTINUE("CONTINUE"),
    UPGRADE("Upgrade"),
    BUY_NOW("BUY NOW"),
    GO_PREMIUM("Go Premium"),
    TRY_FOR_FREE("Try for free"),
    UPGRADE_TO_PREMIUM("Upgrade to Premium"),
    RENEW("Renew"),
    PRICE("Price"),
    UPGRADE_STORAGE("Upgrade Storage"),
    NA("N/A");
    
    /**
     * Casing is kept as written and reported that way.
     */
    private final String valueAnalytics;

    private PremiumTracking$CTA(String cta) {
        valueAnalytics = cta;
    }

    /**
     * Returns the analytics label, not the constant name, so concatenation yields e.g. "START FREE
     * TRIAL".
     */
    public String toString() {
        return valueAnalytics;
    }
}
