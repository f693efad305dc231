/*
 * Answers FeatureFlags' questions for this app as a FeatureProvider with no state of its own. The
 * methods the app uses read the overlay configuration, the LicenseManager singleton, the EULA
 * state, the installed ApplicationInfo or a build flag at the moment of each call. A licence
 * change or an EULA acceptance therefore shows up on the next call without any reset. Every other
 * method throws UnsupportedOperationException naming the FeatureFlags method, so a new caller of
 * one of them fails at once instead of receiving a default value.
 */
package com.fenlerel.settings.flags;

import android.content.pm.ApplicationInfo;

import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.overlay.api.OverlayConfig;

/**
 * The FeatureProvider that FCApp gives FeatureFlags: the flags the app reads answer from the
 * overlay settings, the licence and the build; the others have no caller in this app and say so
 * when called.
 */
public class AppFeatureProvider implements FeatureProvider {
    /**
     * The throwing methods share one message pattern: the FeatureFlags method name followed by the
     * same phrase. A stack trace from any of them therefore names the method that needs a body
     * here.
     */
    @Override
    public String getUserAgent() {
        throw new UnsupportedOperationException("FeatureFlags.getUserAgent has no caller in this app");
    }

    @Override
    public String getThemeName() {
        throw new UnsupportedOperationException("FeatureFlags.getThemeName has no caller in this app");
    }

    @Override
    public boolean isFirstRun() {
        throw new UnsupportedOperationException("FeatureFlags.isFirstRun has no caller in this app");
    }

    @Override
    public boolean isFullscreenAllowed() {
        throw new UnsupportedOperationException("FeatureFlags.isFullscreenAllowed has no caller in this app");
    }

    /**
     * Read fresh from OverlayConfig on every call. Nothing here maps or checks the value, so
     * whatever id the overlay returns goes to the caller as is.
     */
    @Override
    public int getVersionCode() {
        // The store whose in-app billing the build uses (0 Google, 1 Samsung, 3 Amazon, ...).
        return OverlayConfig.getIapProvider();
    }

    @Override
    public String getRegion() {
        throw new UnsupportedOperationException("FeatureFlags.getRegion has no caller in this app");
    }

