/*
 * Gives static access to build and runtime settings, and each method answers in one of three ways.
 * Most forward to a FeatureProvider installed through setProvider, many return constants fixed in
 * this class, and a few read remote configuration through TagManagerProxy. Until setProvider has
 * run, the provider field is null, so any forwarding method called before then throws
 * NullPointerException, while the constant and config-based methods work at any time. The fileman
 * flags are computed once at class load from the package name.
 */
package com.fenlerel.settings.flags;

import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.filemano.R;
import com.fenlerel.tagmanager.TagManagerProxy;

public final class FeatureFlags {
    /**
     * Written only by setProvider; the forwarding methods read it on every call.
     */
    private static FeatureProvider provider;
    /**
     * Computed once, when the class is loaded, by a substring test on the package name, so
     * BaseApplication.get() must already return the application the first time this class is
     * touched.
     */
    public static final boolean IS_FILEMAN = BaseApplication.get().getPackageName().contains("fileman");
    public static final boolean IS_NOT_FILEMAN;

    // Static initialization
    static {
        boolean isNotFileman = !IS_FILEMAN;
        // Static initializers run in textual order, so IS_FILEMAN is already set when its negation
        // is stored here.
        IS_NOT_FILEMAN = isNotFileman;
    }

    public static String getCampaignId() {
        return provider.getCampaignId();
    }

    public static String getChannel() {
        return provider.getChannel();
    }

    public static String getSupportEmail() {
        return provider.getSupportEmail();
    }

    public static String getUserAgent() {
        return provider.getUserAgent();
    }

    public static boolean isKindleBuild() {
        // Constant answers like this one consult neither the provider nor remote config, so they
        // are safe to call before setProvider.
        return false;
    }

    public static boolean isTrialBuild() {
        return false;
    }

    public static boolean isSafeMode() {
        return false;
    }

    public static boolean isFirstRun() {
        return provider.isFirstRun();
    }

    public static boolean isFullscreenAllowed() {
        return provider.isFullscreenAllowed();
    }

    public static boolean isNotFileman() {
        return IS_NOT_FILEMAN;
    }

    public static int getVersionCode() {
        return provider.getVersionCode();
    }

    public static int getBuildNumber() {
        // A number compiled into this class, unrelated to getVersionCode, which asks the provider.
        return 1156;
    }

    public static boolean isKioskMode() {
        return false;
    }

    public static String getRegion() {
        return provider.getRegion();
    }

    public static boolean isCrashReportingAllowed() {
        return true;
    }

    public static String getStoreName() {
        return provider.getStoreName();
    }

    public static boolean isChromeBuild() {
        return false;
    }

    public static int getProductTier() {
        return 1;
    }

    public static short getRecentLimit() {
        // Returned as short; 4 is fixed here and is separate from getMaxRecentFiles, which returns
        // 7.
        return 4;
    }

    public static short getSearchLimit() {
        return 3;
    }

