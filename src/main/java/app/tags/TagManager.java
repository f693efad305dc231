/*
 * Reads config values by key with typed parsing and fallbacks, and pushes device, app, login and
 * date tags into the config system. Every read goes through getStringWithFallback, which resolves
 * the key in ConfigManager.container and then passes the result to ConnectConfig.getProperty as a
 * fallback. Booleans can also be cached in shared preferences. A static initialized flag gates
 * queued work: initialize() activates the config, pushes device info and then drains
 * pendingRunnables to the UI thread. runWhenReady and pushAndRun either post at once or queue
 * until that drain happens.
 */
package app.tags;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

import app.analytics.events.Analytics;
import app.billing.purchase.LicenseManager;
import app.config2.ConfigManager;
import app.config2.ConfigManager.TagSink;
import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.eula.EulaUtils;
import app.logging.Logger2;
import com.fenlerel.worker.ThreadUtils;
import app.overlay.api.OverlayConfig;
import connect.login.ConnectConfig;
import prefs.sync.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps Tag Manager library with convenient and useful methods.
 */
public class TagManager {

    private static final String TAG = "TagManager";

    /**
     * Push here values to be cached. See {@link #getBooleanCached(String, boolean)}
     */
    public static SharedPreferences cachedValues;

    static {
        // The preferences are loaded when the class initializes, so the cache is usable before
        // initialize() has run.
        cachedValues = PrefsUtil.getPrefs("tagManagerCachedValues");
    }

    /**
     * The flag is volatile so that the unsynchronized checks in ensureLoaded, initIfNeeded and
     * getBooleanCached see the value that initialize() sets on another thread.
     */
    public static volatile boolean initialized;
    /**
     * Holds runnables queued before initialization. Iterating a synchronized list needs its own
     * lock, which is why callers synchronize on it explicitly.
     */
    public static final List<Runnable> pendingRunnables = Collections.synchronizedList(new ArrayList<>(0));


