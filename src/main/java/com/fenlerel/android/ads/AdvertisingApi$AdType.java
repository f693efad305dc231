package com.fenlerel.android.ads;

/**
 * Each ad type names the tag manager variable that selects its provider.
 */
public enum AdvertisingApi$AdType {

    BANNER("adProviderBanner"),
    NATIVE("adProviderNative"),
    INTERSTITIAL("adProviderInterstitial");

    private final String gtmVariable;

    AdvertisingApi$AdType(String gtmVariable) {
        this.gtmVariable = gtmVariable;
    }

    public String getGtmVariable() {
        return gtmVariable;
    }
}
