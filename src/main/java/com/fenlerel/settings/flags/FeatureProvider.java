/*
 * Declares the settings source behind FeatureFlags: each method here has a same-named static in
 * FeatureFlags that calls it. The implementation is installed through FeatureFlags.setProvider,
 * and that class keeps only the most recently set one.
 */
package com.fenlerel.settings.flags;

public interface FeatureProvider {
   String getUserAgent();

   String getThemeName();

   boolean isFirstRun();

   boolean isFullscreenAllowed();

   int getVersionCode();

   String getRegion();

   String getWebhookUrl();

   /**
    * FeatureFlags.isPremium consults this only while the "SupportOfficeSuiteNow" build flag is
    * off.
    */
   boolean isPremium();

   String getStoreName();

   String getPrivacyUrl();

   boolean isTestMode();

   String getOfferCode();

   /**
    * Methods returning Integer reach callers boxed, so an implementation may return null, and
    * callers that unbox must check.
    */
   Integer getMaxSessions();

   Integer getMaxDevices();

   String getAnalyticsKey();

   String getFeedbackUrl();

   String getHelpUrl();

   /**
    * Receives FeatureFlags.matchesEndpoint's three arguments in the order given.
    */
   boolean matchesEndpoint(String first, String second, String third);

   boolean isBetaUser();

   boolean isDarkTheme();

   boolean isDebugBuild();

   boolean isUpgradeRequired();

   Object getExtraConfig();

   String getDebugKey();

   boolean isNetworkAvailable();

   String getAdUnitId();

   int getCacheSize();

   String getLanguage();

   boolean isOfflineMode();

   String getApiKey();

   boolean isWifiOnly();

   int getTimeoutSeconds();

   boolean isCloudBackupEnabled();

   int getMaxConnections();

   int getMaxRetries();

   boolean isTabletLayout();

   String getSecret();

   String getAnalyticsId();

   Integer getSampleRate();

   boolean isAdsEnabled();

   String getEndpoint();

   String getDeviceId();

   String getBaseUrl();

   String getSessionToken();

   boolean isEnabled();

   boolean isReadOnly();

   float getScaleFactor();

   boolean isLoggingEnabled();

   /**
    * Invoked from FeatureFlags.onAppStart, as onAppStop is from FeatureFlags.onAppStop.
    */
   void onAppStart();

   boolean applyFlag(boolean flag);

   void onAppStop();

   boolean applyOverride(boolean override);

   boolean isSyncEnabled();

   String getRegistrationId();

   boolean isPrefetchEnabled();

   String getCrashKey();

   String getTermsUrl();

   String getDebugTag();

   boolean isPromoActive();

   String getLicenseKey();

   boolean isLegacyMode();

   boolean isRewardedMode();

   boolean isNotificationsEnabled();

   boolean isCrashReportingEnabled();

   boolean isRatingPromptEnabled();

   boolean isAdFree();

   String getCountryCode();

   String getInstallSource();

   String getBuildId();

   String getPartnerId();

   String getCampaignId();

   String getChannel();

   String getSupportEmail();
}
