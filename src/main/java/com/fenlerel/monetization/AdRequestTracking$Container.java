package com.fenlerel.monetization;

public enum AdRequestTracking$Container {
    SMART_AD_BANNER("SmartAdBanner"),
    SMART_AD_BANNER_FC("SmartAdBannerFC"),
    SMART_AD_BANNER_FC_CARDS("SmartAdBannerFCCards"),
    SMART_AD_BANNER_OS("SmartAdBannerOS"),
    SMART_INTERSTITIAL("SmartInterstitial");

    /**
     * This tracking label is what getName returns; it is separate from the enum's name().
     */
    private final String name;

    AdRequestTracking$Container(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
