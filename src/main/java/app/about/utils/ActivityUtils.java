/*
 * Static helpers that reach the application through BaseApplication.get(), so each can be called
 * without an activity in hand. They name the app's screens as components and start activities and
 * services, with failures logged rather than thrown. They also run work on a shared pool or the
 * main thread, build tinted drawables and bitmaps, and query installed packages. Others read build
 * settings from resources and manifest meta-data and classify network errors. Many public methods
 * are aliases that forward to one implementation, so a change there reaches every alias.
 */
package app.about.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenlerel.office.util.DialogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLException;

import app.core2.BaseApplication;

/**
 * The one home of the catch-all helper that the sources import as ActivityUtils under many
 * packages: components of the app's own screens, starting activities and services, drawables and
 * bitmaps, package and install queries, build configuration strings, schedules and the executor.
 */
public final class ActivityUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * All three executor fields hold the same DialogUtils.ThreadPool instance, so work sent
     * through any of them shares one pool.
     */
    public static final Executor executor = DialogUtils.ThreadPool;
    public static final Executor EXECUTOR = executor;
    public static final Executor backgroundExecutor = executor;

    /** Orientation values the screens keep while they lock to portrait. */
    public static final int unusedState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static final int orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    public static final int lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int requiredDimensionPixelSize = 0;
    public static final int defaultMode = 0;
    /** Intent flags for a screen opened from outside an activity. */
    public static final int DEFAULT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK;
    public static final int defaultFlags = DEFAULT_FLAGS;
    public static final int flags = 0;
    /**
     * Read once when the class loads; it is the device's API level, not the level the app targets.
     */
    public static final int apiLevel = Build.VERSION.SDK_INT;
    public static final int nameOrEmailId = 0;
    public static final String defaultContentName = "";

    /** Store codes for {@link #getCurrentStore()}. */
    public static final int STORE_OTHER = 0;
    /**
     * Returned by getCurrentStore when the installer is UPDATE_CENTER_PACKAGE. Any other
     * installer, or none at all, gives STORE_OTHER.
     */
    public static final int STORE_UPDATE_CENTER = 1;
    private static final String UPDATE_CENTER_PACKAGE = "com.sonyericsson.updatecenter";

    /**
     * Class names of the app's own screens. ComponentName pairs them with the running package, so
     * they must match the class names declared in the manifest for an intent to resolve.
     */
    private static final String LAUNCHER = "com.fenlerel.files.NorveTroBrowserWithDrawer";
    private static final String GO_PREMIUM = "com.fenlerel.files.GoPremium.GoPremiumFC";
    private static final String PRIVOVIA_PROGRESS = "com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity";
    private static final String MUSIC_PLAYER = "com.fenlerel.files.MusicPlayerActivity";

    private ActivityUtils() {
    }

    /**
     * Every helper here uses the application context, so no activity is held. Activity starts made
     * from this context need FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context app() {
        return BaseApplication.get();
    }

    // ---------------------------------------------------------------- components

    public static ComponentName getMainActivityComponent() {
        // The launcher, main, file-browser and browser components all resolve to this one class.
        return new ComponentName(app(), LAUNCHER);
    }

    public static ComponentName getLauncherComponent() {
        return getMainActivityComponent();
    }

    public static ComponentName getMainComponent() {
        return getMainActivityComponent();
    }

    public static ComponentName getFileBrowserComponent() {
        return getMainActivityComponent();
    }

    public static ComponentName getBrowserComponent() {
        return getMainActivityComponent();
    }

    public static ComponentName getGoPremiumComponent() {
        return new ComponentName(app(), GO_PREMIUM);
    }

    public static ComponentName getPrivoViaActivityComponent() {
        return new ComponentName(app(), PRIVOVIA_PROGRESS);
    }

    /** The full-screen music player (an alias of the launcher). */
    public static ComponentName getFullscreenComponent() {
        return new ComponentName(app(), MUSIC_PLAYER);
    }

    // ---------------------------------------------------------------- starting things

    public static Intent createViewIntent(Uri uri) {
        return DialogUtils.createViewIntent(uri);
    }

    /**
     * Builds the same intent as createViewIntent.
     */
    public static Intent createIntent(Uri uri) {
        return DialogUtils.createViewIntent(uri);
    }

    /** Starts an activity from the application; false when nothing handles the intent. */
    public static boolean startSafely(Intent intent) {
        try {
            // The application context is not an activity, so Android refuses a start without
            // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object, and the
            // caller still sees it afterwards.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing handler or a missing permission is logged and reported as false. Any other
            // runtime exception still propagates.
            Log.w(TAG, "not started: " + intent, e);
            return false;
        }
    }

    public static ComponentName startService(Intent intent) {
        // Unlike startServiceSafely, failures propagate to the caller; the result is null when no
        // such service exists.
        return app().startService(intent);
    }

    /** Starts the service; a start refused in the background (IllegalStateException) is logged. */
    public static boolean startServiceSafely(Intent intent) {
        try {
            // A null ComponentName, meaning no such service was found, also becomes false.
            return app().startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "service not started: " + intent, e);
            return false;
        }
    }

    /** A foreground-service start from Android O on, a plain start before. */
    public static void startServiceCompat(Intent intent) {
        // From Android O on, the started service must call startForeground within the system's
        // time limit, or the system stops it with an error.
        ContextCompat.startForegroundService(app(), intent);
    }

    public static void enqueueWork(Class<?> cls, int jobId, Intent work) {
        // JobIntentService requires the same jobId for every enqueue of a given service class.
        JobIntentService.enqueueWork(app(), cls, jobId, work);
    }

    public static void launchApp(String packageName) {
        DialogUtils.launchApp(packageName);
    }

    public static boolean openMarket(String packageName) {
        // Null gives false without building an intent.
        if (packageName == null) return false;
        return startSafely(createViewIntent(Uri.parse("market://details?id=" + packageName)));
    }

    /** Opens a store or web link for the named product; falls back to the browser for market links. */
    public static void openMarketLink(Activity activity, String name, String url, String source) {
        // No referrer is added here; name and source only reach the log.
        openUrl(activity, name, url, null, source);
    }

    public static void openUrl(Activity activity, String name, String url, String referrer, String source) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        if (referrer != null) uri = uri.buildUpon().appendQueryParameter("referrer", referrer).build();
        Log.i(TAG, "open " + name + " from " + source);
        Intent i = createViewIntent(uri);
        try {
            // Without an activity, the start goes through startSafely. A false result from it is
            // turned into ActivityNotFoundException, so both paths share the fallback below.
            if (activity != null) activity.startActivity(i);
            else if (!startSafely(i)) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException e) {
            // Only market links that carry an id get a fallback: the same id is opened as the
            // store's web page, through startSafely. Any other link that nothing handles is only
            // logged.
            if ("market".equals(uri.getScheme()) && uri.getQueryParameter("id") != null) {
                startSafely(createViewIntent(Uri.parse("https://play.google.com/store/apps/details?id=" + uri.getQueryParameter("id"))));
            } else {
                Log.w(TAG, "no app for " + uri, e);
            }
        }
    }

    public static void openUpdatesLink(Activity activity, String name, String url, String referrer, boolean newTask, String source) {
        openUrl(activity, name, url, referrer, source);
    }

    public static boolean canOpenUrl() {
        return isLinkAllowed();
    }

    /** Links can be opened when some app handles a web page. */
    public static boolean isLinkAllowed() {
        // A bare https URI stands for any web link. The answer is true when at least one activity
        // resolves it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return !app().getPackageManager().queryIntentActivities(i, 0).isEmpty();
    }

    /** Back from a screen opened from a notification: the launcher when nothing is below it. */
    public static void handleBackPressed(Activity activity) {
        DialogUtils.handleBackPressed(activity);
    }

    public static void onNotificationBackPressed(Activity activity) {
        // Does nothing for null. Otherwise the back handling runs before finish, so the launcher
        // path starts while this screen closes.
        if (activity == null) return;
        handleBackPressed(activity);
        activity.finish();
    }

    /** Before a screen finishes: its result-less task goes back to the launcher if it is the root. */
    public static void prepareToFinish(Activity activity) {
        // Only a task root that was not started for a result takes the launcher path. A screen
        // opened with startActivityForResult just finishes back to its caller.
        if (activity != null && activity.isTaskRoot() && activity.getCallingActivity() == null) {
            handleBackPressed(activity);
        }
    }

    // ---------------------------------------------------------------- threads

    public static void execute(Runnable r) {
        // A null runnable is ignored rather than handed to the pool.
        if (r != null) executor.execute(r);
    }

    public static void runTask(Runnable r) {
        execute(r);
    }

    public static void post(Runnable r) {
        // Always posts, even when called on the main thread, so r runs after the current message.
        // runOnUiThread runs r at once in that case instead.
        if (r != null) BaseApplication.mainHandler.post(r);
    }

    /** Runs now on the main thread, or posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (r == null) return;
        // Comparing loopers tells whether this call is already on the main thread. If it is, r
        // runs synchronously, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else BaseApplication.mainHandler.post(r);
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void runOnMain(Runnable r) {
        runOnUiThread(r);
    }

    // ---------------------------------------------------------------- keys

    /** The event's key is one of the keys given. */
    public static boolean isKeyCombo(KeyEvent event, int... keyCodes) {
        if (event == null) return false;
        // Matches any one of the codes, not several keys held together. Passing no codes gives
        // false.
        for (int k : keyCodes) {
            if (event.getKeyCode() == k) return true;
        }
        return false;
    }

    public static boolean isKey(KeyEvent event, int keyCode) {
        return event != null && event.getKeyCode() == keyCode;
    }

    public static InputManager getInputManager() {
        return (InputManager) app().getSystemService(Context.INPUT_SERVICE);
    }

    // ---------------------------------------------------------------- drawables and bitmaps

    private static int colorOf(int colorOrRes) {
        // Colour resources of the app have the package id 0x7f and no other high bits.
        if ((colorOrRes >>> 24) == 0x7f) {
            // The lookup is still guarded, because a colour value whose alpha byte happens to be
            // 0x7f also passes the test. If that value names no colour resource, the exception
            // leaves it as given.
            try {
                return ContextCompat.getColor(app(), colorOrRes);
            } catch (RuntimeException notAResource) {
                return colorOrRes;
            }
        }
        return colorOrRes;
    }

    /** The drawable tinted with a colour (a colour value or a colour resource). */
    public static Drawable getTintedDrawable(int resId, int colorOrRes) {
        // Null when the resource gives no drawable.
        Drawable d = DialogUtils.getDrawable(resId);
        if (d == null) return null;
        // mutate keeps the tint on this drawable only, instead of on every drawable that shares
        // state from the same resource. wrap lets the tint apply on older API levels.
        d = DrawableCompat.wrap(d.mutate());
        DrawableCompat.setTint(d, colorOf(colorOrRes));
        return d;
    }

    public static void setImageTint(ImageView view, int color, PorterDuff.Mode mode) {
        // Null views are ignored; the filter replaces any earlier one on the view.
        if (view != null) view.setColorFilter(color, mode);
    }

    public static void tintIcon(Drawable icon, int color, PorterDuff.Mode mode) {
        if (icon != null) icon.setColorFilter(new PorterDuffColorFilter(color, mode));
    }

    public static Bitmap drawableToBitmap(Drawable d, int width, int height) {
        if (d == null) return null;
        // Sizes below 1 are raised to 1, because Bitmap.createBitmap rejects zero or negative
        // sizes. The drawable is stretched over the whole bitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }

    public static Bitmap scaleIcon(Drawable d, int width, int height) {
        return drawableToBitmap(d, width, height);
    }

    public static Bitmap loadBitmap(int resId, int width, int height) {
        return drawableToBitmap(DialogUtils.getDrawable(resId), width, height);
    }

    public static Bitmap loadBitmap(int resId) {
        Drawable d = DialogUtils.getDrawable(resId);
        if (d == null) return null;
        // A BitmapDrawable's own bitmap is returned itself, so any change to it shows wherever
        // that drawable is drawn.
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        // Drawables without an intrinsic size report -1, which drawableToBitmap raises to a 1 by 1
        // bitmap.
        return drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    public static Bitmap getBitmap(int resId) {
        return loadBitmap(resId);
    }

    public static Bitmap bitmapFromDrawable(int resId) {
        return loadBitmap(resId);
    }

    public static Bitmap createBitmapFromDrawable(int resId, int width, int height) {
        return loadBitmap(resId, width, height);
    }

    /** A filled circle of the background colour with the icon, tinted, in its middle. */
    public static Bitmap createIconBitmap(int backgroundColor, int width, int height, int iconWidth, int iconHeight, int iconRes, int iconTint) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(backgroundColor);
        // The radius is half the shorter side. A 96 by 64 bitmap gets a circle of radius 32
        // centred at (48, 32), touching the top and bottom edges.
        c.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, p);
        Drawable icon = DialogUtils.getDrawable(iconRes);
        if (icon != null) {
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, iconTint);
            // The icon is centred by integer halves: a 96-pixel-wide bitmap with a 48-pixel icon
            // gives a left edge of 24. An odd difference leaves the icon one pixel nearer the left
            // or top.
            int l = (width - iconWidth) / 2, t = (height - iconHeight) / 2;
            icon.setBounds(l, t, l + iconWidth, t + iconHeight);
            icon.draw(c);
        }
        return b;
    }

    public static Bitmap createAvatarBitmap(int backgroundColor, int width, int height, int iconWidth, int iconHeight, int iconRes, int iconTint) {
        return createIconBitmap(backgroundColor, width, height, iconWidth, iconHeight, iconRes, iconTint);
    }

    // ---------------------------------------------------------------- status bar and orientation

    public static void setStatusBarColor(int color, Context context) {
        // Window.setStatusBarColor exists from API 21 on; older devices and non-activity contexts
        // are left unchanged.
        if (Build.VERSION.SDK_INT < 21 || !(context instanceof Activity)) return;
        Window w = ((Activity) context).getWindow();
        if (w != null) w.setStatusBarColor(color);
    }

    public static int getStatusBarColor(Context context) {
        // 0 here means "not available", the same value as fully transparent black.
        if (Build.VERSION.SDK_INT < 21 || !(context instanceof Activity)) return 0;
        Window w = ((Activity) context).getWindow();
        return w == null ? 0 : w.getStatusBarColor();
    }

    /** Puts the status bar colour saved in the hint back. */
    public static void restoreActivityState(int statusBarColor, Context context) {
        setStatusBarColor(statusBarColor, context);
    }

    /** SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT for the current configuration. */
    public static int getScreenOrientation() {
        // Only landscape is told apart; every other configuration, square or undefined included,
        // reports portrait.
        int o = app().getResources().getConfiguration().orientation;
        return o == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getCurrentOrientation() {
        return getScreenOrientation();
    }

    // ---------------------------------------------------------------- packages, install, store

    public static String findInstalledPackage(String[] packageNames) {
        return DialogUtils.findInstalledPackage(packageNames);
    }

    /** The first installed package whose version code is at least minVersion (-1: any). */
    @SuppressWarnings("deprecation")
    public static String findInstalledPackage(String[] packageNames, int minVersion) {
        // Tries the names in array order and returns the first that is installed and new enough,
        // so the order sets the preference.
        if (packageNames == null) return null;
        PackageManager pm = app().getPackageManager();
        for (String p : packageNames) {
            try {
                PackageInfo pi = pm.getPackageInfo(p, 0);
                // With minVersion 5, a package at version 5 is accepted and one at version 4 is
                // skipped.
                if (minVersion < 0 || pi.versionCode >= minVersion) return p;
            } catch (PackageManager.NameNotFoundException ignored) {
                // next one
            }
        }
        return null;
    }

    public static String findPackageWithMinVersion(String[] packageNames, int minVersion) {
        return findInstalledPackage(packageNames, minVersion);
    }

    public static String getFirstPackage(String[] packageNames) {
        return findInstalledPackage(packageNames, -1);
    }

    /** The authority of the first content provider of the first installed package, or null. */
    public static String findAuthority(String[] packageNames) {
        // Looks only at the first installed package. A later package in the list is not tried,
        // even when the first declares no providers.
        String p = findInstalledPackage(packageNames, -1);
        if (p == null) return null;
        try {
            PackageInfo pi = app().getPackageManager().getPackageInfo(p, PackageManager.GET_PROVIDERS);
            if (pi.providers != null) {
                for (ProviderInfo info : pi.providers) {
                    // An authority attribute can list several authorities separated by semicolons;
                    // only the first is returned. For example, "a.files;a.docs" gives "a.files".
                    if (info.authority != null) return info.authority.split(";")[0];
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // gone meanwhile
        }
        return null;
    }

    private static PackageInfo own() {
        try {
            // A lookup of the app's own package. When it is not found the result is null, and the
            // callers below turn that into 0.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getFirstInstallTime() {
        PackageInfo pi = own();
        // Milliseconds since the epoch, as PackageInfo reports them.
        return pi == null ? 0 : pi.firstInstallTime;
    }

    public static long getLastUpdateTime() {
        PackageInfo pi = own();
        return pi == null ? 0 : pi.lastUpdateTime;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        // A null context falls back to the application, which answers for the same package.
        Context c = context != null ? context : app();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getInstallerPackage() {
        try {
            // The platform throws IllegalArgumentException for a package it doesn't know. Null
            // also comes back when no installer is recorded for the app.
            return app().getPackageManager().getInstallerPackageName(app().getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getCurrentInstaller() {
        return getInstallerPackage();
    }

    public static int getCurrentStore() {
        // The literal's equals handles a null installer, which therefore falls to STORE_OTHER.
        return UPDATE_CENTER_PACKAGE.equals(getInstallerPackage()) ? STORE_UPDATE_CENTER : STORE_OTHER;
    }

    public static int getUpdateCenterStore() {
        // A constant only; it says nothing about how this copy was installed.
        return STORE_UPDATE_CENTER;
    }

    // ---------------------------------------------------------------- configuration

    /** A build configuration string (string resource of that name), "" when the build has none. */
    public static String getConfigString(String name) {
        Context c = app();
        // getIdentifier returns 0 for a missing name, which gives "", so a build can leave a
        // setting out without a crash.
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id != 0 ? c.getString(id) : "";
    }

    public static String getStringValue(String name) {
        return getConfigString(name);
    }

    /**
     * Reads a string resource of the app, not an operating-system property.
     */
    public static String getSystemProperty(String name) {
        return getConfigString(name);
    }

    public static String getResourceString(String name) {
        return getConfigString(name);
    }

    private static Bundle metaData() {
        try {
            // Without GET_META_DATA, the returned metaData would be null.
            ApplicationInfo ai = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataString(String key) {
        Bundle md = metaData();
        Object v = md == null ? null : md.get(key);
        // Values the manifest stores as numbers or booleans come back as text, so true becomes
        // "true". A missing key or bundle gives null.
        return v == null ? null : String.valueOf(v);
    }

    public static String getMetaData(String key) {
        return getMetaDataString(key);
    }

    private static boolean boolResource(String name, boolean defaultValue) {
        Context c = app();
        int id = c.getResources().getIdentifier(name, "bool", c.getPackageName());
        // A missing bool resource gives defaultValue, which is true for every flag below.
        return id != 0 ? c.getResources().getBoolean(id) : defaultValue;
    }

    public static boolean trackingEnabled() {
        return boolResource("tracking_enabled", true);
    }

    public static boolean isPromoAllowed() {
        return boolResource("promo_allowed", true);
    }

    public static boolean isCategoriesEnabled() {
        return boolResource("categories_enabled", true);
    }

    public static boolean hasNavigationDrawer() {
        return boolResource("has_navigation_drawer", true);
    }

    /** Video keeps playing when the screen goes to the background only in picture-in-picture. */
    public static boolean shouldKeepPlaying() {
        Activity a = BaseApplication.get().getCurrentActivityOrNull();
        // Only the current activity counts. isInPictureInPictureMode needs API 24, so before that
        // the answer is false.
        return a != null && Build.VERSION.SDK_INT >= 24 && a.isInPictureInPictureMode();
    }

    public static boolean isPremiumUser() {
        return DialogUtils.isPremium();
    }

    public static String getLanguage() {
        return DialogUtils.getLanguage();
    }

    public static String getCurrentLanguage() {
        // Reads the device's default locale, unlike getLanguage, which asks DialogUtils.
        return Locale.getDefault().getLanguage();
    }

    // ---------------------------------------------------------------- schedules

    public static long getAlarmTime(String key, int fromHour, int toHour) {
        // All four schedule methods forward the same arguments to one call and return its value.
        return DialogUtils.getScheduledTime(key, fromHour, toHour);
    }

    public static long getScheduleTime(String key, int fromHour, int toHour) {
        return DialogUtils.getScheduledTime(key, fromHour, toHour);
    }

    public static long getDailyStartTime(String key, int fromHour, int toHour) {
        return DialogUtils.getScheduledTime(key, fromHour, toHour);
    }

    public static long getNextRunTime(String key, int fromHour, int toHour) {
        return DialogUtils.getScheduledTime(key, fromHour, toHour);
    }

    // ---------------------------------------------------------------- errors

    /** The error, or one of its causes, is a failure to reach the network. */
    public static boolean isNetworkError(Throwable t) {
        // Walks at most ten links of the cause chain, so a cycle of causes cannot loop forever. A
        // match deeper than that is not seen.
        for (int depth = 0; t != null && depth < 10; depth++, t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof SocketTimeoutException
                    || t instanceof NoRouteToHostException || t instanceof SocketException || t instanceof SSLException
                    || t instanceof InterruptedIOException
                    || t instanceof com.fenlerel.office.exceptions.NetworkNotAvailableException
                    || t instanceof com.fenlerel.office.exceptions.NetworkException) {
                return true;
            }
            // This is an exact class check: a plain IOException counts only when its message
            // mentions "network" in any case. Subclasses are judged by the list above instead.
            if (t.getClass() == IOException.class && t.getMessage() != null
                    && t.getMessage().toLowerCase(Locale.ROOT).contains("network")) {
                return true;
            }
        }
        return false;
    }

    /** Worth retrying later: a network failure. */
    public static boolean isRecoverable(Throwable t) {
        return isNetworkError(t);
    }

    // ---------------------------------------------------------------- bundles and intents

    public static Serializable getSerializable(Bundle b, String key) {
        return b == null ? null : b.getSerializable(key);
    }

    public static Object getExtra(Intent intent, String key) {
        Bundle b = intent == null ? null : intent.getExtras();
        return b == null ? null : b.get(key);
    }

    public static Intent getIntentExtra(Intent intent, String key) {
        Object o = getExtra(intent, key);
        return o instanceof Intent ? (Intent) o : null;
    }

    public static void putFileList(Bundle b, String key, Collection<?> items) {
        // The collection is copied into an ArrayList so it is Serializable whatever its own type.
        // Its elements must be serializable too when the bundle is written, and a null collection
        // throws.
        b.putSerializable(key, new ArrayList<Object>(items));
    }

    public static void putLibraryItems(Bundle b, String key, Collection<?> items) {
        b.putSerializable(key, new ArrayList<Object>(items));
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getLibraryList(Bundle b, String key) {
        Serializable s = b == null ? null : b.getSerializable(key);
        // A missing key, a null bundle or a non-list value gives a new empty list. The element
        // type is unchecked, so a wrong T fails only when an element is read.
        return s instanceof List ? (List<T>) s : new ArrayList<T>();
    }

    // ---------------------------------------------------------------- misc

    /** SHA-256 of the source text as lower-case hex. */
    public static String getDeviceId(String digestSource) {
        try {
            // Because of String.valueOf, a null source is hashed as the four letters "null".
            byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(digestSource).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, with negative bytes printed as their unsigned
            // value, so the result is always 64 characters.
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** "15", "15GB", "1.5 TB", "500 MB" to bytes; -1 when it can't be read. */
    public static long parseSize(String s) {
        if (s == null) return -1;
        // "1.5 tb" becomes "1.5TB" before the unit check.
        String t = s.trim().toUpperCase(Locale.ROOT).replace(" ", "");
        long mult = 1;
        // TB, GB, MB and KB are checked before B because each of them also ends in B; "15GB"
        // matches GB and not B.
        String[] units = {"TB", "GB", "MB", "KB", "B"};
        long[] mults = {1L << 40, 1L << 30, 1L << 20, 1L << 10, 1};
        for (int i = 0; i < units.length; i++) {
            if (t.endsWith(units[i])) {
                mult = mults[i];
                t = t.substring(0, t.length() - units[i].length());
                break;
            }
        }
        try {
            // "1.5 TB" gives 1.5 × 2^40 = 1649267441664 and "500 MB" gives 500 × 1048576 =
            // 524288000. Fractions of a byte are cut off, and "15" with no unit is 15 bytes.
            return (long) (Double.parseDouble(t) * mult);
        } catch (NumberFormatException e) {
            // Text left empty or non-numeric once the unit is removed, such as "" or "GB" alone,
            // gives -1.
            return -1;
        }
    }
}
