package com.fenlerel.registration2.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The plan a licence gives: its level, name, where it came from, the server's feature map and the
 * storage limits. A plan never changes once built; LicenseManager swaps whole plans.
 * {@code level}, {@code licenseLevel} and {@code value} are the same level under the names the
 * callers read.
 */
public class PricingPlan {

    /**
     * Where a plan came from: a store purchase (iap) or the app's own package (a licence that came
     * with the build, a key or a test licence).
     */
    public enum Origin {
        iap,
        packageName
    }

    public final LicenseLevel licenseLevel;
    public final LicenseLevel level;
    public final LicenseLevel value;
    @Nullable
    public final String name;
    public final Origin origin;
    public final Origin licenseOrigin;
    /** The server's feature map, name to value; empty for a local plan. */
    @NonNull
    public final Map<String, String> features;
    public final int storageTier;
    public final long totalStorage;
    public final long driveStorageSize;
    public final long dailyDownloadQuota;
    public final long binPurgePeriod;
    public final long retentionPeriodMs;

    /**
     * The free plan: what a user without any licence has.
     */
    public PricingPlan() {
        this(LicenseLevel.free, null, Origin.packageName, null, 0, 0L, 0L, 0L, 0L);
    }

    public PricingPlan(@NonNull LicenseLevel level, @Nullable String name, @NonNull Origin origin,
                       @Nullable Map<String, String> features, int storageTier, long driveStorageSize,
                       long dailyDownloadQuota, long binPurgePeriod, long retentionPeriodMs) {
        this.licenseLevel = level;
        this.level = level;
        this.value = level;
        this.name = name;
        this.origin = origin;
        this.licenseOrigin = origin;
        this.features = features == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(features));
        this.storageTier = storageTier;
        this.driveStorageSize = driveStorageSize;
        this.totalStorage = driveStorageSize;
        this.dailyDownloadQuota = dailyDownloadQuota;
        this.binPurgePeriod = binPurgePeriod;
        this.retentionPeriodMs = retentionPeriodMs;
    }

    /**
     * The premium plan of a licence that was bought or activated locally (a verified store
     * purchase, or the debug licence), with no server data.
     */
    public static PricingPlan forOrigin(@NonNull Origin origin) {
        return new PricingPlan(LicenseLevel.premium, LicenseLevel.premium.name(), origin, null, 0, 0L, 0L, 0L, 0L);
    }

    /**
     * True for any level above free.
     */
    public boolean isPremium() {
        return licenseLevel != LicenseLevel.free;
    }

    /**
     * A number that changes whenever the level, name, origin or features change. Listeners of
     * the licence-change broadcast compare it to tell one plan from another.
     */
    public int fingerprint() {
        int h = licenseLevel.ordinal();
        h = 31 * h + (name == null ? 0 : name.hashCode());
        h = 31 * h + origin.ordinal();
        h = 31 * h + features.hashCode();
        h = 31 * h + storageTier;
        h = 31 * h + (int) (driveStorageSize ^ (driveStorageSize >>> 32));
        return h;
    }

    @Override
    public String toString() {
        return "PricingPlan{" + licenseLevel + ", " + name + ", " + origin + ", features=" + features + "}";
    }
}
