/*
 * Free partner overlay configuration with its own URL key and overlay name, ads on and sync
 * disallowed. Its open-docs mode is 0 instead of DefaultConfig's 1, and the other settings are
 * inherited.
 */
package com.fenlerel.files;

public final class FreePartnerConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_prestigio_free";
    }

    @Override
    public boolean isSyncAllowed()
    {
        return false;
    }

    @Override
    public final boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    public String getOverlayName()
    {
        return "PrestigioOverlay";
    }

    @Override
    public int getOpenDocsMode()
    {
        return 0;
    }
}
