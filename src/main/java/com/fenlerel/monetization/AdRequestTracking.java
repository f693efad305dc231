package com.fenlerel.monetization;

/**
 * AdRequestTracking names, one nested type each.
 */
public final class AdRequestTracking {

    private AdRequestTracking() {
    }

    public enum Container {
        SMART_AD_BANNER("SmartAdBanner"),
        SMART_AD_BANNER_FC("SmartAdBannerFC"),
        SMART_AD_BANNER_FC_CARDS("SmartAdBannerFCCards"),
        SMART_AD_BANNER_OS("SmartAdBannerOS"),
        SMART_INTERSTITIAL("SmartInterstitial");

        /**
         * This tracking label is what getName returns; it is separate from the enum's name().
         */
        private final String name;

        Container(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Ad size categories used in ad request tracking.
     */
    public enum Size {
        SMART_BANNER,
        BANNER_HEIGHT_50,
        BANNER_HEIGHT_90,
        ONE_SIZE
    }
}
