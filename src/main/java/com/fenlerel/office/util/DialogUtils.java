/*
 * Static helpers that work through the application context from BaseApplication whenever a caller
 * passes no context: showing dialogs without crashing on a dead window, screen-size and theme
 * checks, resource and drawable loading, package and version lookups, crash-report keys,
 * scheduling and equality checks. Many public methods are plain aliases that forward to one
 * implementation, so a behaviour change belongs in the implementation, not in each alias. The
 * class keeps no mutable state of its own; the only stored data it touches is the
 * "scheduled_times" preferences used by getScheduledTime.
 */
package com.fenlerel.office.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenlerel.debug.DebugFlags;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executor;

import app.core.KnownAppPackages;
import app.core2.BaseApplication;

/**
 * The one home of the catch-all helper that the sources import as DialogUtils under many packages:
 * showing dialogs safely, screen-size questions, package and version queries, drawables and
 * bitmaps, small equality helpers and the shared background executor.
 */
public final class DialogUtils {

    /**
     * Log tag shared by every warning and debug line written from these helpers.
     */
    private static final String TAG = "DialogUtils";

    /** The launcher activity, by name (the manifest also gives it the aliases the code uses). */
    public static final String FILE_BROWSER_CLASS = "com.fenlerel.files.NorveTroBrowserWithDrawer";

    /** The shared pool on which background tasks of the app run. */
    public static final Executor ThreadPool = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * The lowercase and uppercase names refer to the same executor object as ThreadPool, so work
     * queued through any of them competes for the same threads.
     */
    public static final Executor threadPool = ThreadPool;
    public static final Executor executor = ThreadPool;
    public static final Executor EXECUTOR = ThreadPool;

    /**
     * No instances: every member is static.
     */
    private DialogUtils() {
    }

    /**
     * Every helper that falls back to "the app" goes through here; code that runs before
     * BaseApplication has a context must pass its own context, because several callers below
     * dereference this result without a null check.
     */
    private static Context app() {
        return BaseApplication.get();
    }

    // ---------------------------------------------------------------- dialogs

