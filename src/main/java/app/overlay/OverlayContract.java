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
}