    public static boolean getBoolean(String key) {
        boolean defValue = false;
        return getBooleanOrDefault(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBooleanOrDefault(key, defValue);
    }

    public static String getStringOrDefault(final String key, final String defaultValue) {
        return getStringWithFallback(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        pushBoolean(key, value);
    }

    public static void setTag(String key, String value) {
        pushString(key, value);
    }

    /**
     * Initializes the tag manager when that has not happened yet, so values can be read.
     */
    public static void ensureLoaded(boolean waitForRefresh) {
        // This check only avoids the call. initialize() is synchronized and checks the flag again,
        // so concurrent callers cannot initialize twice.
        if (!initialized) {
            initialize();
        }
    }

    /**
     * Initializes once; device info goes to the debug target as initialize() pushes it.
     */
    public static void initIfNeeded(TagTarget target) {
        if (!initialized) {
            initialize();
        }
    }

    /**
     * Forgets every cached value.
     */
    public static void clear() {
        // Removes every key from the cached preferences, so getBooleanCached falls back to its
        // defValue until a new value is stored.
        cachedValues.edit().clear().apply();
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        // An empty or non-boolean string, such as "1" or "yes", yields defValue.
        String value = getString(key);
        return parseBoolean(value, defValue);
    }

    public static boolean getBooleanCached(String key, boolean defValue) {
        Logger2.log(-1, TAG, "getBooleanCached newTmInit" + initialized);

        // Before initialization the container is not consulted, and the cached value, or defValue
        // if none is cached, is returned; for example, a cached true with no live value gives
        // true.
        String gtmValue = initialized ? getString(key) : null;
        boolean cachedValue = cachedValues.getBoolean(key, defValue);
        boolean dbgProvidedValue = parseBoolean(gtmValue, cachedValue);
        // The cache is written only once both the license and the tag manager are up, so values
        // read before then do not overwrite it.
        boolean isUserAllowed = LicenseManager.isInitialized() && initialized;
        if (isUserAllowed) {
            //cache the value only after a full tm was activated.
            PrefsUtil.putBoolean3(cachedValues, key, dbgProvidedValue);
        }
        return dbgProvidedValue;
    }

    public static float getFloat(String key, float defValue) {
        String value = getString(key);
        // An empty string, or one that Float.valueOf rejects, leaves defValue; "1.5" gives 1.5f.
        if (!TextUtils.isEmpty(value))
            try {
                defValue = Float.valueOf(value);
            } catch (NumberFormatException ignore) {
            }
        return defValue;
    }

    public static int getInt(String key, int defValue) {
        String s = getString(key);
        return parseInt(s, defValue);
    }

    /**
     * A one-element array per thread, reused by getStringWithFallback so that each read does not
     * allocate a new one.
     */
    public static final ThreadLocal<String[]> tempValues = new ThreadLocal<String[]>() {
        @Override
        public String[] initialValue() {
            return new String[1];
        }
    };

    /**
     * A per-thread list handed to resolveVariable; any entries left in it afterwards are reported
     * as a conflict.
     */
    public static final ThreadLocal<List<String>> tempConflicts = new ThreadLocal<List<String>>() {
        @Override
        public List<String> initialValue() {
            return new ArrayList<>();
        }
    };

    @NonNull
    public static String getString(String key) {
        return getStringWithFallback(key, "");
    }

    /**
     * Get a string value associated with key.
     *
     * @param key          The key for the container entry to get.
     * @param defaultValue default value to return if there is no value for the key
     * @return The string associated with the key.
     */
    public static String getStringWithFallback(final String key, final String defaultValue) {
        // Both thread-local buffers are reset first, so nothing from an earlier read on this
        // thread carries into this one.
        String[] values = tempValues.get();
        values[0] = null;
        List<String> conflicts = tempConflicts.get();
        conflicts.clear();
        ConfigManager.scheduleRefresh(false);
        String ret = ConfigManager.container.resolveVariable(key, values, conflicts);
        if (!conflicts.isEmpty())
        {
            // Conflicts are reported through Debug.fail, but the resolved value is still used.
            Debug.fail("conflict for " + key + " in " + conflicts);
        }
        // A literal "null" discards both the container value and defaultValue, leaving only the
        // ConnectConfig lookup with a null fallback.
        if ("null".equals(ret))//manually disabled, see ConfigManager#setOverride
        {
            return ConnectConfig.getProperty(key, null);
        } else {
            // An empty resolved value counts as missing; for example, ret "" with defaultValue "x"
            // hands "x" to ConnectConfig.getProperty as the fallback.
            String fallback = !ret.isEmpty() ? ret : defaultValue;
            return ConnectConfig.getProperty(key, fallback);
        }
    }

    public static synchronized void initialize() {
        // Nothing happens until OverlayConfig.checkAccess(false) passes. Because initialized then
        // stays false, a later call can try again.
        if (OverlayConfig.checkAccess(false) && !initialized) {
            ConfigManager.activate(true);
            pushDeviceInfo(ConfigManager.debugLogger);
            // The flag is set before draining, so a runWhenReady call that takes the lock
            // afterwards posts directly and no runnable is left queued.
            initialized = true;
            synchronized (pendingRunnables) {
                for (Runnable r : pendingRunnables) {
                    // Queued runnables are handed to the UI thread in insertion order, and the
                    // list is emptied while the same lock is still held.
                    ThreadUtils.runOnUiThread(r);
                }
                pendingRunnables.clear();
            }
        }
    }

    public static void pushAppInfo(TagTarget target) {
        LicenseManager license = LicenseManager.getInstance();
        String licenseName = license.getPlanName();

        TagSink sink = (TagSink) target;
        sink.push("license", licenseName);
        sink.push("isTrial", license.isTrial2());
        sink.push("isPremiumWithACE", license.hasPremiumWithAce());
        sink.push("highestLicenseLevel", MonetizationUtils.getHighestLicenseLevel());
        sink.push("storageTier", license.pricingPlan.storageTier);

        Analytics.sendAbTestGroup();
        Logger2.log(3, TAG, "push isPremiumWithACE: " + license.hasPremiumWithAce());
    }

    public static void pushDeviceInfo(TagTarget target) {
        {
            String appName = OverlayConfig.getAppName();
            ((TagSink) target).pushInitial("channel", appName);
        }

        LicenseManager license = LicenseManager.getInstance();

        boolean connectLoggedIn = BaseApplication.getLoginService().isSignedIn();

        // hashCode % 1000 lies in -999..999, and Math.abs maps it into 0..999; for example, a hash
        // of -123456 gives -456, then 456. A parsable "permille" property replaces this value, and
        // an unparsable one is ignored.
        int permille = license.getUniqueId().hashCode() % 1000;
        permille = Math.abs(permille);
        String cfgPermille = ConnectConfig.getProperty("permille", null);
        if (!TextUtils.isEmpty(cfgPermille)) {
            try {
                permille = Integer.parseInt(cfgPermille);
            } catch (Throwable ignored) {
            }
        }

        // Screen metrics come from the system Resources, and each is passed as the fallback to a
        // ConnectConfig property of the same name.
        int smallestScreenWidthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;

        String smallestScreenWidthDpS = ConnectConfig.getProperty("smallestScreenWidthDp", String.valueOf(smallestScreenWidthDp));
        int screenDensityDpi = Resources.getSystem().getConfiguration().densityDpi;
        String screenDensityDpiS = ConnectConfig.getProperty("screenDensityDpi", String.valueOf(screenDensityDpi));
        DeviceInfoTagger ref = new DeviceInfoTagger(target, permille, smallestScreenWidthDpS, screenDensityDpiS,
                license, connectLoggedIn);
        // All values are captured first. The pushes themselves happen when the container runs the
        // tagger through runExclusive.
        ConfigManager.container.runExclusive(ref);
    }

    public static boolean parseBoolean(String value, boolean defValue) {
        boolean ret;
        // The match is exact apart from case: "TRUE" gives true, while null, "" and "1" give
        // defValue.
        if ("true".equalsIgnoreCase(value)) {
            ret = true;
        } else if ("false".equalsIgnoreCase(value)) {
            ret = false;
        } else {
            ret = defValue;
        }
        return ret;
    }

    public static int parseInt(String s, int defValue) {
        int ret;
        if (TextUtils.isEmpty(s)) {
            ret = defValue;
        } else {
            try {
                // Surrounding spaces, decimals and values beyond the int range throw here and fall
                // back to defValue; for example, " 7" and "2.0" both do.
                ret = Integer.valueOf(s);
            } catch (NumberFormatException e) {
                ret = defValue;
            }
        }
        return ret;
    }

    /**
     * @param context optional context to give if runnable accesses activity specific members
     */
    public static void runWhenReady(@NonNull Runnable runnable, @Nullable Context context) {
        // For a SecureActivity, the runnable is wrapped so that, when it finally runs, it goes
        // through that activity's postFragmentSafe.
        if (context instanceof SecureActivity) {
            final Runnable original = runnable;
            runnable = new Runnable() {
                @Override
                public void run() {
                    ((SecureActivity) context).postFragmentSafe(original);
                }
            };
        }
        // The flag is checked under the list's lock, which pairs with the drain in initialize().
        // Each runnable is therefore either queued before the drain or posted here.
        synchronized (pendingRunnables) {
            if (initialized) {
                BaseApplication.mainHandler.post(runnable);
            } else
                pendingRunnables.add(runnable);
        }
    }

    public static void pushAndRun(boolean waitForReady, Runnable runnable) {
        pushLoginInfo(ConfigManager.debugLogger);
        // A refresh is scheduled unless the caller waits for readiness and the config is not
        // fresh.
        if (!waitForReady || ConfigManager.isFresh()) {
            ConfigManager.scheduleRefresh(false);
        }
        synchronized (pendingRunnables) {
            if (initialized) {
                BaseApplication.mainHandler.post(runnable);
            } else
                pendingRunnables.add(runnable);
        }
    }

    /**
     * @param waitForRefresh if true and config is not fresh yet, refresh is scheduled and changes will not take place immediately
     */
    public static void pushTags(boolean waitForRefresh) {
        pushLoginInfo(ConfigManager.debugLogger);
        // Login tags are pushed either way, but no refresh is scheduled when waiting is requested
        // and the config is already fresh.
        if (waitForRefresh && ConfigManager.isFresh())
            return;
        ConfigManager.scheduleRefresh(false);
    }

    public static void pushLoginInfo(TagTarget target) {
        ILogin loginManager = BaseApplication.getLoginService();
        String user = loginManager != null ? loginManager.getDisplayName() : null;
        long EULAAgreeTimeMsc = EulaUtils.getAgreeTimeMsc();
        DateTagsPusher fn = new DateTagsPusher(target, user, EULAAgreeTimeMsc);
        // getClass() throws NullPointerException for a null target before the pusher is handed to
        // the container.
        target.getClass();
        ConfigManager.container.runExclusive(fn);
    }

    public static void pushBoolean(String key, Boolean b2) {
        // String concatenation turns a null Boolean into "null", which is the value
        // getStringWithFallback treats as manually disabled.
        ConfigManager.setOverride(key, b2 + "");
        Analytics.sendAbTestGroup();
    }

    public static void pushString(String key, String str) {
        ConfigManager.setOverride(key, str + "");
        Analytics.sendAbTestGroup();
    }

    @Deprecated
    public static final Executor executor = Executors.newSingleThreadExecutor();
}
