/*
 * Decides whether ads may be shown and builds ad-unit configurations for them. isAdsEnabled checks
 * the license state. Each config getter calls it, reads the provider type and unit ids from
 * feature flags or tag-manager values, and wraps them in an AdConfigImpl whose isSuccessful tells
 * callers whether an ad can load. Logging is switched on once in the static initializer, and
 * recordInterstitialOpen keeps a persisted counter that spaces interstitials by the configured
 * frequency.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.LicenseManager;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.tagmanager.TagManagerProxy;

public final class AdHelper {

    /**
     * Pairs a provider type with a primary and a secondary unit id; getAdSource returns the
     * secondary id.
     */
    public static final class AdConfigImpl implements AdLogic.AdResult {
        final int type;
        final String unitId;
        final String secondaryUnitId;
        /**
         * Memoized hash where zero means not yet computed, so a hash that really comes out as zero
         * is recomputed on each call.
         */
        int hashCache = 0;

        AdConfigImpl(int type,
                     String unitId,
                     String secondaryUnitId) {
            this.type = type;
            this.unitId = unitId;
            this.secondaryUnitId = secondaryUnitId;
        }

        @Override
        public final boolean isSuccessful() {
            // A config is usable only when a provider is chosen (type other than 0) and a unit id
            // was found; type 1 with a null id fails.
            return type != 0 && unitId != null;
        }

        @Override
        public final int getType() {
            return type;
        }

        @Override
        public final String getAdUnitId() {
            return unitId;
        }

        @Override
        public final String getAdSource() {
            return secondaryUnitId;
        }
        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof AdConfigImpl)) {
                return super.equals(obj);
            }

            if (type != ((AdConfigImpl)obj).type)
                return false;
            if (unitId == null)
                return ((AdConfigImpl) obj).unitId == null;
            if (!unitId.equals((((AdConfigImpl) obj).unitId)))
                return false;
            if (secondaryUnitId == null)
                return ((AdConfigImpl) obj).secondaryUnitId == null;
            return secondaryUnitId.equals((((AdConfigImpl) obj).secondaryUnitId));
        }
        @Override
        public final int hashCode() {
            // The hash is computed lazily on the first call; the fields it reads are final, so the
            // cached value stays valid for the object's life.
            if (hashCache == 0) {
                int hash = hashCache;
                hash = hash * 31 + type;
                if (unitId != null) {
                    hash = hash * 31 + unitId.hashCode();
                }
                hash = hash * 31 + type;
                if (secondaryUnitId != null) {
                    hash = hash * 31 + secondaryUnitId.hashCode();
                }
                hashCache = hash;
            }
            return hashCache;
        }
    }

    public static void init() {
    }

    public static AdLogic getAdLogic() {
        return getAdLogic(true);
    }

    public static AdLogic getAdLogic(boolean create) {
        int providerType = FeatureFlags.getAdProviderType();

        return createAdLogic();
    }

    public static boolean isAdMediationEnabled() {
        return TagManagerProxy.getBooleanOrDefault("enableAdMediation2", false);
    }

    //
    // Private
    //

    private static AdLogic createAdLogic() {

        AdLogic result;
        try {
            // Loads the implementation by name through its no-argument constructor; a missing
            // class is logged, any other failure prints a stack trace, and both give null.
            result = (AdLogic) Class.forName("com.fenlerel.android.ads.AdLogicImpl").newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(adLogTag, String.valueOf(e));
            result = null;
        }
        catch (Throwable e){
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Set once by the static initializer below; it gates the debug logging in the config getters.
     */
    public static boolean isLoggingEnabled;

    public static String adLogTag;

    static {
        // Logging is on only when DebugLog reports logcat enabled; otherwise DebugFlags is
        // initialized and logging stays off.
        if (DebugLog.isLogcatEnabled()) {
            isLoggingEnabled = true;
        } else {
            DebugFlags flags = DebugFlags.PRINT_AD_LOGS;
            DebugFlags.init();
            isLoggingEnabled = false;
        }
        adLogTag = "Ads";
    }

    /**
     * Codes 0 to 3 map to their names, and any other value, negatives included, yields UNKNOWN;
     * for example 3 gives NO_FILL.
     */
    public static String errorCodeToString(int errorCode) {
        String result;

        switch(errorCode) {
            case 0: {
                result = "INTERNAL_ERROR";
                break;
            }
            case 1: {
                result = "INVALID_REQUEST";
                break;
            }
            case 2: {
                result = "NETWORK_ERROR";
                break;
            }
            case 3: {
                result = "NO_FILL";
                break;
            }
            default: {
                result = "UNKNOWN";
                break;
            }
        }

        return result;
    }

    public static boolean isConfigAvailable(AdLogic.AdResult config) {
        if (config == null)
            return false;
        return config.isSuccessful();
    }

    public static void showAdDialog(Activity activity, String promoFile) {
        DialogUtils.showAdDialog(com.fenlerel.settings.flags.FeatureFlags.getAppFlavor(), activity, promoFile);
    }

    public static AdLogic.AdResult getAdConfig() {
        return getAdConfig(false);
    }

    public static AdLogic.AdResult getNativeAdConfig() {

        // The provider type is forced to 0 when ads are disabled, which makes the returned config
        // unsuccessful.
        int providerType = isAdsEnabled() ? FeatureFlags.getAdProviderType()
                : 0;
        String unitId = null;

        // Only provider type 1 looks up a unit id; any other type returns a config with a null id.
        if (providerType == 1) {
            if (isAdsEnabled()) {
                unitId = TagManagerProxy.getString("admobFBNativeAdvancedId");
                if (isLoggingEnabled) {
                    new StringBuilder()
                            .append("getAdmobFBNativeId available ").append(unitId != null);
                }
            }
        }
        return new AdConfigImpl(providerType, unitId, null);

    }



    public static AdLogic.AdResult getForcedAdConfig() {
        return getAdConfig(true);
    }

    public static AdLogic.AdResult getFullScreenAdConfig() {
        int providerType = isAdsEnabled() ?
                FeatureFlags.getAdProviderType() : 0;
        String unitId = null;

        if (providerType == 1) {
            if (isAdsEnabled()) {
                // The full-screen unit id comes from feature flags rather than from the tag
                // manager.
                unitId = FeatureFlags.getAdmobIdFullScreen();
                if (isLoggingEnabled) {
                    DebugLog.log(Log.DEBUG, adLogTag, new StringBuilder()
                            .append("admobIdFullScreen available ").append(unitId != null)
                            .toString());
                    DebugLog.log(Log.DEBUG, adLogTag, "admobIdFullScreen: " + unitId);
                }
            }
        }
        return new AdConfigImpl(providerType, unitId, null);
    }

    public static boolean hasAdId() {
        // True only when ads are enabled and the ad id is non-empty; TextUtils.isEmpty treats null
        // and empty strings alike.
        String admobId = isAdsEnabled() ? FeatureFlags.getAdId() : null;
        return !TextUtils.isEmpty(admobId);
    }

    public static boolean isAdsEnabled() {

        int type = FeatureFlags.getAdProviderType();

        // getOrCreate is called before the lookup so that a manager exists for it; if the lookup
        // still yields null, ads are disabled.
        LicenseManager.getOrCreate();
        final LicenseManager lm = LicenseManager.getInstanceOrNull();
        // Ads are allowed only for an unlicensed user whose license state is not 2, or who has the
        // subscription flag set; state 2 without the flag disables them.
        return (lm != null && (lm.getLicenseState() != 2
                || lm.isSubscriptionFlagSet()) && !lm.isLicensed());
    }

    /**
     * forceFacebook chooses between the regular AdMob id and the FB id; both paths require
     * provider type 1 and ads enabled.
     */
    public static AdLogic.AdResult getAdConfig(boolean forceFacebook) {
        int providerType = isAdsEnabled() ?
                FeatureFlags.getAdProviderType() : 0;
        String unitId = null;
        String admobId = null;

        if (providerType == 1) {
            if (!forceFacebook) {
                if (isAdsEnabled()) {
                    unitId = FeatureFlags.getAdmobId();
                    if (isLoggingEnabled) {
                        DebugLog.log(Log.DEBUG, adLogTag, new StringBuilder()
                                .append("admobId available ").append(unitId != null).toString());
                        DebugLog.log(Log.DEBUG, adLogTag, "admobId: " + unitId);
                    }
                }
            } else if (isAdsEnabled()) {
                String strForOn = "BANNER";
                final String personalAdType;
                unitId = FeatureFlags.getAdmobFBId();
                if (isLoggingEnabled) {
                    DebugLog.log(Log.DEBUG, adLogTag, new StringBuilder()
                            .append("admobFBId available ").append(unitId != null).toString());
                    DebugLog.log(Log.DEBUG, adLogTag, "admobFBId: " + unitId);
                }

                // Only beta users may override the ad type from the tag manager; everyone else
                // gets BANNER.
                if (FeatureFlags.isBetaUser()) {
                    personalAdType = TagManagerProxy.getStringOrDefault("admobFBType", strForOn);
                } else {
                    personalAdType = strForOn;
                }
                // A non-empty type without the BANNER substring clears the unit id, making the
                // config unsuccessful, while an empty type keeps it; "NATIVE" disables the id,
                // "BANNER_SMALL" keeps it.
                if (!TextUtils.isEmpty(personalAdType) && !personalAdType.contains(strForOn)) {
                    unitId = null;
                    if (isLoggingEnabled) {
                        DebugLog.log(Log.DEBUG, adLogTag,
                                "admobFBType: " + personalAdType + " => DISABLE admobFBId");
                    }
                }
            }
        }
        return new AdConfigImpl(providerType, unitId, admobId);
    }

    /**
     * Returns whether an interstitial should be shown now, and updates the persisted open counter.
     */
    public static boolean recordInterstitialOpen() {
        final String ADS_PREFS = "INTERSTITIAL_AD_PREFS";
        SharedPreferences sp = BaseApplication.get().
                getSharedPreferences(ADS_PREFS, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

        //increment number of times opened
        String timesKey = "INTERSTITIAL_AD_TIMES_OPENED";
        // The -1 default makes the first call ever reach 0 and return true, so the very first open
        // shows an ad.
        int timesOpened = sp.getInt(timesKey, -1);
        timesOpened++;

        int frequency = FeatureFlags.getInterstitialFrequency();

        // With frequency 3 after a reset, the next calls count 1 and 2, return false and store
        // those counts; the third reaches 3, returns true and stores 0. A frequency of 1 or less
        // makes every call true.
        boolean ret = timesOpened == 0 || timesOpened >= frequency;

        // A failure while saving is swallowed, so the result is still returned even though the
        // counter may not be stored.
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(timesKey, ret ? 0 : timesOpened);
            VersionCompatibilityUtils.getInstance().apply(editor);
        } catch (Exception e) {
            //ignore
        }
        return ret;
    }
}
