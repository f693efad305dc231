/*
 * Holds a per-API-level PlatformHelper chosen by getInstance, plus static checks of the build's
 * app name, device model, manufacturer, installed features and installer. getInstance loads the
 * highest-numbered VersionCompatibilityUtils class, by suffix, at or below the running SDK level
 * that can be created, and caches it in instance. Instance methods such as getStorageRootPath,
 * moveTaskToFront and getLayoutDirection route through that helper's overridable members:
 * getAppName returns a storage path, getConfigChangeFlags the layout direction, and setSize moves
 * a task to the front. Each subclass overrides only a few members.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.overlay.api.OverlayConfig;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.share.picker.PlatformHelper;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Objects;

public class VersionCompatibilityUtils extends DeviceUtils implements PlatformHelper
{

    /**
     * Compared by modelIn, ignoring case, against the trimmed Build.MODEL; the entries themselves
     * are used as written, inner spaces included.
     */
    public static final String[] overlayDeviceModels = {"E6810", "E6820TM", "KYOCERA-E6820", "KYOCERA- E6820", "E6830", "KYV39", "ITM", "E6833", "KYV43", "SCE", "E6910", "E6920", "KYOCERA-E6920", "KYOCERA- E6920", "E7110", "E6820"};
    public static final String[] tabletDeviceModels = new String[]{"TM800A612R", "TM800A620MXJ", "TM101A620MXJ", "TM800A620M", "TM101A620M", "TM800A740M"};

    /**
     * Set lazily by getInstance; since it is public, anything assigned here beforehand skips the
     * version lookup.
     */
    public static PlatformHelper instance;

    /**
     * 0 until the first successful check, then 1 or -1; if reading the manufacturer throws, it
     * stays 0 and the check runs again on the next call.
     */
    public static int sonyCheckState = 0;

    public static int unusedState = 0;

    public static boolean hasRemovableStorage()
    {
        // Null from the base helper, so this is false unless the manufacturer check passes and a
        // subclass such as VersionCompatibilityUtils18 supplies a path that exists on the device.
        String removableStoragePath = getInstance().getAppName();
        return isSonyDevice() && removableStoragePath != null && new File(removableStoragePath).exists();
    }

    public static boolean isSonyDevice()
    {
        if (sonyCheckState == 0)
        {
            try
            {
                sonyCheckState = Build.MANUFACTURER.startsWith("Sony") ? 1 : -1;
            }
            catch (Throwable err)
            {
                // quietly move on
            }
        }
        // Both 0 and -1 count as not matching.
        return sonyCheckState <=0 ? false : true;
    }

    public static boolean isDisabledFeature()
    {
        // Throws NullPointerException when OverlayConfig.settings is null; otherwise the answer is
        // always false.
        Objects.requireNonNull(OverlayConfig.settings);
        return false;
    }

    public static boolean isPremiumOverlay()
    {
        // The first group of app names counts only when the overlay name is not DefaultOverlay;
        // the last two names count under any overlay.
        return ((!OverlayConfig.getOverlayName().equals("DefaultOverlay") &&
                ("ms_hitevision_premium".equalsIgnoreCase(OverlayConfig.getAppName()) ||
                        "ms_triumphboard_premium".equalsIgnoreCase(OverlayConfig.getAppName()) ||
                        "ms_ctouch_premium".equalsIgnoreCase(OverlayConfig.getAppName()) ||
                        "ms_optoma_premium".equals(OverlayConfig.getAppName()) ||
                        "fileman_ctouch_premium".equalsIgnoreCase(OverlayConfig.getAppName()) ||
                        "fileman_hitevision_premium".equalsIgnoreCase(OverlayConfig.getAppName()) ||
                        "ms_cvte_premium".equalsIgnoreCase(OverlayConfig.getAppName())))
                        || "ms_vestel_premium".equalsIgnoreCase(OverlayConfig.getAppName()) || "ms_viewsonic_premium".equalsIgnoreCase(OverlayConfig.getAppName()));
    }

    public static boolean isCtouchPremium()
    {
        // Same overlay condition as isPremiumOverlay, applied to a single app name.
        return !OverlayConfig.getOverlayName().equals("DefaultOverlay") &&
                "fileman_ctouch_premium".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean isTargetCtouch()
    {
        // Substring match on the target_name config value; isTargetCtouchDash differs only in
        // looking for the hyphenated form.
        String targetName = ActivityUtils.getConfigString("target_name");
        return targetName.contains("ctouch");
    }

    public static boolean isTargetCtouchDash()
    {
        String targetName = ActivityUtils.getConfigString("target_name");
        return targetName.contains("c-touch");
    }

    public static boolean isHuaweiAppGallery()
    {
        return "filemanager_huawei_app_gallery".equalsIgnoreCase(OverlayConfig.getAppName());
    }
    public static boolean isKddiPremium()
    {
        return "fileman_kddi_premium".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean isHitevisionPremium()
    {
        return "fileman_hitevision_premium".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean isKddiPro()
    {
        return "kddi_pro".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean isMobirooPremium()
    {
        return "fileman_mobiroo_premium".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean isMobirooPro()
    {
        return "mobiroo_pro".equalsIgnoreCase(OverlayConfig.getAppName());
    }

    public static boolean applyDialogSize(Window window)
    {
        boolean isTv = DialogUtils.isTv(BaseApplication.get(), false);
        if (isTv || DeviceUtils.isTelevisionMode())
        {
            // Example with dpToPx(600) = 600: getOrientation 1080 gives 1080 / 6 * 5 = 900, not
            // below 600, so the window becomes dpToPx(600) by dpToPx(400); at 600 it would be 500
            // by 500 / 3 * 2 = 332.
            int minSize = DensityUtils.dpToPx(600.0f);
            int shortSide = getInstance().getOrientation()
                    / 6 * 5;

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (shortSide < minSize)
            {
                layoutParams.height = shortSide;
                layoutParams.width = shortSide / 3 * 2;
            }
            else
            {
                layoutParams.height = DensityUtils.dpToPx(600.0f);
                layoutParams.width = DensityUtils.dpToPx(400.0f);
            }
            window.setAttributes(layoutParams);
            return true;
        }
        // Outside TV mode the window attributes stay untouched and the result is false.
        return false;
    }

    /** The helper for the running API level, as this class. */
    public static VersionCompatibilityUtils get()
    {
        // Throws ClassCastException if instance holds a PlatformHelper that does not extend this
        // class.
        return (VersionCompatibilityUtils) getInstance();
    }

    // ---- partner builds, named by what they are used for ----

    /** KDDI (upswell) builds: their EULA and mail contact come from the partner's library. */
    public static boolean isPartnerPro()
    {
        return isKddiPro();
    }

    public static boolean isPartnerPremium()
    {
        return isKddiPremium();
    }

    /** au Smart Pass is the KDDI subscription these builds ship in. */
    public static boolean isAuSmartPass()
    {
        return isKddiPro() || isKddiPremium();
    }

    public static boolean isMailSupportBuild()
    {
        return isKddiPro() || isKddiPremium();
    }

    /** Store (Mobiroo) builds, which validate each activity against the store's DRM. */
    public static boolean isStorePro()
    {
        return isMobirooPro();
    }

    public static boolean isStorePremium()
    {
        return isMobirooPremium();
    }

    /** Builds whose EULA is a screen of the partner app, reached by the package's ".eulascreen" scheme. */
    public static boolean isEulaScreenPro()
    {
        // Each call asks the package manager again; nothing is cached.
        return isKddiPro() && resolvesEula(".eulascreen");
    }

    public static boolean isEulaScreenPremium()
    {
        return isKddiPremium() && resolvesEula(".eulascreen");
    }

    /** Builds that bundle their own EULA page, reached by the package's ".eula" scheme. */
    public static boolean isBundledEulaPro()
    {
        return isKddiPro() && resolvesEula(".eula");
    }

    public static boolean isBundledEulaPremium()
    {
        return isKddiPremium() && resolvesEula(".eula");
    }

    /** Whether an activity handles the package's EULA scheme with the given suffix. */
    static boolean resolvesEula(String schemeSuffix)
    {
        try
        {
            android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(BaseApplication.get().getPackageName() + schemeSuffix + "://terms-of-use"));
            return i.resolveActivity(BaseApplication.get().getPackageManager()) != null;
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    /** The partner accepts the EULA for the user (the EULA is shown by the partner's app). */
    public static boolean shouldSkipEula()
    {
        // Only the .eulascreen variants count, not the .eula ones.
        return isEulaScreenPro() || isEulaScreenPremium();
    }

    public static boolean isTouchTarget()
    {
        return isTargetCtouch();
    }

    public static boolean isTouchDashTarget()
    {
        return isTargetCtouchDash();
    }

    /** Partner builds that carry their own branding (no sharing out to other apps' names). */
    public static boolean isRebranded()
    {
        return isPremiumOverlay();
    }

    /** Carrier builds: no featured promos. */
    public static boolean isOperatorBuild()
    {
        String appName = OverlayConfig.getAppName();
        // Matches the two partner checks plus two more app names, all ignoring case.
        return isKddiPro() || isKddiPremium() || "fileman_kyocera".equalsIgnoreCase(appName)
                || "fileman_generic_dtelekom".equalsIgnoreCase(appName);
    }

    /** Carrier "pro" builds sold without the Play store: no secure mode. */
    public static boolean isRestrictedBuild()
    {
        // Only the two pro app names count; the premium ones do not.
        return isKddiPro() || isMobirooPro();
    }

    /** Restricted builds whose partner includes bookmarks in the free tier. */
    public static boolean allowsFreeBookmarks()
    {
        return isKddiPro();
    }

    /** Installed by Digital Turbine (preloads on carrier devices). */
    public static boolean isDigitalTurbine()
    {
        try
        {
            String installer = BaseApplication.get().getPackageManager().getInstallerPackageName(BaseApplication.get().getPackageName());
            // Prefix match on the installer package; when no installer is recorded the name is
            // null and the result is false.
            return installer != null && installer.startsWith("com.digitalturbine");
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    // ---- devices ----

    private static boolean modelIn(String[] models)
    {
        // A null model never matches; otherwise the trimmed model must equal an entry exactly,
        // apart from case.
        String model = Build.MODEL;
        if (model == null)
            return false;
        for (String m : models)
        {
            if (m.equalsIgnoreCase(model.trim()))
                return true;
        }
        return false;
    }

    /** The small Kyocera phones of overlayDeviceModels, which lay out at a fixed density. */
    public static boolean isFixedDensityDevice()
    {
        return modelIn(overlayDeviceModels);
    }

    /** The tablets of tabletDeviceModels. */
    public static boolean isSupportedDevice()
    {
        return modelIn(tabletDeviceModels);
    }

    /** Sony TVs: they get the TV theme patch and their own home tiles. */
    public static boolean isSpecialTvModel()
    {
        // Needs both the manufacturer check and television mode.
        return isSonyDevice() && DeviceUtils.isTelevisionMode();
    }

    public static boolean needsTvPatch()
    {
        return isSonyDevice();
    }

    public static boolean isTv()
    {
        return DeviceUtils.isTelevisionMode();
    }

    public static boolean isTvDevice()
    {
        return DeviceUtils.isTelevisionMode();
    }

    public static boolean isChromeOs()
    {
        return DeviceUtils.isChromebook();
    }

    public static boolean supportsHardwareKeys()
    {
        Configuration config = BaseApplication.get().getResources().getConfiguration();
        // Any keyboard value other than KEYBOARD_NOKEYS counts, including KEYBOARD_UNDEFINED.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    public static boolean isWallpaperUnsupported()
    {
        try
        {
            android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(BaseApplication.get());
            // Below API 24 wallpapers are reported as supported without asking; any exception
            // reports them as unsupported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
            return false;
        }
        catch (Throwable t)
        {
            return true;
        }
    }

    /** Whether the device has a removable storage path (from the API-level helper). */
    public static boolean supportsSdCardPath()
    {
        // Through get(), this is the helper's getAppName: null in the base class, a fixed path
        // from VersionCompatibilityUtils18 on.
        return get().getStorageRootPath() != null;
    }

    public static boolean isStorageRootAvailable()
    {
        String path = get().getStorageRootPath();
        // Unlike supportsSdCardPath, the path must also exist on disk.
        return path != null && new File(path).exists();
    }

    /** No Wi-Fi and no Ethernet: local network shares cannot be reached. */
    public static boolean isLocalNetworkUnavailable()
    {
        android.content.pm.PackageManager pm = BaseApplication.get().getPackageManager();
        // True only when both the Wi-Fi and the Ethernet features are absent.
        return !pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI)
                && !pm.hasSystemFeature("android.hardware.ethernet");
    }

    public static boolean isRemoteSharesSupported()
    {
        // Needs a Wi-Fi or Ethernet feature and a build that isRestrictedBuild does not flag.
        return !isLocalNetworkUnavailable() && !isRestrictedBuild();
    }

    /** Whether a browser offers Custom Tabs. */
    public static boolean isCustomBrowserSupported()
    {
        try
        {
            android.content.Intent service = new android.content.Intent("android.support.customtabs.action.CustomTabsService");
            // True when at least one installed service answers the CustomTabsService action;
            // lookup failures give false.
            return !BaseApplication.get().getPackageManager().queryIntentServices(service, 0).isEmpty();
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    // ---- instance spellings of the PlatformHelper members ----

    /** The removable storage path (PlatformHelper.getAppName). */
    @Nullable
    public String getStorageRootPath()
    {
        return getAppName();
    }

    /** The folder that holds the remote shares, the same path (PlatformHelper.getAppName). */
    @Nullable
    public String getRemoteSharesPath()
    {
        return getAppName();
    }

    public int getColor(int colorRes)
    {
        // Resolved with the application context, not with an activity's theme.
        return androidx.core.content.ContextCompat.getColor(BaseApplication.get(), colorRes);
    }

    public void moveTaskToFront(int taskId, int flags)
    {
        // Delegates to the helper's setSize: reflection in the base class, ActivityManager from
        // VersionCompatibilityUtils11 on.
        setSize(taskId, flags);
    }

    public int getLayoutDirection(View view)
    {
        // Returns the configuration's layout direction, e.g. View.LAYOUT_DIRECTION_RTL, through
        // getConfigChangeFlags.
        return getConfigChangeFlags(view.getResources().getConfiguration());
    }

    public static PlatformHelper getInstance()
    {
        if (instance == null)
        {
            // Example on SDK 24: VersionCompatibilityUtils24 is tried first and kept; on SDK 22
            // the loop tries the 22 suffix, then 21, and keeps the first class that loads and
            // instantiates.
            int currentVersion = Build.VERSION.SDK_INT;

            for (int version = currentVersion; version >= Build.VERSION_CODES.CUPCAKE && instance == null; version--)
            {
                try
                {
                    Class c = Class.forName("com.fenlerel.android.ui.VersionCompatibilityUtils" + version);
                    // newInstance needs a public no-argument constructor; any failure, including a
                    // class that cannot be found or a failed cast, moves on to the next lower
                    // level.
                    instance = (PlatformHelper) c.newInstance();
                }
                catch (Throwable e)
                {
                    // try the next lower version
                }
            }

            // Reached only if no numbered class between the SDK level and CUPCAKE could be
            // created.
            if (instance == null)
                instance = new VersionCompatibilityUtils();
        }

        return instance;
    }

    @Override
    public int getOrientation()
    {
        // Base value 0; applyDialogSize derives its dialog size from this.
        return 0;
    }

    @Override
    public String getAppName()
    {
        // Null means no storage path, and the storage checks then report false.
        return null;
    }

    @Override
    public void onAttach(Activity act)
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void setSize(int taskId, int defaultSize)
    {
        try
        {
            Class<?> act = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = act.getMethod("getDefault");
            Method moveTaskToFront = act.getMethod("moveTaskToFront", int.class);
            // Calls the static getDefault, then moveTaskToFront(taskId) on its result; any
            // exception, such as the class or method being absent, leaves the call without effect.
            moveTaskToFront.invoke(getDefault.invoke(null), taskId);
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    @Override
    public String getLocale()
    {
        return "Unknown";
    }

    @Override
    public boolean isTablet()
    {
        return DeviceUtils.isAccountModificationBlocked();
    }

    @Override
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Below API 23 nothing is requested, so no result callback follows.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public boolean hasPermission(String permission)
    {
        return hasPermission2(permission);
    }

    @Override
    public double getScreenDensity()
    {
        double density;

        try
        {
            DisplayMetrics dm = BaseApplication.get().getResources().getDisplayMetrics();
            double dpi = dm.densityDpi;
            // Example: 480 dpi gives 3.0; if the resources cannot be read, 1 is used.
            density = dpi / 160.0;
        }
        catch (Throwable t)
        {
            density = 1;
        }

        return density;
    }

    @Override
    public void setCompoundDrawables(@NonNull TextView tv, @Nullable Drawable leftDrawable, @Nullable Drawable topDrawable, @Nullable Drawable rightDrawable, @Nullable Drawable bottomDrawable)
    {
        // All four drawables are applied as given.
        tv.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    @Override
    public int getViewHeight(View v)
    {
        // Base value; VersionCompatibilityUtils17 returns the view's layout direction instead.
        return 0;
    }

    @Override
    public int getConfigChangeFlags(Configuration config)
    {
        // TwoPaneMaterialLayout compares this with View.LAYOUT_DIRECTION_RTL.
        return config.getLayoutDirection();
    }

    @Override
    public boolean isViewVisible(View current)
    {
        return false;
    }

    @Override
    public String getVersionName()
    {
        // The device name from Build.DEVICE, not an app version.
        return Build.DEVICE;
    }
}
