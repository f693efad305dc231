/*
 * Keeps the EULA agreement in preferences and runs the startup work that must wait for it.
 * accept() records the agreement flag and time locally and keeps the first agreement time in
 * synced preferences. It then starts analytics, SDKs, the license refresh and account sync through
 * runPostAcceptTasks, and sends an analytics event only on the first acceptance. The query methods
 * read the same flag, and getEulaUri picks an app-scheme or web link from the build type. A static
 * initializer accepts automatically when the autoeula property is true, so merely loading the
 * class can record acceptance.
 */
package app.eula;

import android.content.SharedPreferences;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.monetization.HuaweiNotificationUtils;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;

import com.fenlerel.office.util.DialogUtils;
import app.analytics.AppsFlyerTracker;
import app.analytics.events.Analytics;
import app.anon.PersonalPromo;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;
import connect.login.ConnectConfig;
import connect.login.RemoteConfig;
import net.ixrino.NetworkUtils;
import prefs.sync.ConnectPrefs;
import prefs.sync.PrefsUtil;

import java.util.Date;

/**
 * EULA utility class
 */
public class EulaUtils {

    /**
     * Computed once at class load from the remote server URL and app version, as server, version,
     * then terms-of-use path.
     */
    public static final String termsUrl = RemoteConfig.getWebServerUrl() + "/" + DialogUtils.getAppVersion() + "/terms-of-use/";

    public static final String privacyUrl = RemoteConfig.getWebServerUrl() + "/" + DialogUtils.getAppVersion() + "/privacy-policy/";

    /**
     * Some builds open the EULA through an app scheme instead of the web page.
     *
     * @return Uri to the EULA.
     */
    public static Uri getEulaUri() {
        // The Pro checks run before the Premium checks. Each match yields one of two schemes built
        // from the package name, and with no match the web terms URL is used.
        if (VersionCompatibilityUtils.isEulaScreenPro()) {
            return Uri.parse(BaseApplication.get().getPackageName() + ".eulascreen://terms-of-use");

        } else if (VersionCompatibilityUtils.isBundledEulaPro()) {
            return Uri.parse(BaseApplication.get().getPackageName() + ".eula://terms-of-use");

        } else if (VersionCompatibilityUtils.isEulaScreenPremium()) {
            return Uri.parse(BaseApplication.get().getPackageName() + ".eulascreen://terms-of-use");

        } else if (VersionCompatibilityUtils.isBundledEulaPremium()) {
            return Uri.parse(BaseApplication.get().getPackageName() + ".eula://terms-of-use");

        } else {
            return Uri.parse(termsUrl);
        }
    }

    /**
     * Returns time when user clicked 'Agree' in the EULA dialog
     *
     * @return -1 if never agreed
     */
    public static long getAgreeTime() {
        return PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").getLong("agree_time", -1);
    }

    /**
     * Returns time when user clicked 'Agree' in the EULA dialog, from the synced preferences
     *
     * @return -1 if never agreed
     */
    public static long getAgreeTimeMsc() {
        return ConnectPrefs.getSyncedPrefs("com.fenlerel.office.EULAconfirmed.msc").getLong("agree_time", -1);
    }

    /**
     * Returns true if user clicked 'Agree' in the EULA dialog
     *
     * @return true if user clicked 'Agree' in the EULA dialog
     */
    public static boolean isAccepted() {
        OverlayConfig.canShowAds();
        boolean res = PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").getBoolean("I_agree", false);
        // Tagging Crashlytics is best effort: a null instance or any failure is ignored, and the
        // flag is still returned.
        try {
            FirebaseCrashlytics crashlytics = DialogUtils.getCrashlytics();
            if (crashlytics != null)
                crashlytics.setCustomKey("EulaUtils.isAccepted", res);
        } catch (Throwable ignore) {
        }
        return res;
    }

    public static void runPostAcceptTasks() {

        OverlayConfig.checkAccess(true);
        OverlayConfig.clearPreferences();
        NetworkUtils.initCarrierAnalytics();

        Analytics.initFirebase();

        // Unlike the earlier checkAccess(true) call, this result decides whether the Facebook SDK
        // and the generic topic subscription start.
        if (OverlayConfig.checkAccess(false)) {
            FacebookSdk.sdkInitialize(BaseApplication.get());

            AccountManagerUtilsKt.subscribeGenericTopic();
        }

        ReferrerReceiver.fetchInstallReferrer();

        HuaweiNotificationUtils.updateNotificationTokenIfNeeded();

        AppsFlyerTracker.initAppsFlyer();

        LicenseManager.getInstance().refreshLicense(true);

        // sync the user account
        BaseApplication.getLoginService().sync();

        // store the time the personal promo was last shown
        SharedPreferences prefs = PersonalPromo.preferences;
        long currentTime = System.currentTimeMillis();
        PrefsUtil.putLong(prefs, "last_time_shown", currentTime);
    }

    public static void accept() {

        SharedPreferences prefs = PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed");
        SharedPreferences syncedPrefs = ConnectPrefs.getSyncedPrefs("com.fenlerel.office.EULAconfirmed.msc");

        // The flag is read before it is written, so the analytics event below fires only on the
        // first acceptance.
        boolean alreadyAgreed = prefs.getBoolean("I_agree", false);

        // apply() updates the in-memory values at once and writes to disk in the background, so
        // later reads in this process see the new flag and time.
        prefs.edit().putBoolean("I_agree", true).apply();
        long now = new Date().getTime();
        prefs.edit().putLong("agree_time", now).apply();

        // Defaulting to now keeps an existing synced time: if agree_time already holds T, T is
        // written back; otherwise the current time is stored.
        long agreeTime = syncedPrefs.getLong("agree_time", new Date().getTime());
        syncedPrefs.edit().putLong("agree_time", agreeTime).apply();

        // The post-accept tasks run on every call, including repeat acceptances.
        runPostAcceptTasks();
        if (!alreadyAgreed) {
            Analytics.newEvent("accept_eula").send();
            Analytics.setUserProperty("eula_accepted", "yes");
        }

        // With provider value 1, the license is refreshed a second time after the refresh in
        // runPostAcceptTasks.
        if (OverlayConfig.getIapProvider() == 1)
            LicenseManager.getInstance().refreshLicense(true);

        // set gdpr diag as shown
        SharedPreferences.Editor editor = PrefsUtil.getPrefs("gdpr_update_dialog").edit();
        editor.putBoolean("gdpr_update_dialog_displayed", true);
        editor.apply();
    }

    public static void setEulaShown(boolean shown) {
        PrefsUtil.putBoolean("com.fenlerel.office.EULAconfirmed", "EulaShown", shown);
    }

    public static boolean needsAcceptance() {
        OverlayConfig.canShowAds();
        // Reads the same I_agree flag as isAccepted, negated, without setting the Crashlytics key.
        return !PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").getBoolean("I_agree", false);
    }

    public static boolean shouldShowEula() {
        OverlayConfig.canShowAds();
        boolean eulaShown = PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").getBoolean("EulaShown", false);
        // Bundled Pro builds never show the EULA, whatever the EulaShown flag holds.
        return !eulaShown && !VersionCompatibilityUtils.isBundledEulaPro();
    }

    static {
        // Runs at class load, after the URL fields above, so the first use of any EulaUtils member
        // with autoeula true accepts the EULA and marks it shown.
        boolean autoEula = Boolean.valueOf(ConnectConfig.getProperty("autoeula", "false"));
        if (autoEula) {
            accept();
            setEulaShown(true);
        }
    }


}
