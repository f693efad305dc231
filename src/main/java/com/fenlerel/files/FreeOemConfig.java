/*
 * Free OEM overlay configuration with its own URL key and overlay name, ads turned on and
 * promotions off; everything else is inherited from DefaultConfig.
 */
package com.fenlerel.files;

public final class FreeOemConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "ms_filecat_free";
    }

    @Override
    public final String getOverlayName()
    {
        return "CatOverlay";
    }

    @Override
    public final boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    public final boolean isPromoActive()
    {
        return false;
    }

}
