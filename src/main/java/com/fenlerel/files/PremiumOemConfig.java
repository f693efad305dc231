/*
 * Premium OEM overlay configuration that marks the build premium under its own overlay and enables
 * ads. It switches off login, sync, trials, full-screen ads, beta access and offers of other
 * products. Every cross-promotion link and the beta URL return null, so no setting here points to
 * another app.
 */
package com.fenlerel.files;

public final class PremiumOemConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_hitevision_premium";
    }

    @Override
    public boolean isPremium()
    {
        return true;
    }

    @Override
    public String getOverlayName()
    {
        return "HiteVisionOverlay";
    }

    @Override
    public boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    public boolean isLoginEnabled()
    {
        return false;
    }

    @Override
    public boolean isLoginRequired()
    {
        return false;
    }

    @Override
    public boolean isSyncEnabled()
    {
        return false;
    }

    @Override
    public String getPhotoSuiteUrl()
    {
        return null;
    }

    @Override
    public String getUbReaderUrl()
    {
        return null;
    }

    @Override
    public String getOfficeUrl()
    {
        return null;
    }

    @Override
    public String getAquaMailUrl()
    {
        return null;
    }

    @Override
    public boolean isAdFree()
    {
        // Unlike DefaultConfig, ad-free is false here even though this variant reports premium.
        return false;
    }

    @Override
    public boolean isTrialAllowed()
    {
        return false;
    }

    @Override
    public boolean isFullScreenAdEnabled()
    {
        // Full-screen ads are off even though isAdsEnabled returns true for this variant.
        return false;
    }

    @Override
    public boolean isBetaAllowed()
    {
        return false;
    }

    @Override
    public boolean isOfferOtherProducts()
    {
        return false;
    }

    @Override
    public String getBetaTestingUrl()
    {
        return null;
    }
}
