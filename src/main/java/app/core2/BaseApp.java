/*
 * Supplies the app-wide services BaseApplication asks for: a lazily built login object, default
 * name, id and title strings drawn from license and storage data, and lifecycle hooks that run DRM
 * validation on store Pro and Premium builds. initializeOnce prepares the WebView provider on
 * touch targets, and initializeDefaults starts a background scan on ActivityUtils.EXECUTOR. That
 * scan fills rooted and signatureTampered, which getOptionalFlagTwo and getOptionalFlagOne return.
 * Until the scan finishes, both flags read null, meaning the result is not known yet.
 */
package app.core2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

import app.actions.OverlayManager;
import app.billing.purchase.LicenseManager;
import app.drm.DrmUtils;
import app.login.DataSyncTask;
import app.login.EmptyLogin;
import app.login.LoginHost;
import app.login.LoginUtils;
import app.common.login.PartnerEmptyLogin;
import app.common.math.hash.BigHash;
import app.overlay.api.OverlayConfig;
import app.common.security.root.RootChecker;
import app.tasks.VoidTask;
import app.analytics.events.Analytics;
import app.logging.Logger2;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.lib.base.ext.util.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public abstract class BaseApp extends BaseApplication {

    /**
     * Because it is assigned in a static initializer, this is not a compile-time constant, so
     * other classes read the field instead of inlining 0.
     */
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
        // Reading BASE_LEVEL, which is itself set in a static block, forces TraceLog's class
        // initialisation before its start times are written here.
        int baseLevel = TraceLog.BASE_LEVEL;
        // trace timing starts when the application class is loaded
        TraceLog.startNanos = TraceLog.lastTraceNanos = System.nanoTime();
    }

    /**
     * These three fields are written from other threads (the scan writes the flags), so volatile
     * makes the latest value visible to readers; null means not computed yet.
     */
    public volatile Boolean rooted = null;
    public volatile Boolean signatureTampered = null;
    public volatile String targetName = null;

    /**
     * Partner Pro and Premium builds get a PartnerEmptyLogin and every other build gets an
     * EmptyLogin; getLogin uses this as the replacement when login is turned off.
     */
    @Override
    public ILogin createLogin() {
        if (VersionCompatibilityUtils.isPartnerPro() || VersionCompatibilityUtils.isPartnerPremium())
            return new PartnerEmptyLogin();
        return new EmptyLogin();
    }

    /**
     * Guarded by loginLock and built lazily by getLogin.
     */
    public ILogin login; 
    public Object loginLock = new Object();
    @Override
    @NonNull
    public ILogin getLogin() {
        // The locks are taken in a fixed order: the LicenseManager instance, the LicenseManager
        // class, OverlayManager.LOCK, then loginLock. Code taking the same locks in another order
        // can deadlock with this method. The first call builds the login through LoginUtils. Later
        // calls keep it while login is enabled or it is an EmptyLogin, and otherwise swap in
        // createLogin().
        boolean justCreated;
        boolean loginEnabled;
        synchronized (LicenseManager.getInstance ()) {
            synchronized (LicenseManager.class) {
                OverlayConfig.getDefaultMarker();
                synchronized (OverlayManager.LOCK){
                    synchronized (loginLock) {
                        loginEnabled = OverlayConfig.isLoginEnabled();
                        justCreated = login == null;
                        if (justCreated) {
                            LoginHost loginHost = new LoginHost() {};
                            login = LoginUtils.createLogin(loginEnabled, loginHost, DataSyncTask.INSTANCE);
                            if (login instanceof EmptyLogin)
                                Logger2.log(Log.DEBUG, "Login", "iLogin is EmptyLogin");
                        }else if (loginEnabled || login instanceof EmptyLogin)
                        {
                        } else
                        {
                            login = createLogin();
                        }
                    }
                }
            }
        }
        // The login service starts outside the locks, and only for a login created by this call.
        if (justCreated)
            login.onStart( );
        return login;
    }

    @NonNull
    @Override
    public String getDefaultName() {
        // Returns the license registration string when the license is premium or refreshSettings()
        // returns true, and an empty string otherwise.
        if (LicenseManager.getDefaultInstance().isPremium() || OverlayConfig.refreshSettings())
            return LicenseManager.getDefaultInstance().getLicenseChecker().getRegistrationString();

        return "";
    }

    @NonNull
    @Override
    public String getDefaultId() {
        String szStorage = "";
        // Total storage is rounded to a whole number, e.g. 63.7 becomes "64" followed by the GB
        // unit string; if this throws, the storage text stays empty and the message is still
        // built.
        try {
            float totalGb = MonetizationUtils.getTotalStorageGb();
            szStorage = String.format("%.0f %s" , totalGb,getString(R.string.file_size_gb));

        } catch (Throwable th) {
        }

        // Premium and free licenses use different message resources, both formatted with the
        // storage text.
        if (LicenseManager.getDefaultInstance().isPremium()) {
            return getString(R.string.sign_in_to_access_storage_license_premium, szStorage).toString();
        }
        return getString(R.string.sign_in_to_access_storage_license_free, szStorage).toString();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // Activities are validated on both create and resume, so one that returns to the
        // foreground is checked again.
        if (VersionCompatibilityUtils.isStorePro() || VersionCompatibilityUtils.isStorePremium()) {
            DrmUtils.validateActivity(activity);
        }
        // With assert logging on, a no-op is pushed through the activity's deferred fragment
        // queue.
        if (activity instanceof SecureActivity && Debug.logAsserts)
        {
            ((SecureActivity) activity).postFragmentSafe(EmptyRunnable.INSTANCE);
        }
    }

    /**
     * Synchronized on the application object, so resume callbacks do not run this method at the
     * same moment.
     */
    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);
        if (VersionCompatibilityUtils.isStorePro() || VersionCompatibilityUtils.isStorePremium()) {
            DrmUtils.validateActivity(activity);
        }
    }

    @NonNull
    @Override
    public String getDefaultTitle() {
        // The lookup result is cached; a null result is looked up again on the next call.
        if ( targetName == null)
            targetName = ActivityUtils.getStringValue("target_name");
        return targetName;
    }

    @Nullable
    @Override
    public Boolean getOptionalFlagOne() {
        // Null until the background scan in initializeDefaults has finished.
        return signatureTampered;
    }

    @Nullable
    @Override
    public Boolean getOptionalFlagTwo() {
        return rooted;
    }

    @Override
    public void initializeOnce() {
        super.initializeOnce();

        // On touch targets, if WebViewFactory has no provider instance yet, one is built through
        // reflection on hidden framework members and stored in that static field. Any failure is
        // only logged, and startup goes on.
        if (VersionCompatibilityUtils.isTouchTarget() || VersionCompatibilityUtils.isTouchDashTarget()) {
            try {
                Class<?> clazz = Class.forName("android.webkit.WebViewFactory");
                Field f = clazz.getDeclaredField("sProviderInstance");
                f.setAccessible(true);
                if (f.get( null ) == null) {
                    Method mProvider = clazz.getDeclaredMethod("getProviderClass");
                    mProvider.setAccessible(true);
                    Class<?> providerClass = (Class <?>) mProvider.invoke(null);
                    Class<?> webViewDelegate = Class.forName("android.webkit.WebViewDelegate");
                    Method methodCreate = providerClass.getDeclaredMethod("create", webViewDelegate);
                    methodCreate.setAccessible(true);
                    Constructor constructor = webViewDelegate.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    // For a static field, Field.set ignores its first argument, so the string
                    // passed there has no effect; the value lands in the static field.
                    f.set("sProviderInstance",methodCreate.invoke(null , constructor.newInstance()));
                }

            } catch (Throwable th) {
                Debug.logException(th);
            }
        }
    }

    @Override
    public void initializeDefaults() {
        super.initializeDefaults();
        // The branch and target names are stored as key values with DialogUtils.
        DialogUtils.setKeyValue("branch", ActivityUtils.getStringValue("branch_name"));
        DialogUtils.setKeyValue("target" , ActivityUtils.getStringValue("target_name"));

        // The checks spawn processes and read their output, so they run off the main thread on
        // ActivityUtils.EXECUTOR.
        new VoidTask() {
            @Override
            public void doInBackground() {
                // Positive if any marker list matches or an su or busybox binary is found.
                boolean test2 = RootChecker.containsAny(RootChecker.PRIMARY_LIST) || RootChecker.containsAny(RootChecker.SECONDARY_LIST) || RootChecker.containsAny(RootChecker.TERTIARY_LIST) || RootChecker.binaryExists("su") || RootChecker.binaryExists("busybox");

                boolean test3 = false, test4 = false;
                // Each later test runs only if every earlier test found nothing.
                if (!test2) {
                    List<Pair<String, String>> buildProps = new ArrayList<>(2);
                    buildProps.add(new Pair<String, String>("ro.debuggable", "1"));
                    buildProps.add(new Pair<String, String>("ro.secure", "0"));

                    List<String> outBuildProps;
                    try {
                        Process p = Runtime.getRuntime().exec("getprop");
                        InputStream is = p.getInputStream();
                        // The \A delimiter makes Scanner return the whole stream as one token,
                        // which is then split into lines. Empty output makes next() throw, and the
                        // catch turns that into null, which skips the test.
                        outBuildProps = is != null ? Arrays.asList(new Scanner(is).useDelimiter("\\A").next().split("\n")) : null;
                    } catch (Throwable th) {
                        outBuildProps = null;
                    }

                    if (outBuildProps != null) {
                        search_prop:
                        for (String line : outBuildProps) {
                            for (Pair<String, String> property : buildProps) {
                                // getprop prints lines such as "[ro.debuggable]: [1]"; that line
                                // holds the name and the bracketed value "[1]", so it matches.
                                if (line.contains(property.first) && line.contains("[" + property.second + "]")) {
                                    test3 = true;

                                    // don't run more tests
                                    break search_prop;
                                }
                            }
                        }
                    }
                }

                if (!test2 && !test3) {
                    List<String> mounts;
                    try {
                        Process p = Runtime.getRuntime().exec("mount");
                        InputStream is = p.getInputStream();
                        mounts = is != null ? Arrays.asList(new Scanner(is).useDelimiter("\\A").next().split("\n")) : null;
                    } catch (Throwable th) {
                        mounts = null;
                    }

                    if (mounts != null) {
                        // is root accessible as RW?
                        int SDK_INT = Build.VERSION.SDK_INT;

                        iterate_mounts:
                        for (String line : mounts) {
                            String[] args = line.split(" ");
                            // Up to M, a mount line reads "device mountpoint type options", so the
                            // mount point is at index 1 and the options at index 3. After M, it
                            // reads "device on mountpoint type fstype (options)". For example,
                            // "/dev/block/dm-0 on /system type ext4 (ro,seclabel)" gives "/system"
                            // at index 2 and "(ro,seclabel)" at index 5.
                            if ((SDK_INT <= Build.VERSION_CODES.M && args.length >= 4) || (SDK_INT > Build.VERSION_CODES.M && args.length >= 6)) {
                                String mountPoint;
                                String mountOptions;
                                if (SDK_INT > Build.VERSION_CODES.M) {
                                    mountPoint = args[2];
                                    mountOptions = args[5];
                                } else {
                                    mountPoint = args[1];
                                    mountOptions = args[3];
                                }

                                for (String pathToBeChecked : RootChecker.MOUNT_POINTS) {
                                    if (mountPoint.equalsIgnoreCase(pathToBeChecked)) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                                            mountOptions = mountOptions.replace("(", "").replace(")", "");

                                        String[] flags = mountOptions.split(",");
                                        for (String flag : flags) {
                                            if (flag.equalsIgnoreCase("rw")) {
                                                test4 = true;
                                                break iterate_mounts;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                String buildTags = Build.TAGS;
                // Build.TAGS can be null, so it is checked before contains.
                boolean testKeys = buildTags != null && buildTags.contains("test-keys");

                // try executing commands, then look for magisk
                rooted = test2 || test3 || test4 || testKeys || test1() || RootChecker.binaryExists("magisk");
                // Each non-alphanumeric character of the package name becomes '1', e.g. "a.b"
                // becomes "a1b". The TimeUtils stamp is then appended and the result is hashed
                // with BigHash at 4096.
                String mticBase = BaseApplication.get().getPackageName().replaceAll("[^a-zA-Z0-9]", "1");
                mticBase += TimeUtils.getStamp();
                try {
                    mticBase = BigHash.compute(mticBase, 4096).toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The flag is false only when the hash equals one of the two expected values.
                signatureTampered = !("52158907883646312824057600402545167074027468898996917645383878569134129665852183797629201903973677119130934834938".equals( mticBase)
                || "52158907883646312824057600402545167074027468919777935348302209670532763462729261724768167008747019510594450421748".equals(mticBase));
                {
                    Debug.reportCondition(Boolean.TRUE.equals(signatureTampered));
                }
                // Level -1 is passed to Logger2 as given, along with the combined root result.
                Logger2.log(-1, "RootCheck", "completed:" + rooted);
            }

            // Runs "which su" and counts any output line as su found on the PATH. Any failure
            // yields false, and the process is destroyed in every case.
            protected boolean test1() {
                Process process = null;
                boolean isRooted = false;

                try {
                    final String[] cmd = {
                            "which",
                            "su"
                    };

                    process = Runtime.getRuntime().exec(cmd);

                    final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    isRooted = stdInput.readLine() != null;

                } catch (Throwable th) {
                } finally {
                    if (process != null)
                        process.destroy();
                }

                return isRooted;
            }
        }.executeOnExecutor(ActivityUtils.EXECUTOR);
    }

    @Override
    public void setUserId(String userId) {
        // Both analytics calls forward their arguments unchanged to Analytics.
        Analytics.setUserId(userId);
    }

    @Override
    public void logEvent(String category, String action, String label, Object value) {
        Analytics.logEvent(category, action, label, value);
    }
}
