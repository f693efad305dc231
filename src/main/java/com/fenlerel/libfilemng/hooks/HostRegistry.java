package com.fenlerel.libfilemng.hooks;

import android.content.pm.PackageManager;

import app.backup.FileManagerUtils;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;

/**
 * What the file library asks of the app that hosts it: its name, version and Google client id, and
 * whether the user runs a trial (LicenseManager's answer).
 */
public final class HostRegistry {
    private HostRegistry() {
    }

    public static boolean isTrialVersion() {
        return LicenseManager.getInstance().isTrial2();
    }

    public static String getAppName() {
        return OverlayConfig.getAppName();
    }

    public static String getAppVersion() {
        try {
            return BaseApplication.get().getPackageManager()
                    .getPackageInfo(BaseApplication.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The Google client id of the app.
     */
    public static String getProductId() {
        return FileManagerUtils.getGoogleClientId();
    }
}
