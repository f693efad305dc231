/*
 * Base overlay configuration in which every OverlayConfig setting has a fixed default; each
 * variant class subclasses it and overrides only the values that differ. Most flags return true. A
 * few read AppConstants fields, so those can differ per build, while the rest are constants.
 */
package com.fenlerel.files;

public class DefaultConfig implements OverlayConfig
{

    @Override
    public String getDefaultUrl()
    {
        return "fileman_generic";
    }

    @Override
    public String getUpdatesUrl()
    {
        // Returned with its {UTM_SOURCE} and {UTM_CAMPAIGN} placeholders unfilled; this class does
        // no substitution.
        return "market://details?id=com.fenlerel.fileman&referrer=utm_source%3D{UTM_SOURCE}%26utm_campaign%3D{UTM_CAMPAIGN}";
    }

    @Override
    public boolean isErrorReportEnabled()
    {
        return true;
    }

    @Override
    public boolean isFullScreenAdEnabled()
    {
        // Taken from AppConstants.defaultSearchEnabled at each call, not from a constant here.
        return AppConstants.defaultSearchEnabled;
    }

    @Override
    public boolean isAdsEnabled()
    {
        // The default ads flag comes from AppConstants.defaultFlag; variants that want ads
        // override it and return true outright.
        return AppConstants.defaultFlag;
    }

    @Override
    public boolean isBannerEnabled()
    {
        return false;
    }

    @Override
    public boolean isTrackingEnabled()
    {
        return true;
    }

    @Override
    public String getProductId()
    {
        return "market://details?id=com.fenlerel.mobiscanner&referrer=utm_source%%3DofficeSuite%%26utm_campaign%%3Dgopremium";
    }

    @Override
    public boolean isSyncEnabled()
    {
        return true;
    }

    @Override
    public boolean isLicensed()
    {
        return true;
    }

    @Override
    public boolean isLoginEnabled()
    {
        return true;
    }

    @Override
    public String getPhotoSuiteUrl()
    {
        return "market://details?id=com.fenlerel.msgsreg&referrer=utm_source%%3DofficeSuite%%26utm_campaign%%3Dgopremium";
    }

    @Override
    public String getUbReaderUrl()
    {
        return "market://details?id=com.fenlerel.ubreader_west";
    }

    @Override
    public String getOfficeUrl()
    {
        return "market://details?id=com.fenlerel.office&referrer=utm_source%%3DfileCommander";
    }

    @Override
    public boolean isPromoActive()
    {
        return true;
    }

    @Override
    public String getOverlayName()
    {
        return "DefaultOverlay";
    }

    @Override
    public String getAquaMailUrl()
    {
        return "market://details?id=org.kman.AquaMail&referrer=utm_source%%3DFileCommander%%26utm_medium%%3DessentialApps";
    }

    @Override
    public int getOpenDocsMode()
    {
        // Variants may override this mode; FreePartnerConfig returns 0 instead of 1.
        return 1;
    }

    @Override
    public boolean isSyncAllowed()
    {
        return true;
    }

    @Override
    public boolean isAdFree()
    {
        return true;
    }

    @Override
    public boolean isBetaAllowed()
    {
        return true;
    }

    @Override
    public boolean isOfferOtherProducts()
    {
        return true;
    }

    @Override
    public String getBetaTestingUrl()
    {
        // Read from AppConstants.communityUrl on each call rather than fixed here.
        return AppConstants.communityUrl;
    }

    @Override
    public boolean isPremium()
    {
        // Only variants that override this report premium; among the shown configs these are the
        // two premium ones.
        return false;
    }

    @Override
    public boolean isLoginRequired()
    {
        return true;
    }

    @Override
    public boolean isTrialAllowed()
    {
        return true;
    }
}
