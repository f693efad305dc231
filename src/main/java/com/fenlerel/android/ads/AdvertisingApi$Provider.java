package com.fenlerel.android.ads;

/**
 * Provider display name and numeric id, e.g. ADMOST has id 8.
 */
public enum AdvertisingApi$Provider {


    NONE("None", 0),
    ADMOB("AdMob", 1),
    FACEBOOK("Facebook", 5),
    ADMOST("AdMost", 8);

    private final String name;
    private final int id;

    AdvertisingApi$Provider(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

}