    @Override
    public String getWebhookUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getWebhookUrl has no caller in this app");
    }

    /**
     * Asks the LicenseManager singleton each time rather than caching, so the answer follows the
     * current plan after a purchase or expiry.
     */
    @Override
    public boolean isPremium() {
        return LicenseManager.getInstance().isPremium();
    }

    @Override
    public String getStoreName() {
        throw new UnsupportedOperationException("FeatureFlags.getStoreName has no caller in this app");
    }

    @Override
    public String getPrivacyUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getPrivacyUrl has no caller in this app");
    }

    /**
     * Test and debug are separate here: isDebugBuild answers from the package flag, while
     * isTestMode has no answer and throws.
     */
    @Override
    public boolean isTestMode() {
        throw new UnsupportedOperationException("FeatureFlags.isTestMode has no caller in this app");
    }

    @Override
    public String getOfferCode() {
        throw new UnsupportedOperationException("FeatureFlags.getOfferCode has no caller in this app");
    }

    /**
     * The Integer results throw like the others rather than return null, so a caller cannot take
     * them for an unset value.
     */
    @Override
    public Integer getMaxSessions() {
        throw new UnsupportedOperationException("FeatureFlags.getMaxSessions has no caller in this app");
    }

    @Override
    public Integer getMaxDevices() {
        throw new UnsupportedOperationException("FeatureFlags.getMaxDevices has no caller in this app");
    }

    @Override
    public String getAnalyticsKey() {
        throw new UnsupportedOperationException("FeatureFlags.getAnalyticsKey has no caller in this app");
    }

    @Override
    public String getFeedbackUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getFeedbackUrl has no caller in this app");
    }

    @Override
    public String getHelpUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getHelpUrl has no caller in this app");
    }

    /**
     * The three arguments are never read; the throw comes first, so null arguments make no
     * difference.
     */
    @Override
    public boolean matchesEndpoint(String first, String second, String third) {
        throw new UnsupportedOperationException("FeatureFlags.matchesEndpoint has no caller in this app");
    }

    @Override
    public boolean isBetaUser() {
        throw new UnsupportedOperationException("FeatureFlags.isBetaUser has no caller in this app");
    }

    @Override
    public boolean isDarkTheme() {
        throw new UnsupportedOperationException("FeatureFlags.isDarkTheme has no caller in this app");
    }

    /**
     * FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags, set from the installed package's
     * manifest, and the mask keeps only that bit. Example: flags with that bit and others set give
     * a nonzero result and true. The same flags without that bit give zero and false, whatever the
     * other bits are.
     */
    @Override
    public boolean isDebugBuild() {
        return (BaseApplication.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isUpgradeRequired() {
        throw new UnsupportedOperationException("FeatureFlags.isUpgradeRequired has no caller in this app");
    }

    /**
     * The provider itself is returned as the lock object. Every lock taken on this result shares
     * one monitor only while a single provider instance is in use; a second instance would give a
     * second lock.
     */
    @Override
    public Object getExtraConfig() {
        // The object the old login code locks on.
        return this;
    }

    @Override
    public String getDebugKey() {
        throw new UnsupportedOperationException("FeatureFlags.getDebugKey has no caller in this app");
    }

    @Override
    public boolean isNetworkAvailable() {
        throw new UnsupportedOperationException("FeatureFlags.isNetworkAvailable has no caller in this app");
    }

    @Override
    public String getAdUnitId() {
        throw new UnsupportedOperationException("FeatureFlags.getAdUnitId has no caller in this app");
    }

    @Override
    public int getCacheSize() {
        throw new UnsupportedOperationException("FeatureFlags.getCacheSize has no caller in this app");
    }

    @Override
    public String getLanguage() {
        throw new UnsupportedOperationException("FeatureFlags.getLanguage has no caller in this app");
    }

    @Override
    public boolean isOfflineMode() {
        throw new UnsupportedOperationException("FeatureFlags.isOfflineMode has no caller in this app");
    }

    @Override
    public String getApiKey() {
        throw new UnsupportedOperationException("FeatureFlags.getApiKey has no caller in this app");
    }

    @Override
    public boolean isWifiOnly() {
        throw new UnsupportedOperationException("FeatureFlags.isWifiOnly has no caller in this app");
    }

    @Override
    public int getTimeoutSeconds() {
        throw new UnsupportedOperationException("FeatureFlags.getTimeoutSeconds has no caller in this app");
    }

    @Override
    public boolean isCloudBackupEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isCloudBackupEnabled has no caller in this app");
    }

    @Override
    public int getMaxConnections() {
        throw new UnsupportedOperationException("FeatureFlags.getMaxConnections has no caller in this app");
    }

    @Override
    public int getMaxRetries() {
        throw new UnsupportedOperationException("FeatureFlags.getMaxRetries has no caller in this app");
    }

    @Override
    public boolean isTabletLayout() {
        throw new UnsupportedOperationException("FeatureFlags.isTabletLayout has no caller in this app");
    }

    @Override
    public String getSecret() {
        throw new UnsupportedOperationException("FeatureFlags.getSecret has no caller in this app");
    }

    @Override
    public String getAnalyticsId() {
        throw new UnsupportedOperationException("FeatureFlags.getAnalyticsId has no caller in this app");
    }

    @Override
    public Integer getSampleRate() {
        throw new UnsupportedOperationException("FeatureFlags.getSampleRate has no caller in this app");
    }

    @Override
    public boolean isAdsEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isAdsEnabled has no caller in this app");
    }

    /**
     * Passes the overlay's channel through unchanged, whereas getChannel further down throws.
     */
    @Override
    public String getEndpoint() {
        return OverlayConfig.getChannel();
    }

    @Override
    public String getDeviceId() {
        throw new UnsupportedOperationException("FeatureFlags.getDeviceId has no caller in this app");
    }

    @Override
    public String getBaseUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getBaseUrl has no caller in this app");
    }

    @Override
    public String getSessionToken() {
        throw new UnsupportedOperationException("FeatureFlags.getSessionToken has no caller in this app");
    }

    /**
     * This is the provider's own isEnabled, and it throws; it has no link to
     * PremiumFeatures.isEnabled.
     */
    @Override
    public boolean isEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isEnabled has no caller in this app");
    }

    @Override
    public boolean isReadOnly() {
        throw new UnsupportedOperationException("FeatureFlags.isReadOnly has no caller in this app");
    }

    @Override
    public float getScaleFactor() {
        throw new UnsupportedOperationException("FeatureFlags.getScaleFactor has no caller in this app");
    }

    @Override
    public boolean isLoggingEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isLoggingEnabled has no caller in this app");
    }

    /**
     * onAppStart and onAppStop are void but throw as well, so wiring either into a lifecycle
     * callback would end that callback with an exception.
     */
    @Override
    public void onAppStart() {
        throw new UnsupportedOperationException("FeatureFlags.onAppStart has no caller in this app");
    }

    /**
     * The flag argument is ignored and the EULA state alone decides the answer. Both true and
     * false give false until the EULA is accepted, and true afterwards.
     */
    @Override
    public boolean applyFlag(boolean flag) {
        // The old analytics and tag-manager paths ask whether they may run: only after the EULA.
        return EulaUtils.isAccepted();
    }

    @Override
    public void onAppStop() {
        throw new UnsupportedOperationException("FeatureFlags.onAppStop has no caller in this app");
    }

    /**
     * Unlike applyFlag, applyOverride has no answer and throws for either value.
     */
    @Override
    public boolean applyOverride(boolean override) {
        throw new UnsupportedOperationException("FeatureFlags.applyOverride has no caller in this app");
    }

    @Override
    public boolean isSyncEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isSyncEnabled has no caller in this app");
    }

    @Override
    public String getRegistrationId() {
        throw new UnsupportedOperationException("FeatureFlags.getRegistrationId has no caller in this app");
    }

    @Override
    public boolean isPrefetchEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isPrefetchEnabled has no caller in this app");
    }

    @Override
    public String getCrashKey() {
        throw new UnsupportedOperationException("FeatureFlags.getCrashKey has no caller in this app");
    }

    @Override
    public String getTermsUrl() {
        throw new UnsupportedOperationException("FeatureFlags.getTermsUrl has no caller in this app");
    }

    @Override
    public String getDebugTag() {
        throw new UnsupportedOperationException("FeatureFlags.getDebugTag has no caller in this app");
    }

    /**
     * Reads the overlay's promo permission on each call. No licence check is made here, so a
     * premium user can still get true.
     */
    @Override
    public boolean isPromoActive() {
        return OverlayConfig.isPromoAllowed();
    }

    @Override
    public String getLicenseKey() {
        throw new UnsupportedOperationException("FeatureFlags.getLicenseKey has no caller in this app");
    }

    /**
     * True only when the build flag named legacy is on, as BaseApplication.isBuildFlagEnabled
     * reports it.
     */
    @Override
    public boolean isLegacyMode() {
        return BaseApplication.isBuildFlagEnabled("legacy");
    }

    @Override
    public boolean isRewardedMode() {
        throw new UnsupportedOperationException("FeatureFlags.isRewardedMode has no caller in this app");
    }

    @Override
    public boolean isNotificationsEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isNotificationsEnabled has no caller in this app");
    }

    @Override
    public boolean isCrashReportingEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isCrashReportingEnabled has no caller in this app");
    }

    @Override
    public boolean isRatingPromptEnabled() {
        throw new UnsupportedOperationException("FeatureFlags.isRatingPromptEnabled has no caller in this app");
    }

    @Override
    public boolean isAdFree() {
        throw new UnsupportedOperationException("FeatureFlags.isAdFree has no caller in this app");
    }

    @Override
    public String getCountryCode() {
        throw new UnsupportedOperationException("FeatureFlags.getCountryCode has no caller in this app");
    }

    @Override
    public String getInstallSource() {
        throw new UnsupportedOperationException("FeatureFlags.getInstallSource has no caller in this app");
    }

    @Override
    public String getBuildId() {
        throw new UnsupportedOperationException("FeatureFlags.getBuildId has no caller in this app");
    }

    @Override
    public String getPartnerId() {
        throw new UnsupportedOperationException("FeatureFlags.getPartnerId has no caller in this app");
    }

    @Override
    public String getCampaignId() {
        throw new UnsupportedOperationException("FeatureFlags.getCampaignId has no caller in this app");
    }

    /**
     * The channel value is served by getEndpoint; this name is one of the unanswered ones.
     */
    @Override
    public String getChannel() {
        throw new UnsupportedOperationException("FeatureFlags.getChannel has no caller in this app");
    }

    /**
     * Any abstract method added to FeatureProvider also needs a body in this class before it will
     * compile, either a real answer or the same throw.
     */
    @Override
    public String getSupportEmail() {
        throw new UnsupportedOperationException("FeatureFlags.getSupportEmail has no caller in this app");
    }
}
