/*
 * Featured-device overlay configuration with its own URL key and overlay name, and an updates link
 * without referrer parameters. It turns sync, licensing and promotions off, and returns null for
 * the photo, reader and office app links.
 */
package com.fenlerel.files;

public final class FeaturedDeviceConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_kyocera_featured";
    }

    @Override
    public final String getOverlayName()
    {
        return "KyoceraFCFeaturedDeviceOverlay";
    }

    @Override
    public final String getUpdatesUrl()
    {
        return "market://details?id=com.fenlerel.fileman";
    }

    @Override
    public boolean isSyncEnabled()
    {
        return false;
    }

    @Override
    public boolean isLicensed()
    {
        return false;
    }

    @Override
    public String getPhotoSuiteUrl()
    {
        // Returns null where DefaultConfig gives a store link, so for this variant these three
        // getters can yield null.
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
    public boolean isPromoActive()
    {
        return false;
    }

}
