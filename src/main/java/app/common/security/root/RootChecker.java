package app.common.security.root;

import android.content.pm.PackageManager;

import java.io.File;

import app.core2.BaseApplication;

/** Signs of a rooted device: root-manager apps, su-like binaries, system mounts that should be read-only. */
public final class RootChecker {

    /** Root managers. */
    public static final String[] PRIMARY_LIST = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global", "com.alephzain.framaroot"};
    /** Apps that need root to work. */
    public static final String[] SECONDARY_LIST = {
            "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license", "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch", "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro",
            "com.android.vending.billing.InAppBillingService.COIN", "com.chelpus.luckypatcher"};
    /** Apps that hide root. */
    public static final String[] TERTIARY_LIST = {
            "com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer",
            "com.saurik.substrate", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot"};
    /** Paths that are read-only on a device that is not rooted. */
    public static final String[] MOUNT_POINTS = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};
    /** Where su-like binaries are found. */
    public static final String[] BINARY_PATHS = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
            "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
            "/system/xbin/", "/cache/", "/data/", "/dev/"};

    private RootChecker() {
    }

    /** One of the packages is installed. */
    public static boolean containsAny(String[] packages) {
        PackageManager pm = BaseApplication.get().getPackageManager();
        for (String p : packages) {
            try {
                pm.getPackageInfo(p, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return false;
    }

    /** A file of that name exists in one of the binary paths. */
    public static boolean binaryExists(String name) {
        for (String dir : BINARY_PATHS) {
            if (new File(dir + name).exists()) return true;
        }
        return false;
    }
}
