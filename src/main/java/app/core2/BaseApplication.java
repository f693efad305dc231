/*
 * Application base class that holds the single process-wide instance and offers static helpers
 * over it. The helpers cover permission checks, resource strings, receiver registration that
 * swallows failures, toasts that hop to the main thread, and a feature list parsed once from
 * configuration. Initialization runs once, from onCreate or from initApp, which can build the
 * application object by reflection when none exists yet; both paths end in initializeDefaults. The
 * instance tracks the resumed activity under its own lock, and startActivity and startActivities
 * pass that activity with the options through DialogUtils.withActivity.
 */
package app.core2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;

import app.anon.Marker;
import app.share.picker.DeviceUtils;
import connect.login.ConnectConfig;
import app.login.EmptyLogin;
import app.login.LoginParams;
import com.fenlerel.office.util.DialogUtils;
import app.logging.Logger2;
import net.ixrino.NetworkUtils;
import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class BaseApplication extends AppApplication  implements Application.ActivityLifecycleCallbacks {

    @SuppressLint("StaticFieldLeak")
    public static BaseApplication instance;

    /**
     * Built with the no-argument Handler constructor during class initialization, so it is bound
     * to the Looper of the thread that first loads this class. The toast helpers post here from
     * background threads.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * HANDLER and handler are aliases of the same Handler object.
     */
    public static final Handler HANDLER = mainHandler;
    public static final Handler handler = mainHandler;
    /** Receiver registrations are logged when the debug flag is set. */
    public static final boolean logReceivers = !DebugFlags.initUserFlags() && DebugFlags.BROADCAST_RECEIVER_ERRORS.on;
    /** The build's feature flags, as {@link #getFeatures()} gives them once the application is created. */
    public static List<String> buildFlags = Collections.emptyList();
    /**
     * Set in onActivityResumed and cleared in onActivityPaused for any activity; written without
     * the lock that guards currentActivity.
     */
    public boolean resumed = false;

    /**
     * The first constructed object becomes instance. A later construction trips Debug.check and
     * leaves instance unchanged.
     */
    public BaseApplication() {
        if(instance != null) {
            Debug.check(false);
            return;
        }
        instance = this;
    }

    public static boolean isLogsEnabled() {
        return isBuildFlagEnabled("logs") || ConnectConfig.getBoolean("logs");
    }

    /**
     * Every Throwable from registration is caught and dropped, so callers get no sign that it
     * failed. With the debug flag on, a fresh Exception's stack trace marks the calling site.
     */
    public static void registerReceiverSafely(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
                new Exception().printStackTrace();
                Logger2.log(Log.DEBUG, "receivers", " r:" + receiver + " f:" + filter);
            }
            BaseApplication.get().registerReceiver(receiver, filter);
        } catch (Throwable ignored) {
        }
    }

    public static void unregisterReceiverSafely(BroadcastReceiver receiver) {
        try {
            if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
                new Exception().printStackTrace();
                Logger2.log(Log.DEBUG, "receivers", " r:" + receiver);
            }
            BaseApplication.get().unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null until the first BaseApplication is constructed; the static helpers below use it without
     * a null check.
     */
    public static BaseApplication get() {
        return instance;
    }

    @NonNull
    public static ILogin getLoginService() {
        return get().getLogin();
    }

    /** The login service under the name the message code reads the account's platforms from. */
    @NonNull
    public static ILogin getConnectManager() {
        return getLoginService();
    }

    public static boolean hasReadStoragePermission() {
        return get().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission() {
        return get().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadExternalStoragePermission() {
        return hasReadStoragePermission();
    }

    public static boolean hasWriteExternalStoragePermission() {
        return hasWriteStoragePermission();
    }

    public static boolean hasWriteMediaStoragePermission() {
        return get().checkCallingOrSelfPermission("android.permission.WRITE_MEDIA_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /** Access to shared storage: all-files access under scoped storage, else read and write. */
    public static boolean hasStoragePermission() {
        // From API 30 only all-files access counts, and the read and write grants are not
        // consulted. Below that, both grants are needed.
        if (isScopedStorage() && Build.VERSION.SDK_INT >= 30)
            return android.os.Environment.isExternalStorageManager();
        return hasReadStoragePermission() && hasWriteStoragePermission();
    }

    /** Scoped storage applies from Android 11 on, and on Android 10 unless legacy storage was granted. */
    public static boolean isScopedStorage() {
        if (Build.VERSION.SDK_INT >= 30) return true;
        // On API 29, legacy storage turns scoped storage off; before 29 it never applies.
        return Build.VERSION.SDK_INT == 29 && !android.os.Environment.isExternalStorageLegacy();
    }


    public static void reportStoragePermission() {
        boolean read = hasReadStoragePermission();
        boolean write = hasWriteStoragePermission();
        final String level;
        // Example: read granted and write denied gives "r:true w:false".
        if (read && write)
            level = "yes";
        else if (!read && !write)
            level = "no";
        else
            level = "r:" + read + " w:" + write;
        DialogUtils.putValue("storage-permission", level);
    }

    public static boolean isBuildFlagEnabled(String flag) {
        // The query is lowercased in the English locale, as getFeatures lowercases the list, so
        // "Logs" finds "logs".
        return getFeatures().contains(flag.toLowerCase(Locale.ENGLISH));
    }

    public static String getQuantityStringFormatted(int id, int qty, Object... args) {
        return BaseApplication.get().getResources().getQuantityString(id, qty, args);
    }

    @NonNull
    public static String getStringRes(int id) {
        return BaseApplication.get().getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return BaseApplication.get().getString(id, formatArgs);
    }

    public static boolean hasMediaStoragePermission() {
        // Returns false from API 28 on devices matched by DeviceUtils, and from API 24 on all
        // others; only older releases reach the permission check. That check runs once, and its
        // result is cached in mediaChecked and mediaPermissionGranted on the instance.
        final boolean kyocera = DeviceUtils.isKyoceraDevice();
        if (kyocera) {
            if (Build.VERSION.SDK_INT >= 28)
                return false;
        } else {
            if (Build.VERSION.SDK_INT >= 24)
                return false;
        }
        if (!get().mediaChecked) {
            get().mediaPermissionGranted = get().checkCallingOrSelfPermission("android.permission.WRITE_MEDIA_STORAGE") == PackageManager.PERMISSION_GRANTED;
            get().mediaChecked = true;
        }
        return get().mediaPermissionGranted;
    }

    public boolean mediaChecked;
    public boolean mediaPermissionGranted;

    /**
     * Cache for getFeatures; null until the first call.
     */
    public static @Nullable List<String> features;

    /**
     * Built once from the comma-separated build_features configuration string and cached as an unmodifiable list. It is not
     * synchronized, so concurrent first calls may each build an equal list.
     */
    @NonNull
    public static List<String> getFeatures() {
        if (features != null)
            return features;
        ArrayList<String> list = new ArrayList<>();
        String s = app.about.utils.ActivityUtils.getConfigString("build_features");
        s = s.toLowerCase(Locale.ENGLISH);
        try {
            for (String s2 : s.split(",")) {
                s2 = s2.trim();

                // Entries starting with "!" or "target-" go through Debug.check and are skipped
                // when it yields false; empty entries are dropped. Example: "Logs, ,beta" gives
                // [logs, beta].
                if (!Debug.check(!s2.startsWith("!")))
                    continue;

                if (!Debug.check(!s2.startsWith("target-")))
                    continue;

                if (s2.isEmpty())
                    continue;

                list.add(s2);
            }
        } catch (Throwable t) {
            Debug.logException(t);
        }
        return features = Collections.unmodifiableList(list);
    }

    public abstract void setUserId(String userId);

    public abstract void logEvent(String event, String category, String action, Object label);

    /**
     * Static, so the once-only rule holds for the whole process, not for each object.
     */
    public static boolean initialized;

    @Nullable
    public Boolean getOptionalFlagOne() {
        return false;
    }

    @Nullable
    public Boolean getOptionalFlagTwo() {
        return false;
    }

    /**
     * With an existing instance this only runs initializeOnce. Otherwise Debug.check(false) flags
     * the path, and the application class named in the package's ApplicationInfo is created by
     * reflection. Its constructor sets instance, so get() returns it during initialization.
     */
    public static void initApp(Context c) {

        if (c instanceof ContextWrapper)
            Debug.check(((ContextWrapper) c).getBaseContext() != null);

        if (instance != null) {
            instance.initializeOnce();
            return;
        }

        Debug.check(false);

        BaseApplication app = null;

        Objects.requireNonNull(c, "c==null");

        final Context appCtx = c.getApplicationContext();
        Objects.requireNonNull(appCtx, "appCtx==null");

        try {
            // Create the application class named in the package info.
            String packageName = appCtx.getPackageName();
            PackageManager pm = appCtx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String className = appInfo.className;
            //noinspection unchecked
            Class<BaseApplication> appClass = (Class<BaseApplication>) Class.forName(className);
            //noinspection deprecation
            app = appClass.newInstance();
        } catch (Throwable t) {
            Debug.reportException(t);
        }
        // Without an application object there is nothing to attach; the failure was reported.
        if (app == null)
            return;

        // The base context must be attached before initializeOnce, because initializeDefaults
        // registers lifecycle callbacks and reads resources through it.
        app.attachBaseContext(appCtx);
        app.initializeOnce();
    }

    @AnyThread
    public static void showLongToast(int value) {
        // On the main thread the toast shows at once. Elsewhere a small Runnable carrying the
        // value is posted to mainHandler, and the three overloads below follow the same pattern.
        if (NetworkUtils.isOnMainThread()){
            AppHelpers.showToast(value, Toast.LENGTH_LONG);
        } else {
            mainHandler.post(new LongResToastRunnable(value));
        }
    }

    @AnyThread
    public static void showLongToast(String value) {
        if (NetworkUtils.isOnMainThread()){
            AppHelpers.showToastMessage(value, Toast.LENGTH_LONG);
        } else {
            mainHandler.post(new LongTextToastRunnable(value));
        }
    }

    @AnyThread
    public static void showShortToast(int value) {
        if (NetworkUtils.isOnMainThread()){
            AppHelpers.showToast(value, Toast.LENGTH_SHORT);
        } else {
            mainHandler.post(new ShortResToastRunnable(value));
        }
    }

    @AnyThread
    public static void showShortToast(String value) {
        if (NetworkUtils.isOnMainThread()){
            AppHelpers.showToastMessage(value, Toast.LENGTH_SHORT);
        } else {
            mainHandler.post(new ShortTextToastRunnable(value));
        }
    }

    /**
     * Registers this object for lifecycle callbacks and caches the feature list in buildFlags. It
     * then records the resource configuration and the storage permission level through
     * DialogUtils.putValue.
     */
    public void initializeDefaults() {
        registerActivityLifecycleCallbacks(this);
        buildFlags = getFeatures();

        // ", " is replaced before ",", so each separator becomes one bullet: "a, b,c" becomes
        // "a•b•c".
        DialogUtils.putValue("res-config", BaseApplication.get().getResources().getConfiguration().toString().replace(", ", "•").replace(",", "•"));

        reportStoragePermission();
    }

    /**
     * onCreate and initApp both enter here; once the static flag is set, later calls return at
     * once.
     */
    public void initializeOnce() {
        if (initialized)
            return;
        initialized = true;

        initializeDefaults();
    }


    /**
     * Final, so subclasses cannot skip the once-only initialization; extra setup goes in an
     * initializeDefaults override.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        initializeOnce();
    }

    /**
     * Synchronized on this object, the same lock the lifecycle callbacks take when they write
     * currentActivity.
     */
    @Deprecated
    @Nullable
    public synchronized Activity getCurrentActivityOrNull() {
        return currentActivity;
    }
    @Deprecated
    @NonNull
    public synchronized Activity requireActivity() {
        Activity a = currentActivity;
        if(a == null)
            throw new IllegalStateException();
        return a;
    }

    /**
     * The most recently resumed activity, or null once it stops; the accessors and callbacks guard
     * it with this object's lock.
     */
    public Activity currentActivity;

    @Nullable
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The text the sign-in dialog shows: what signing in gives with this licence. */
    @NonNull
    public String getSignInDescription() {
        return getDefaultId();
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
        }
        currentActivity = activity;
        resumed = true;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
        }

        // Only the tracked activity clears it. With A resumed and then B resumed, A stopping
        // leaves B in place.
        if (activity == currentActivity)
            currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
            activity.getTaskId();
            android.os.Process.myPid();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;

        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
            activity.getLocalClassName();
        }
    }

    /**
     * Default login object; subclasses can return their own.
     */
    public ILogin createLogin() {
        return new EmptyLogin();
    }

    @NonNull
    public abstract ILogin getLogin();


    /**
     * The one-argument overloads route to the two-argument ones, so every launch gets its options
     * from DialogUtils.withActivity.
     */
    @Override
    public void startActivities(Intent[] intents) {
        startActivities(intents, null);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The current activity may be null here, as between a stop and the next resume.
        super.startActivities(intents, DialogUtils.withActivity(getCurrentActivityOrNull(), options));
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, DialogUtils.withActivity(getCurrentActivityOrNull(), options));
    }

    /**
     * Empty defaults for subclasses to override.
     */
    @NonNull
    public String getDefaultTitle() {
        return "";
    }

    @NonNull
    public String getDefaultId() {
        return "";
    }

    @NonNull
    public String getDefaultName() {
        return "";
    }

    public abstract LoginParams getCacheSettings();

    /** The connect side of this install, as the account helpers read it. */
    public final ConnectHandler connectHandler = new ConnectHandler();

    public static class ConnectHandler {
        /** The id this install gives the connect server as its client (as ConnectClientManager.clientId). */
        public String getDeviceId() {
            return DialogUtils.getClientId();
        }
    }

    public abstract Marker getSettings();
}
