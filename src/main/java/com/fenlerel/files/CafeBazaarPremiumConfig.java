/*
 * Premium overlay configuration that marks the build premium, names its own overlay, and turns ads
 * and login on, keeping every other DefaultConfig value. A static check decides whether this
 * premium variant applies on the current device.
 */
package com.fenlerel.files;

import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.util.DialogUtils;

public final class CafeBazaarPremiumConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_cafebazaar_premium";
    }

    @Override
    public boolean isPremium()
    {
        return true;
    }

    @Override
    public String getOverlayName()
    {
        return "CafeBazaarPremiumOverlay";
    }

    @Override
    public boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    public boolean isLoginEnabled()
    {
        return true;
    }

    private static boolean premiumEnabled = false;

    /**
     * True if the running app is this variant; otherwise the key package and the store package
     * must both be installed. Because of the short-circuit, the store check is skipped when the
     * key package is missing, and the combined answer is stored in the static field.
     */
    public static boolean isCafeBazaarPremium()
    {
        boolean available = MonetizationUtils.isOurApp("fileman_cafebazaar_premium");

        if (!available)
        {
            available = DialogUtils.isPackagePresent("com.fenlerel.fileman.cafebazaar_key")
                    && DialogUtils.isAppInstalled("com.farsitel.bazaar");
            premiumEnabled = available;
        }

        return available;
    }

}