    public static short getViewMode() {
        return 0;
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static String getPrivacyUrl() {
        return provider.getPrivacyUrl();
    }

    public static String getWebhookUrl() {
        return provider.getWebhookUrl();
    }

    public static String getThemeName() {
        return provider.getThemeName();
    }

    public static boolean isInternalBuild() {
        return false;
    }

    // Refresh period for the given country code, falling back to the rest-of-world value
    public static int getDeviceDataRefreshPeriod(String countryCode) {
        // Starts from the rest-of-world value, with 0 passed as the default for that config key.
        int n = TagManagerProxy.getIntOrDefault("anonymousDeviceDataRefreshRest", 0);
        // TextUtils.isEmpty treats null as empty, so a null, empty or "zz" code skips the lists
        // and keeps the rest value.
        if(!TextUtils.isEmpty(countryCode) && !"zz".equals(countryCode)) {
            String countryList = TagManagerProxy.getString("anonymousDeviceDataRefreshDaily");
            // Lists are checked daily, then weekly, then monthly, and the first hit wins. A match
            // is a substring test on the raw string, not a per-entry comparison. For example, code
            // "de" with daily list "fr" and weekly list "de,at" returns 3.
            if(!TextUtils.isEmpty(countryList) && countryList.contains(countryCode)) {
                n = 6;
            } else {
                countryList = TagManagerProxy.getString("anonymousDeviceDataRefreshWeekly");
                if(!TextUtils.isEmpty(countryList) && countryList.contains(countryCode)) {
                    n = 3;
                } else {
                    countryList = TagManagerProxy.getString("anonymousDeviceDataRefreshMonthly");
                    if(!TextUtils.isEmpty(countryList) && countryList.contains(countryCode)) {
                        // When no list contains the code, n keeps the rest-of-world value.
                        n = 2;
                    }
                }
            }
        }

        return n;
    }

    public static void setProvider(FeatureProvider featureProvider) {
        // Assigned before the build's feature list is read, so any call back into this class
        // during that read reaches the new provider rather than the previous one or null.
        provider = featureProvider;
        BaseApplication.getFeatures();
    }

    public static boolean isSyncEnabled() {
        return provider.isSyncEnabled();
    }

    public static boolean matchesEndpoint(String s, String s1, String s2) {
        // The three arguments are passed through unchanged and in the same order.
        return provider.matchesEndpoint(s, s1, s2);
    }

    public static boolean applyFlag(boolean flag) {
        return provider.applyFlag(flag);
    }

    public static String getFixedChannelName() {
        // Always null, so callers must handle a null name.
        return null;
    }

    public static boolean isTabletLayout() {
        return provider.isTabletLayout();
    }

    public static boolean isPrefetchDisabled() {
        return false;
    }

    public static boolean isFullscreenDisabled() {
        return false;
    }

    public static String getPreinstallTag() {
        return null;
    }

    public static String getSecret() {
        return provider.getSecret();
    }

    public static boolean isDeviceDataRefreshEnabled() {
        // True only when the config value exceeds 0, so a missing key, which yields the default 0,
        // reads as disabled; this key is separate from the ones getDeviceDataRefreshPeriod reads.
        return TagManagerProxy.getIntOrDefault("anonymousDeviceDataRefreshPeriod", 0) > 0;
    }

    public static int getDeviceInfoRefreshPeriod() {
        // Returns 0 when the config supplies nothing under this key, because 0 is the default
        // passed.
        return TagManagerProxy.getIntOrDefault("deviceInfoRefreshPeriod", 0);
    }

    public static String getAnalyticsId() {
        return provider.getAnalyticsId();
    }

    public static String getSessionToken() {
        return provider.getSessionToken();
    }

    public static boolean isOemBuild() {
        return false;
    }

    public static boolean isSupportEnabled() {
        return true;
    }

    public static Integer getSampleRate() {
        // The boxed Integer passes through as the provider gives it, so a caller that unboxes it
        // must first check for null.
        return provider.getSampleRate();
    }

    public static boolean isAdsEnabled() {
        return provider.isAdsEnabled();
    }

    public static boolean isStoreBuild() {
        return false;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void onStartupNoop() {
    }

    public static void onAppStart() {
        // Lifecycle calls go straight to the provider, so setProvider must have run first.
        provider.onAppStart();
    }

    public static String getEndpoint() {
        return provider.getEndpoint();
    }

    public static String getDeviceId() {
        return provider.getDeviceId();
    }

    public static boolean isTrackingDisabled() {
        // Hard-coded to true, as is isTrackingDisabledDebug.
        return true;
    }

    public static String getBaseUrl() {
        return provider.getBaseUrl();
    }

    public static boolean isEnabled() {
        return provider.isEnabled();
    }

    public static boolean isEnterpriseBuild() {
        return false;
    }

    public static boolean isRotationLocked() {
        return true;
    }

    public static boolean isReadOnly() {
        return provider.isReadOnly();
    }

    public static float getScaleFactor() {
        return provider.getScaleFactor();
    }

    public static int getEditionCode() {
        return 1;
    }

    public static boolean isTestMode() {
        return provider.isTestMode();
    }

    public static Integer getMaxSessions() {
        return provider.getMaxSessions();
    }

    public static Integer getMaxDevices() {
        return provider.getMaxDevices();
    }

    public static String getOfferCode() {
        return provider.getOfferCode();
    }

    public static boolean isEducationBuild() {
        return false;
    }

    public static String getDebugTag() {
        return provider.getDebugTag();
    }

    public static String getAnalyticsKey() {
        return provider.getAnalyticsKey();
    }

    public static String getFeedbackUrl() {
        return provider.getFeedbackUrl();
    }

    public static void onShutdownNoop() {
    }

    public static boolean isPreinstalledBuild() {
        return false;
    }

    public static String getAdUnitId() {
        return provider.getAdUnitId();
    }

    public static int getContainerResourceId() {
        // The container resource id is fixed at build time and not supplied by the provider.
        return R.raw.gtm_m2zpzl;
    }

    public static String getTestDeviceId() {
        return null;
    }

    public static void onAppStop() {
        provider.onAppStop();
    }

    public static int getCacheSize() {
        return provider.getCacheSize();
    }

    public static int getStoreType() {
        return 1;
    }

    public static String getLanguage() {
        return provider.getLanguage();
    }

    public static boolean isOfflineMode() {
        return provider.isOfflineMode();
    }

    public static String getApiKey() {
        return provider.getApiKey();
    }

    public static boolean isWifiOnly() {
        return provider.isWifiOnly();
    }

    public static boolean isPremium() {
        // The build flag is checked first, and when it is on the result is false without touching
        // the provider. Only when it is off does the answer come from provider.isPremium.
        return BaseApplication.isBuildFlagEnabled("SupportOfficeSuiteNow") ? false : provider.isPremium();
    }

    public static int getTimeoutSeconds() {
        return provider.getTimeoutSeconds();
    }

    public static boolean isCloudBackupEnabled() {
        return provider.isCloudBackupEnabled();
    }

    public static int getMaxConnections() {
        return provider.getMaxConnections();
    }

    public static int getMaxRetries() {
        return provider.getMaxRetries();
    }

    public static boolean isNetworkAvailable() {
        return provider.isNetworkAvailable();
    }

    public static boolean applyOverride(boolean override) {
        return provider.applyOverride(override);
    }

    public static boolean isLoggingEnabled() {
        return provider.isLoggingEnabled();
    }

    public static boolean isBetaUser() {
        return provider.isBetaUser();
    }

    public static boolean isDarkTheme() {
        return provider.isDarkTheme();
    }

    public static int getMaxRetryCount() {
        // Fixed at 3, independent of getMaxRetries, which forwards to the provider.
        return 3;
    }

    public static boolean isDebugBuild() {
        return provider.isDebugBuild();
    }

    public static boolean isUpgradeRequired() {
        return provider.isUpgradeRequired();
    }

    public static Object getExtraConfig() {
        return provider.getExtraConfig();
    }

    public static String getDebugKey() {
        return provider.getDebugKey();
    }

    public static boolean isExperimentalMode() {
        return false;
    }

    public static boolean isNotificationsEnabled() {
        return provider.isNotificationsEnabled();
    }

    public static boolean isLegacyMode() {
        return provider.isLegacyMode();
    }

    public static int getMaxRecentFiles() {
        return 7;
    }

    public static boolean isRestrictedBuild() {
        return false;
    }

    public static String getRegistrationId() {
        return provider.getRegistrationId();
    }

    public static boolean isPrefetchEnabled() {
        // Asks the provider, while isPrefetchDisabled is a fixed false; the two answers are not
        // tied to each other.
        return provider.isPrefetchEnabled();
    }

    public static boolean isDebugTracking() {
        return true;
    }

    public static String getCrashKey() {
        return provider.getCrashKey();
    }

    public static String getTermsUrl() {
        return provider.getTermsUrl();
    }

    public static boolean isPromoActive() {
        return provider.isPromoActive();
    }

    public static String getLicenseKey() {
        return provider.getLicenseKey();
    }

    public static boolean isRewardedMode() {
        return provider.isRewardedMode();
    }

    public static boolean isPromoBuild() {
        return false;
    }

    public static boolean isLegacyStorage() {
        return false;
    }

    public static boolean isTrackingDisabledDebug() {
        return true;
    }

    public static int getPromoLevel() {
        return 0;
    }

    public static boolean isCrashReportingEnabled() {
        return provider.isCrashReportingEnabled();
    }

    public static boolean isRatingPromptEnabled() {
        return provider.isRatingPromptEnabled();
    }

    public static boolean isAdFree() {
        return provider.isAdFree();
    }

    public static String getCountryCode() {
        return provider.getCountryCode();
    }

    public static String getInstallSource() {
        return provider.getInstallSource();
    }

    public static String getHelpUrl() {
        return provider.getHelpUrl();
    }

    public static String getBuildId() {
        return provider.getBuildId();
    }

    public static String getPartnerId() {
        return provider.getPartnerId();
    }
}