    /** Shows the dialog; a window that is gone (BadTokenException and the like) gives false. */
    public static boolean showDialog(Dialog dialog) {
        // A null dialog counts as not shown rather than throwing, so callers can pass the result
        // of a builder that may have failed.
        if (dialog == null) return false;
        Context c = dialog.getContext();
        // The owner activity is taken from the dialog when it was set, otherwise from the dialog's
        // context if that context is itself an activity; a dialog built on a non-activity context
        // skips the lifecycle check.
        Activity owner = dialog.getOwnerActivity();
        if (owner == null && c instanceof Activity) owner = (Activity) c;
        // Showing on a finishing or destroyed activity would attach a window to a dead token;
        // isDestroyed exists only from API 17, so older devices rely on isFinishing and the catch
        // below.
        if (owner != null && (owner.isFinishing() || (Build.VERSION.SDK_INT >= 17 && owner.isDestroyed()))) {
            return false;
        }
        try {
            dialog.show();
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "dialog not shown", e);
            return false;
        }
    }

    public static boolean show(Dialog dialog) {
        return showDialog(dialog);
    }

    public static boolean showSafely(Dialog dialog) {
        return showDialog(dialog);
    }

    public static boolean safeShow(Dialog dialog) {
        return showDialog(dialog);
    }

    public static boolean showDialogNow(Dialog dialog) {
        return showDialog(dialog);
    }

    /** Dialog windows fill the screen on phones and keep their own size on tablets. */
    public static void applyWindowFlags(Window window) {
        if (window == null) return;
        // An unknown configuration falls back to false here, so such a window is treated as a
        // phone and stretched to fill the screen.
        if (!isTablet(window.getContext(), false)) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // The system-bar background flag exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void applyWindowStyle(Window window) {
        applyWindowFlags(window);
    }

    public static void configureWindow(Window window) {
        if (window == null) return;
        // Unlike applyWindowStyle, this also makes the window resize when the soft keyboard opens,
        // so input fields stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        applyWindowFlags(window);
    }

    public static void applyDialogStyle(Dialog dialog) {
        if (dialog == null) return;
        Window w = dialog.getWindow();
        // Keeps the keyboard hidden when the dialog first appears; note that this helper also
        // shows the dialog, through showDialog.
        if (w != null) w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        showDialog(dialog);
    }

    /** Options for a start from an activity: a null bundle gets the activity's default animation. */
    public static Bundle adjustOptions(Activity activity, Bundle options) {
        // Options the caller already built, or a missing activity, pass through unchanged; only a
        // null bundle with an activity gets the custom-animation bundle.
        if (options != null || activity == null) return options;
        return ActivityOptions.makeCustomAnimation(activity, 0, 0).toBundle();
    }

    /** Options for a start from the application context with the current activity (may be null). */
    public static Bundle withActivity(Activity activity, Bundle options) {
        // Without an activity the options are returned as given, since makeCustomAnimation needs
        // an activity context.
        if (activity == null) return options;
        return adjustOptions(activity, options);
    }

    /** Back from a screen opened from a notification goes to the launcher when nothing is below. */
    public static void handleBackPressed(Activity activity) {
        if (activity == null) return;
        // Only when this activity is the last one in its task is the browser started; otherwise
        // back behaves normally. This method does not finish the activity itself.
        if (activity.isTaskRoot()) {
            Intent i = new Intent();
            i.setComponent(getFileBrowserComponent());
            // NEW_TASK lets the browser start in its own task from this root activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(i);
            } catch (RuntimeException e) {
                Log.w(TAG, "no launcher", e);
            }
        }
    }

    /** Opens the go-premium screen for the ad place that was tapped (remove ads). */
    public static void showAdDialog(String appFlavor, Activity activity, String promoFile) {
        if (activity == null) return;
        try {
            // Reached by reflection so this class compiles without the premium screen; any
            // failure, including an exception thrown inside start, ends up in the catch and is
            // only logged.
            Class.forName("com.fenlerel.files.GoPremium.GoPremiumFC")
                    .getMethod("start", Context.class, String.class, Intent.class)
                    .invoke(null, activity, promoFile != null && !promoFile.isEmpty() ? promoFile : String.valueOf(appFlavor), null);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "go premium not available", e);
        }
    }

    // ---------------------------------------------------------------- screen size

    private static Configuration conf(Context c) {
        // A null context falls back to the application context; the result is null only when
        // neither exists.
        if (c == null) c = app();
        return c == null ? null : c.getResources().getConfiguration();
    }

    public static boolean isTablet() {
        return isTablet(null, false);
    }

    /** Smallest width of 600dp or more; defaultValue when there is no context. */
    public static boolean isTablet(Context c, boolean defaultValue) {
        Configuration cf = conf(c);
        // An undefined smallest width means the size is unknown, so the caller's default decides.
        // Example: 599dp is a phone, 600dp a tablet.
        if (cf == null || cf.smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) return defaultValue;
        return cf.smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletLayout(Context c, boolean defaultValue) {
        return isTablet(c, defaultValue);
    }

    public static boolean isTabletMode(Context c, boolean defaultValue) {
        return isTablet(c, defaultValue);
    }

    public static boolean useTabletLayout(Context c, boolean defaultValue) {
        return isTablet(c, defaultValue);
    }

    /** Screen size class large or larger. */
    public static boolean isLargeScreen(Context c, boolean defaultValue) {
        Configuration cf = conf(c);
        if (cf == null) return defaultValue;
        // screenLayout packs several fields; the mask keeps only the size class, whose values grow
        // from small to xlarge, so the comparison covers large and xlarge.
        int size = cf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) return defaultValue;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeLayout(Context c, boolean defaultValue) {
        return isLargeScreen(c, defaultValue);
    }

    /** Current width of 720dp or more (two panes side by side). */
    public static boolean isWideScreen(Context c, boolean defaultValue) {
        Configuration cf = conf(c);
        // Unlike isTablet this uses the current width, so a phone in landscape at 720dp or more
        // also counts as wide.
        if (cf == null || cf.screenWidthDp == Configuration.SCREEN_WIDTH_DP_UNDEFINED) return defaultValue;
        return cf.screenWidthDp >= 720;
    }

    public static boolean isWideLayout(Context c, boolean defaultValue) {
        return isWideScreen(c, defaultValue);
    }

    public static boolean isTwoPane(Context c, boolean defaultValue) {
        return isWideScreen(c, defaultValue);
    }

    /**
     * Uses the application configuration and treats an unknown width as not multipane.
     */
    public static boolean isMultipane() {
        return isWideScreen(null, false);
    }

    /** Small screens (smallest width under 360dp or height under 600dp). */
    public static boolean isCompact(Context c, boolean defaultValue) {
        Configuration cf = conf(c);
        if (cf == null || cf.smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) return defaultValue;
        // Either test is enough. Example: smallest width 400dp with height 560dp is compact, and
        // so is 340dp at any height; an undefined height only skips the second test.
        return cf.smallestScreenWidthDp < 360 || (cf.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED && cf.screenHeightDp < 600);
    }

    public static boolean isDarkTheme(Context c, boolean defaultValue) {
        Configuration cf = conf(c);
        if (cf == null) return defaultValue;
        // The night bits of uiMode follow the system or app dark setting; undefined leaves the
        // decision to the caller.
        int night = cf.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_UNDEFINED) return defaultValue;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isTv(Context c, boolean defaultValue) {
        if (c == null) c = app();
        if (c == null) return defaultValue;
        UiModeManager m = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
        // Asks the UI mode service rather than the configuration, so the answer reflects the
        // current mode type of the device.
        return m == null ? defaultValue : m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isFullScreen(Activity a, boolean defaultValue) {
        // Reads the window's own flags, so a window that hides the status bar by other means is
        // not reported as full screen.
        if (a == null || a.getWindow() == null) return defaultValue;
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Translucent status bars exist from KitKat on; a bool resource may turn them off. */
    public static boolean isTranslucentDisabled(Context c, boolean defaultValue) {
        // Below API 19 translucent bars are always reported as disabled, whatever the resource
        // says.
        if (Build.VERSION.SDK_INT < 19) return true;
        return boolResource(c, "disable_translucent_status", defaultValue);
    }

    public static boolean useTransparentStatusBar(Context c, boolean defaultValue) {
        if (Build.VERSION.SDK_INT < 21) return false;
        // The resource says "disabled", so the answer is its negation; the fallback is inverted
        // too, so a missing resource yields defaultValue. Below API 21 the answer is always false.
        return !boolResource(c, "disable_translucent_status", !defaultValue);
    }

    public static boolean isNewLayout(Context c, boolean defaultValue) {
        return boolResource(c, "use_new_sign_in_layout", defaultValue);
    }

    public static boolean shouldShowLibrary(Context c, boolean defaultValue) {
        return boolResource(c, "show_library_in_drawer", !defaultValue);
    }

    public static boolean isInsetDisabled() {
        return boolResource(null, "disable_top_inset", false);
    }

    /** The system navigation mode: 0 three buttons, 1 two buttons, 2 gestures. */
    public static int getInsetMode() {
        Resources r = Resources.getSystem();
        // Reads a framework integer resource by name at runtime; when the platform does not define
        // it the identifier is 0 and three-button mode is assumed.
        int id = r.getIdentifier("config_navBarInteractionMode", "integer", "android");
        return id != 0 ? r.getInteger(id) : 0;
    }

    public static boolean isCollaborationSupported() {
        // Without the resource, collaboration counts as supported from API 21 on.
        return boolResource(null, "collaboration_supported", Build.VERSION.SDK_INT >= 21);
    }

    private static boolean boolResource(Context c, String name, boolean defaultValue) {
        if (c == null) c = app();
        if (c == null) return defaultValue;
        // Looked up by name in the app's own package, so a build that omits the resource quietly
        // gets defaultValue instead of a missing-resource exception.
        int id = c.getResources().getIdentifier(name, "bool", c.getPackageName());
        return id != 0 ? c.getResources().getBoolean(id) : defaultValue;
    }

    /** Ctrl or Shift held: the keys that extend a selection. */
    public static boolean isMultiSelectModifier(KeyEvent event) {
        // A null event counts as no modifier held.
        return event != null && (event.isCtrlPressed() || event.isShiftPressed());
    }

    // ---------------------------------------------------------------- drawables and bitmaps

    public static Drawable getDrawable(int resId) {
        return getDrawable(app(), resId);
    }

    public static Drawable getDrawable(Context c, int resId) {
        // Resource id 0 never names a drawable, so it gives null instead of an exception.
        if (resId == 0) return null;
        // AppCompatResources can inflate vector drawables on older API levels, which plain
        // Resources cannot.
        return AppCompatResources.getDrawable(c != null ? c : app(), resId);
    }

    public static Drawable loadDrawable(int resId) {
        return getDrawable(resId);
    }

    public static Drawable loadDrawable(Context c, int resId) {
        return getDrawable(c, resId);
    }

    public static Drawable getLocationIcon(int resId) {
        return getDrawable(resId);
    }

    /** The drawable tinted with the color of the given color resource. */
    public static Drawable getTintedDrawable(Context c, int resId) {
        Drawable d = getDrawable(c, resId);
        if (d == null) return null;
        // mutate() gives the drawable its own state, so tinting it does not recolour other users
        // of the same resource; wrap() makes DrawableCompat tinting work below API 21.
        d = DrawableCompat.wrap(d.mutate());
        android.util.TypedValue tv = new android.util.TypedValue();
        // The tint is the theme's colorAccent; when the theme does not resolve that attribute the
        // drawable comes back untinted.
        if ((c != null ? c : app()).getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, tv, true)) {
            DrawableCompat.setTint(d, tv.data);
        }
        return d;
    }

    /** The drawable inside a transparent border of inset pixels on each side. */
    public static Drawable addInset(Drawable icon, int inset) {
        return icon == null ? null : new InsetDrawable(icon, inset);
    }

    public static Bitmap addInset(Bitmap icon, int inset) {
        if (icon == null) return null;
        // The new bitmap grows by the inset on every side. Example: a 48x48 icon with inset 4
        // becomes 56x56 with the icon drawn at (4, 4) and a transparent frame around it.
        Bitmap out = Bitmap.createBitmap(icon.getWidth() + 2 * inset, icon.getHeight() + 2 * inset, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(icon, inset, inset, null);
        return out;
    }

    public static Bitmap getBitmap(int resId) {
        Drawable d = getDrawable(resId);
        if (d == null) return null;
        // Uses the drawable's intrinsic size, which for a bitmap resource lets the private
        // overload hand back its bitmap directly.
        return getBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    public static Bitmap getBitmap(int resId, int width, int height) {
        return getBitmap(getDrawable(resId), width, height);
    }

    private static Bitmap getBitmap(Drawable d, int width, int height) {
        if (d == null) return null;
        // When the requested size equals the intrinsic size, the drawable's bitmap object is
        // returned instead of drawing a new one, so callers should not change or recycle it.
        if (d instanceof BitmapDrawable && width == d.getIntrinsicWidth() && height == d.getIntrinsicHeight()) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is raised to at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // The drawable is stretched to fill the whole bitmap.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return b;
    }

    // ---------------------------------------------------------------- packages and versions

    private static PackageInfo ownPackage() {
        Context c = app();
        try {
            // Flags 0 ask only for the basic package fields, which is all the version getters
            // need.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        // Null or empty names are rejected before asking the package manager.
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            app().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        return isAppInstalled(packageName);
    }

    public static boolean isPackageAvailable(String packageName) {
        return isAppInstalled(packageName);
    }

    public static boolean isAppInstalledOrNot(String packageName) {
        return isAppInstalled(packageName);
    }

    public static boolean isPackagePresent(String packageName) {
        return isAppInstalled(packageName);
    }

    public static boolean hasPackage(String packageName) {
        return isAppInstalled(packageName);
    }

    public static boolean isAppLaunchable(String packageName) {
        // Installed is not enough here: the package must also have a launcher activity.
        return packageName != null && app().getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void launchApp(String packageName) {
        // Does nothing when the package is null or has no launcher activity.
        Intent i = packageName == null ? null : app().getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) return;
        // NEW_TASK is needed because the start goes through the application context, not an
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(i);
    }

    /** The first of the packages that is installed, or null. */
    public static String findInstalledPackage(String... packageNames) {
        // Order matters: the first installed name in the argument list wins.
        if (packageNames == null) return null;
        for (String p : packageNames) {
            if (isAppInstalled(p)) return p;
        }
        return null;
    }

    /** The first installed package of the list, or this app's own package when none is. */
    public static String resolvePackageName(String... packageNames) {
        String p = findInstalledPackage(packageNames);
        // Never null: falls back to this app's package name.
        return p != null ? p : app().getPackageName();
    }

    public static boolean isKnownPackage(String packageName) {
        return KnownAppPackages.isKnownAppPackage(packageName);
    }

    /** Share targets: every package but this app itself. */
    public static boolean isAllowedPackage(String packageName) {
        // Null is not allowed; the comparison is an exact match of the package name.
        return packageName != null && !packageName.equals(app().getPackageName());
    }

    public static Context getPackageContext(String packageName) {
        try {
            return app().createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            return null;
        }
    }

    /** Opens the install link; with no app for it, the ActivityNotFoundException reaches the caller, which tries its other links. */
    public static void openInstallLink(Activity activity, String appName, String url, String source) {
        if (activity == null || url == null) return;
        Log.i(TAG, "install " + appName + " from " + source);
        // Only an INFO line is logged before starting; unlike showDialog, failures here are not
        // caught.
        activity.startActivity(createViewIntent(Uri.parse(url)));
    }

    public static Intent createIntent(Uri uri) {
        return createViewIntent(uri);
    }

    public static Intent createViewIntent(Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the same intent start from a non-activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static ComponentName getFileBrowserComponent() {
        // Built from the class name string, so the component resolves through the manifest at
        // start time.
        return new ComponentName(app(), FILE_BROWSER_CLASS);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo pi = ownPackage();
        // 0 stands for an unknown version when the own package cannot be read.
        return pi == null ? 0 : pi.versionCode;
    }

    public static int getVersion() {
        return getVersionCode();
    }

    public static String getBuildNumber() {
        // The version code as text, for example 1234 becomes "1234".
        return String.valueOf(getVersionCode());
    }

    public static String getVersionName() {
        PackageInfo pi = ownPackage();
        // Never null: a missing package or version name gives the empty string.
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getAppTitle() {
        Context c = app();
        // loadLabel returns a CharSequence; String.valueOf turns it into plain text.
        return String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager()));
    }

    /** The client id under which this app talks to the account server: its package name. */
    public static String getClientId() {
        return app().getPackageName();
    }

    public static Context getContext() {
        return app();
    }

    public static Context getAppContext() {
        return app();
    }

    public static boolean isSystemBuild() {
        // True only for an app installed as part of the system image.
        return (app().getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isPreloaded() {
        int f = app().getApplicationInfo().flags;
        // Also true for a system app that has since been updated through a normal install.
        return (f & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** The licence's own answer (LicenseManager of the money part, reached by name). */
    public static boolean isPremium() {
        try {
            // Looked up by name so this class does not depend on the billing code at compile time;
            // a missing class or method or a non-Boolean answer reports not premium.
            Class<?> lm = Class.forName("app.billing.purchase.LicenseManager");
            Object instance = lm.getMethod("getInstance").invoke(null);
            return instance != null && (Boolean) lm.getMethod("isPremium").invoke(instance);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "licence state unknown", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- device and locale

    public static String getLanguage() {
        // The JVM default locale's language code, which may differ from the configuration locale
        // returned by getLocale.
        return Locale.getDefault().getLanguage();
    }

    public static Locale getLocale() {
        Configuration cf = conf(null);
        // From API 24 the configuration holds a locale list; its first entry is the one the
        // resources use.
        if (cf != null && Build.VERSION.SDK_INT >= 24 && !cf.getLocales().isEmpty()) return cf.getLocales().get(0);
        return Locale.getDefault();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** MCC and MNC of the network operator, or "" without one. */
    public static String getOperator() {
        TelephonyManager tm = telephony();
        String s = tm == null ? null : tm.getNetworkOperator();
        // The operator code is three digits of country code followed by two or three of network
        // code; a missing service or value gives the empty string.
        return s == null ? "" : s;
    }

    public static String getOperatorName() {
        TelephonyManager tm = telephony();
        String s = tm == null ? null : tm.getNetworkOperatorName();
        return s == null ? "" : s;
    }

    /** The device id apps may read (Settings.Secure.ANDROID_ID); null when there is none. */
    public static String getPhoneDeviceId() {
        // May return null, which callers must handle.
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a connecting
        // network counts as unavailable.
        return ni != null && ni.isConnected();
    }

    /** Preference sync runs when there is a network and background data is not restricted. */
    public static boolean isSyncAllowed() {
        if (!isNetworkAvailable()) return false;
        if (Build.VERSION.SDK_INT >= 24) {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 24 Data Saver can block background traffic for this app; enabled
            // restriction blocks sync, while whitelisted or disabled allow it.
            return cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        return true;
    }

    // ---------------------------------------------------------------- scheduling

    /**
     * The next moment, at or after now, that falls at this device's own minute between the two
     * hours. The minute is drawn once per key and kept, so that devices spread their work.
     */
    public static long getScheduledTime(String key, int fromHour, int toHour) {
        SharedPreferences prefs = app().getSharedPreferences("scheduled_times", Context.MODE_PRIVATE);
        // The window length in minutes, at least 1. Example: 2 to 4 gives 120 minutes; equal
        // hours, or toHour before fromHour, give 1, so the time is exactly fromHour.
        int span = Math.max(1, (toHour - fromHour) * 60);
        int minute = prefs.getInt(key, -1);
        // A stored minute outside the current window, for example after the hours for this key
        // changed, is drawn again and saved.
        if (minute < 0 || minute >= span) {
            minute = new Random().nextInt(span);
            prefs.edit().putInt(key, minute).apply();
        }
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // Starts from fromHour today and adds the stored minute. Example: minute 75 with fromHour
        // 2 gives 03:15.
        cal.set(Calendar.HOUR_OF_DAY, fromHour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, minute);
        // A moment already passed today moves to the same time tomorrow, so the result is never
        // earlier than now.
        if (cal.getTimeInMillis() < now) cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }

    /** Milliseconds from now until {@link #getScheduledTime}. */
    public static long getTimeBetweenHours(String key, int fromHour, int toHour) {
        // Clamped at 0 because the current time is read again after getScheduledTime computed its
        // own now.
        return Math.max(0, getScheduledTime(key, fromHour, toHour) - System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- equality

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean urisEqual(Uri a, Uri b) {
        return Objects.equals(a, b);
    }

    public static boolean areListsEqual(List<?> a, List<?> b) {
        return Objects.equals(a, b);
    }

    public static boolean listEqualsNullSafe(Object a, Object b) {
        // Two arrays are compared element by element; for other values, including one array and
        // one non-array, Objects.equals applies, which for arrays is identity.
        if (a instanceof Object[] && b instanceof Object[]) return java.util.Arrays.equals((Object[]) a, (Object[]) b);
        return Objects.equals(a, b);
    }

    /** Two stored values are the same (a missing value equals only a missing value). */
    public static boolean updateValue(String serverValue, String clientValue) {
        return Objects.equals(serverValue, clientValue);
    }

    /** The same JSON text, ignoring whitespace around it; null and "" count as no JSON. */
    public static boolean isSameJson(String a, String b) {
        // Text comparison, not structural: after trimming, "{\"a\":1}" and "{ \"a\": 1 }" still
        // differ.
        String x = a == null ? "" : a.trim();
        String y = b == null ? "" : b.trim();
        return x.equals(y);
    }

    /** Two file paths name the same folder (a trailing separator does not count). */
    public static boolean pathMatches(String a, String b) {
        // A missing path matches nothing, not even another missing path.
        if (a == null || b == null) return false;
        while (a.length() > 1 && a.endsWith("/")) a = a.substring(0, a.length() - 1);
        while (b.length() > 1 && b.endsWith("/")) b = b.substring(0, b.length() - 1);
        // The loops stop at length 1, so a lone "/" survives as the root. Example:
        // "/sdcard/Download/" matches "/sdcard/Download".
        return a.equals(b);
    }

    /** Compares an expected signature with a computed one in constant time. */
    public static boolean verifySignature(String expected, String computed) {
        if (expected == null || computed == null) return false;
        // Null on either side fails; both sides are compared as UTF-8 bytes, so they must match
        // exactly, case included.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), computed.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- crash reporting keys

    public static FirebaseCrashlytics getCrashlytics() {
        try {
            // getInstance throws when Firebase is not initialised, so null here means crash
            // reporting is unavailable.
            return FirebaseCrashlytics.getInstance();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Records a key for crash reports. */
    public static void putValue(String key, String value) {
        FirebaseCrashlytics c = getCrashlytics();
        if (c != null) c.setCustomKey(key, value);
        // The key and value reach logcat only when the trace flag is on.
        if (DebugFlags.TRACE_UTILS_LOGS.on) Log.d(TAG, key + "=" + value);
    }

    public static void setKeyValue(String key, String value) {
        putValue(key, value);
    }

    public static void setCustomKey(String key, String value) {
        putValue(key, value);
    }

    public static void logException(Throwable t) {
        if (t == null) return;
        FirebaseCrashlytics c = getCrashlytics();
        if (c != null) c.recordException(t);
        // Written to logcat even when Crashlytics is unavailable, so the exception is never
        // silently dropped.
        Log.e(TAG, "non-fatal", t);
    }
}
