/*
 * Overlay configuration that changes only the default URL key, plus a static check for whether
 * this variant can run on the device.
 */
package com.fenlerel.files;

import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.util.DialogUtils;

public final class CafeBazaarConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_cafebazaar";
    }

    private static boolean bazaarInstalled = false;
    /**
     * Returns true at once when MonetizationUtils reports the running app as this variant;
     * otherwise asks DialogUtils whether the store package is installed and stores that answer in
     * the static field before returning it.
     */
    public static boolean isCafeBazaarAvailable()
    {
        boolean available;
        if (MonetizationUtils.isOurApp("fileman_cafebazaar"))
            available = true;
        else
        {
            available = DialogUtils.isAppInstalled("com.farsitel.bazaar");
            bazaarInstalled = available;
        }
        return available;
    }
}
