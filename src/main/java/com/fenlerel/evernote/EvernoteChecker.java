/*
 * Decides whether the Evernote option is offered by combining feature flags with a cached check
 * for either of two Evernote package names on the device.
 */
package com.fenlerel.evernote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenlerel.settings.flags.FeatureFlags;

public final class EvernoteChecker {

    private static String evernotePackage = null;

    /**
     * True if the feature is on and either the promo is active or Evernote is installed.
     *
     * @param context the current context
     */
    public static boolean isEvernoteAvailable(Context context) {
        // Short-circuit evaluation runs the package lookup only when rewarded mode is on and the
        // promo is inactive.
        return FeatureFlags.isRewardedMode() && (FeatureFlags.isPromoActive() || detectEvernote(context));
    }

    /**
     * Null until the first lookup, then fixed for the process, so later installs or removals go
     * unseen.
     */
    private static Boolean installedCache = null;

    private static boolean detectEvernote(Context context) {
        if (installedCache != null)
            return installedCache;

        ApplicationInfo info = null;
        // Any lookup failure leaves info null, which counts as not installed.
        try {
            evernotePackage = "com.evernote";
            info = context.getPackageManager().getApplicationInfo(evernotePackage, PackageManager.GET_META_DATA);
        } catch (Throwable t) {
            // not installed
        }
        installedCache = info != null;

        // The second name is tried only if the first is absent.
        if (!installedCache) {
            try {
                evernotePackage = "com.evernote.world";
                info = context.getPackageManager().getApplicationInfo(evernotePackage, PackageManager.GET_META_DATA);
            } catch (Throwable e) {
                // not installed
            }
            installedCache = info != null;
        }

        return installedCache;
    }

}
