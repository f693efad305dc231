package com.fenlerel.android.ads;

/**
 * AdvertisingApi names, one nested type each.
 */
public final class AdvertisingApi {

    private AdvertisingApi() {
    }

    /**
     * Each ad type names the tag manager variable that selects its provider.
     */
    public enum AdType {

        BANNER("adProviderBanner"),
        NATIVE("adProviderNative"),
        INTERSTITIAL("adProviderInterstitial");

        private final String gtmVariable;

        AdType(String gtmVariable) {
            this.gtmVariable = gtmVariable;
        }

        public String getGtmVariable() {
            return gtmVariable;
        }
    }

    /**
     * Provider display name and numeric id, e.g. ADMOST has id 8.
     */
    public enum Provider {


        NONE("None", 0),
        ADMOB("AdMob", 1),
        FACEBOOK("Facebook", 5),
        ADMOST("AdMost", 8);

        private final String name;
        private final int id;

        Provider(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

    }
}
