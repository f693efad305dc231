package app.overlay;

public interface OverlayContract {
    String getAnalyticsKey();

    String getAppPackage();

    String getAquaMailUrl();

    int getDefaultDays();

    String getFacebookGroupUrl();

    String getFeatureKey();

    String getMarketUrl();

    String getMobiScannerUrl();

    String getMsgsRegUrl();

    String getOverlayName();

    String getPremiumFeatures();

    String getUbReaderUrl();

    boolean hasAdsOption();

    boolean hasMarketLink();

    boolean allowsExternalLink();

    boolean allowsSideLoad();

    boolean canShowBanner();

    boolean canShowNotification();

    boolean isAvailable();

    boolean isChannelDisabled();

    boolean isDismissible();

    boolean isEnabled();

    boolean isEnabledForDevice();

    boolean isForcedPremium();

    boolean isFreeEdition();

    boolean isKyoceraFeatured();

    boolean isNotQuickAccess();

    boolean isSonyDevice();

    boolean isTrialVersion();

    boolean isVisible();

    void onStart();

    void onStop();

    void refreshFeatures();

    boolean showsFeatureTour();

    int getTrialPeriod();

    boolean supportsFeedback();

    boolean supportsPromo();

    boolean supportsPurchase();

    boolean supportsShare();

    boolean supportsSubscription();

    boolean supportsUpdates();

    /** The build's app name (its feature key, e.g. "fileman_kyocera"). */
    String getAppName();

    /** The channel pushed to tags and compared by callers: the app name. */
    String getChannel();

    /** JSON of test activation features; an empty object grants none. */
    String getTestActivationFeatures();

    boolean isEncryptionEnabled();

    boolean isChatsEnabled();

    boolean isChatFeatureOn();

    boolean isHelpEnabled();

    boolean isUpgradeAvailable();

    boolean isLoginEnabled();

    boolean isSyncEnabled();

    boolean isRemoveAdsEnabled();

    boolean knowsNoCC();

    boolean shouldTrackActivation();

    String getSupportEmail();

    int getPurchaseCount();

    String getOfficeAppUrl();

    String getUbreaderAppUrl();

    String getBetaTestingGroupUrl();

    /** 1 when documents open in OfficeSuite by default. */
    int getUseOfficeDefault();

    int getIapRequestCode();

    void refreshSettings();

    /** The store page that update prompts open; {UTM_SOURCE} and {UTM_CAMPAIGN} are filled in by the caller. */
    String getUpdatesUrl();

    /** Whether this channel may offer to install the company's other apps. */
    boolean isInstallOfferEnabled();

    /** Whether this channel shows push notifications (and their setting). */
    boolean isPushNotificationsSupported();

    /** Whether Google Drive accounts can be added on this channel. */
    boolean isGoogleDriveEnabled();

    /** Whether this build offers the file converter (the old DefaultConfig's isLicensed). */
    boolean isLicensed();
}
