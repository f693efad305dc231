/*
 * OEM overlay configuration with its own URL key and overlay name, and null for the photo and
 * reader app links; all other settings come from DefaultConfig.
 */
package com.fenlerel.files;

public final class OemConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_kyocera";
    }

    @Override
    public final String getOverlayName()
    {
        return "KyoceraOverlay";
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

}
