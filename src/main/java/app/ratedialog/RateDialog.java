/*
 * Decides whether to show an app rating prompt and handles what follows it. Counters, a
 * shown-time, an enabled flag and an app version live in the "rate_dialog_prefs" preferences, and
 * thresholds come from TagManager. shouldShow runs the tag, network and store checks in
 * isRateEnabled, then checkNewVersion, and only then reads the counters, so a version change has
 * already reset them. Every method that writes loads the shared prefs field itself while it is
 * null. resetStats is the common reset step, and its two flags choose which keys get overwritten.
 */
package app.ratedialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.web.HelpActivity;

import app.activation.RegistrationDialog;
import connect.login.RemoteConfig;
import app.actions.UrlConstants;
import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.logging.Logger2;
import app.about.StoreLauncher;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;
import net.ixrino.NetworkUtils;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

public final class RateDialog {
    /**
     * Shared by all methods. shouldShow reloads it on each call; the other methods load it only
     * when it is null.
     */
    public static SharedPreferences prefs;

    public static boolean shouldShow() {
        try {
            if (app.ui.compat.dialog.RateDialog.isShown) {
                return false;
            }

            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");

            if (!isRateEnabled())
                return false;

            // This must run before the reads below, because a version change rewrites
            // rate_dialog_enabled from the tag and sets shows_counter to zero.
            checkNewVersion();

            // An absent or false flag returns false and is logged as already rated. resetStats
            // writes this flag, and openMarket sets it to false.
            if (!prefs.getBoolean("rate_dialog_enabled", false)) {
                Logger2.log(Log.DEBUG, "RateDialog", "already rated");
                return false;
            }

            int numLaunches = prefs.getInt("num_launches", 0);
            long time = prefs.getLong("last_shown_time", 0);
            int showsCount = prefs.getInt("shows_counter", 0);

            // The thresholds come from remote tags, with "5" passed as the fallback for launches
            // and days. If the max-shows tag yields 0, the final test fails for any non-negative
            // counter.
            final String minNumLaunches = TagManager.getStringWithFallback("rateDialogMinNumLaunches", "5");
            final String minNumDays = TagManager.getStringWithFallback("rateDialogMinNumDaysPast", "5");
            Integer maxShowsCount = TagManager.getInt("rateDialogMaxShowCounter", 0);

            Integer min_launches = null;
            Integer min_day = null;
            try {
                min_launches = Integer.valueOf(minNumLaunches);
            } catch (NumberFormatException e) {
            }
            try {
                min_day = Integer.valueOf(minNumDays);
            } catch (NumberFormatException e) {
            }
            // A threshold that is not a valid integer, or a missing max, suppresses the prompt.
            if (min_day == null || min_launches == null || maxShowsCount == null) {
                return false;
            }

            long duration = System.currentTimeMillis() - time;
            Logger2.log(Log.DEBUG, "RateDialog",
                    String.format("time in days: %.1f of %d Launches: %d of %d, Shows: %d of %d",
                            (float) duration / (24 * 3600 * 1000), min_day, numLaunches, min_launches, showsCount, maxShowsCount));
            // The 24L makes the product a long, so large day counts can't overflow int. With 5
            // days the limit is 432,000,000 ms. A prompt last shown 6 days ago (518,400,000 ms),
            // with 7 launches and 1 of 3 shows, gives true.
            if (min_day * 24L * 3600 * 1000 <= duration && min_launches <= numLaunches && showsCount < maxShowsCount) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isRateEnabled() {
        try {
            // Each failed check logs why and returns false, and any Throwable also gives false, so
            // true means the tag, network and store checks all passed.
            final boolean isRateEnabled = TagManager.getBooleanOrDefault("rateDialogEnabled", false);
            if (!isRateEnabled) {
                Logger2.log(Log.DEBUG, "RateDialog", "disabled");
                return false;
            }

            Executor executor = DialogUtils.executor;

            if (!NetworkUtils.isStrictNetworkAvailable()) {
                Logger2.log(Log.DEBUG, "RateDialog", "no network");
                return false;
            }

            StoreLauncher.Store store = StoreLauncher.getStore();
            if (!StoreLauncher.MarketStore.installed) {
                Logger2.log(Log.DEBUG, "RateDialog", "store not installed");
                return false;
            }

            if (!StoreLauncher.MarketStore.installed) {
                Logger2.log(Log.DEBUG, "RateDialog", "no market rate");
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }

        return true;
    }

    public static void showHelp(FragmentActivity activity, String info) {
        if (activity == null)
            return;
        try {
            // A null or empty info falls back to the FileBrowser.html page. If no activity can
            // handle the intent, a toast is shown instead.
            Intent in = HelpActivity.createIntent(getHelpUrl(TextUtils.isEmpty(info) ? "FileBrowser.html" : info));
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.noApplications, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getHelpUrl(String helpPage) {
        // The positional placeholders are left unfilled here, and the whole string goes to
        // buildRegistrationUrl with an empty second argument.
        String url = RemoteConfig.getWebServerUrl() + "/sampleapp/android/help/" + helpPage + "?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&version_name=%7$s&channel=%8$s";
        return RegistrationDialog.buildRegistrationUrl(url, "");
    }

    /**
     * Compares three dotted versions (stored, forced by the rateDialogForceVersion tag, and
     * current) and records a new app_version when the forced one has been reached or when none is
     * stored. With no forced tag, the FORCED step throws and the outer catch ends the method, so
     * neither update happens.
     */
    public static void checkNewVersion() {
        if (prefs == null)
            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        try {

            String storedVersion = prefs.getString("app_version", "0.0.0");
            String link = UrlConstants.PRODUCT_INFO_URL;
            String versionFrom = TagManager.getStringWithFallback("rateDialogForceVersion", null);  // fetch from version
            String currVersion = "";
            currVersion = DialogUtils.getVersionName();

            if (storedVersion == null)
                throw new InvalidParameterException("versionName is null");
            StringTokenizer st;
            int major = 0;
            int minor = 0;
            int build = 0;

            // STORED
            int storedMajor = 0;
            int storedMinor = 0;
            int storedBuild = 0;
            // Each part is taken as a token before it is parsed, so a bad part stays 0 without
            // shifting the rest: "2.x.5" gives 2, 0, 5, and "2.1" gives 2, 1, 0.
            st = new StringTokenizer(storedVersion, ".");
            try {
                storedMajor = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    storedMinor = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    storedBuild = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }

            // FORCED
            if (versionFrom == null)
                throw new InvalidParameterException("versionName is null");
            int forcedMajor = 0;
            int forcedMinor = 0;
            int forcedBuild = 0;
            st = new StringTokenizer(versionFrom, ".");
            try {
                forcedMajor = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    forcedMinor = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    forcedBuild = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }

            // CURRENT
            if (currVersion == null)
                throw new InvalidParameterException("versionName is null");
            st = new StringTokenizer(currVersion, ".");
            try {
                major = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    minor = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }
            try {
                if (st.hasMoreTokens())
                    build = Integer.valueOf(st.nextToken());
            } catch (Exception e) {
            }

            // Compares major, then minor, then build, and only the sign matters. Stored 1.2.0
            // against forced 1.3.0 gives 2 - 3 = -1, and forced 1.3.0 against current 1.3.4 gives
            // 0 - 4 = -4, so the forced version is stored.
            int storedVsForced = storedMajor != forcedMajor ? storedMajor - forcedMajor
                    : storedMinor != forcedMinor ? storedMinor - forcedMinor : storedBuild - forcedBuild;
            int forcedVsCurrent = forcedMajor != major ? forcedMajor - major
                    : forcedMinor != minor ? forcedMinor - minor : forcedBuild - build;

            // the forced version lies after the stored one and is not newer than the running one
            if (storedVsForced < 0 && forcedVsCurrent <= 0) {
                setNewAppVersion(versionFrom);
            }

            // no version stored yet
            if (storedMajor == 0) {
                // The stored default "0.0.0" lands here. If the forced branch also ran, this later
                // write wins, app_version ends as the current version, and the counters are reset
                // twice.
                setNewAppVersion(currVersion);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void resetShowsCounter() {
        Logger2.log(Log.DEBUG, "RateDialog", "resetShowsCounter");

        if (prefs == null)
            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        try {
            PrefsUtil.putInt3(prefs, "shows_counter", 0);
        } catch (Throwable ignored) {
        }
    }

    public static void setNewAppVersion(final String newVersion) {
        Logger2.log(Log.DEBUG, "RateDialog", "setNewAppVersion " + newVersion);

        if (prefs == null)
            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");

        // Keeps the existing launch count and shown-time but refreshes rate_dialog_enabled from
        // the tag, so a new version can re-enable a prompt that was turned off. The shows counter
        // is then zeroed before the version is saved.
        resetStats(false, true);
        resetShowsCounter();
        try {
            PrefsUtil.putString3(prefs, "app_version", newVersion);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Passing overwrite sets num_launches to 0 and last_shown_time to now, and passing ignoreCache
     * sets rate_dialog_enabled to the tag value. With both false, only missing keys are filled, so
     * repeated calls change nothing.
     */
    public static void resetStats(boolean overwrite, boolean ignoreCache) {
        Logger2.log(Log.DEBUG, "RateDialog", "resetStats");
        if (prefs == null)
            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        try {
            if (overwrite || !prefs.contains("num_launches")) {
                PrefsUtil.putInt3(prefs, "num_launches", 0);
            }
            if (overwrite || !prefs.contains("last_shown_time")) {
                PrefsUtil.putLong3(prefs, "last_shown_time", System.currentTimeMillis());
            }

            if (ignoreCache || !prefs.contains("rate_dialog_enabled")) {
                PrefsUtil.putBoolean3(prefs, "rate_dialog_enabled", TagManager.getBooleanOrDefault("rateDialogEnabled", false));
            }
        } catch (Throwable ignored) {
        }
    }

    public static void openMarket(Activity act) {
        if (act == null) {
            return;
        }

        StoreLauncher.getStore();
        Intent i = StoreLauncher.getLaunchIntent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        // Opens the store details page for this app's own package in a new task.
        i.setData(Uri.parse(String.format("market://details?id=%s", BaseApplication.get().getPackageName())));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.startActivitySafely(act, i);

        if (prefs == null)
            prefs = PrefsUtil.getPrefs("rate_dialog_prefs");
        try {
            // This is written before resetStats(true, false), so that call finds the key present
            // and does not reset it from the tag. Launches and shown-time then restart from 0 and
            // now.
            PrefsUtil.putBoolean3(prefs, "rate_dialog_enabled", false);
        } catch (Throwable ignored) {
        }

        resetStats(true, false);
    }
}
