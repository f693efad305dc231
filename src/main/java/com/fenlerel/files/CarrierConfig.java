/*
 * Carrier overlay configuration with its own default URL key and overlay name and with ads turned
 * on; other settings come from DefaultConfig.
 */
package com.fenlerel.files;

public final class CarrierConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_generic_dtelekom";
    }

    @Override
    public final String getOverlayName()
    {
        return "DTelekomOverlay";
    }

    @Override
    public final boolean isAdsEnabled()
    {
        return true;
    }

}
