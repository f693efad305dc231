/*
 * Builds a map of device, license, token and app details and hands it to the login service's
 * listener, then separately sends a device ping at most once per calendar day. Both steps run
 * under a lock on AnonUtils.class and do nothing when the login service has no login info. Both
 * cast that info to NotificationListener, and the settings object must be a
 * FacebookPseudoIdProvider. The profile send is skipped when neither the chosen calendar field nor
 * the year has advanced since the last update and the data matches the copy stored by the previous
 * run; forceRefresh bypasses that check.
 */
package app.anon;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.analytics.events.Analytics;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import app.tasks.VoidTask;
import app.anon.AnonUtils;
import com.fenlerel.AppSignatureHelper;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import connect.login.DevicePingSender;
import connect.login.ConnectClientManager.NotificationListener;
import prefs.sync.PrefsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public final class DeviceProfileTask extends VoidTask {
    public final String source;

    /**
     * When true, the profile is sent without comparing it against the previous run.
     */
    public final boolean forceRefresh;

    public DeviceProfileTask(String source, boolean forceRefresh) {
        this.source = source;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void doInBackground() {
        Class cls = AnonUtils.class;

        Marker settings = BaseApplication.get().getSettings();
        DisplayMetrics dm = BaseApplication.get().getResources().getDisplayMetrics();

        HashMap<String, String> data = new HashMap<>();
        data.put("OS", "Android");
        data.put("FW", "" + Build.VERSION.SDK_INT);
        data.put("model", Build.MODEL);
        data.put("brand", Build.MANUFACTURER);
        data.put("operator", DialogUtils.getOperatorName());
        data.put("hasGooglePlayServices", "" + AnonUtils.isPlayServicesAvailable());
        data.put("products", ((FacebookPseudoIdProvider)settings).getLicenseStatuses());
        // Purchase details are read from the "DeviceIdRegistration" prefs only for premium
        // licenses; missing keys become empty strings.
        if (LicenseManager.getInstance().isPremium()) {
            SharedPreferences premiumActivation = PrefsUtil.getPrefs("DeviceIdRegistration");
            data.put("inAppItem", premiumActivation.getString("InAppItem", ""));
            data.put("orderId", premiumActivation.getString("orderId", ""));
            data.put("purchaseTime", premiumActivation.getString("purchaseTime", ""));
            data.put("purchaseToken", premiumActivation.getString("purchaseToken", ""));
            data.put("premiumActivationType", LicenseManager.activationTypeName(LicenseManager.getInstance().getPremiumActivationType()));
        }
        data.put("packageName", BaseApplication.get().getPackageName());
        // getRawOffset excludes daylight saving, and the integer division truncates, so UTC+5:30
        // (19,800,000 ms) gives 5.
        data.put("timezone", "" + Math.round(TimeZone.getDefault().getRawOffset() / 3600000));
        data.put("buildNumber", DialogUtils.getBuildNumber());
        data.put("dpi", "" + dm.densityDpi);
        // The larger side comes first, so a 1080x1920 screen reports "1920/1080" in either
        // orientation.
        data.put("screen", Math.max(dm.widthPixels, dm.heightPixels) + "/" + Math.min(dm.widthPixels, dm.heightPixels));
        data.put("form", Analytics.deviceType());
        data.put("system", DialogUtils.isSystemBuild() ? "true" : "false");
        data.put("channel", OverlayConfig.getAppName());
        String firebaseToken = AnonUtils.getSavedFcmToken();

        // Tokens are added only when present and the referrer only when non-empty, so these keys
        // can be absent from the map.
        if (firebaseToken != null) {
            data.put("firebaseToken", firebaseToken);
        }
        String huaweiToken = AnonUtils.getHuaweiToken();
        boolean isEnabled = DebugFlags.ANON_UTILS_LOGS.on;
        if (huaweiToken != null) {
            data.put("huaweiToken", huaweiToken);
        }
        data.put("arch", System.getProperty("os.arch"));
        String referrer = ReferrerReceiver.getReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            data.put("referrer", referrer);
        }

        ((FacebookPseudoIdProvider)settings).addFacebookPseudoId(data);

        boolean backup = FacebookPseudoIdProvider.anonPreferences.getBoolean("backup", false);
        data.put("backup", "" + backup);
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("aid", Settings.Secure.getString(BaseApplication.get().getContentResolver(), "android_id"));
        data.put("fp", AppSignatureHelper.getAppSHA1());
        // field is used as a java.util.Calendar field index, such as Calendar.DAY_OF_YEAR (6). The
        // value -1 forces a send. The tag default 0 is Calendar.ERA, which stays the same for
        // current dates, so in that case only a later year or changed data leads to a send.
        int field;
        if (this.forceRefresh) {
            field = -1;
        } else {
            field = TagManager.getInt("deviceInfoRefreshPeriod", 0);
        }
        // Locking the AnonUtils class keeps two runs of this task from interleaving their reads
        // and writes of the stored profile and ping time.
        synchronized (cls) {
            ILogin.ActionMarker licenseClients = BaseApplication.getLoginService().getLoginInfo();
            if (licenseClients != null) {
                // The last update time comes from the shared "DeviceProfilePreferences" store,
                // while the previous data is kept in the personal store of the same name; a time
                // of 0 means no update is recorded and forces a send.
                long deviceProfileUpdated = PrefsUtil.getPrefs("DeviceProfilePreferences").getLong("DeviceProfileUpdated", 0L);
                SharedPreferences personalPrefs = PrefsUtil.openPersonalPrefs("DeviceProfilePreferences");
                boolean send = true;
                Logger2.log(Log.DEBUG, "AnonUtils", "device data:" + field + "," + deviceProfileUpdated);
                if (field == -1 || deviceProfileUpdated == 0) {
                    ((NotificationListener) licenseClients).sendDeviceInfo(data);
                } else {

                    String prevData = personalPrefs.getString("DeviceProfileInfo", "");
                    String newData = data.toString();
                    int currentValue = new GregorianCalendar().get(field);
                    Date date = new Date(deviceProfileUpdated);
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(date);
                    int dataValue = cal.get(field);
                    // The chosen calendar field is compared; a later year always counts as greater.
                    boolean greater = currentValue > dataValue
                            || new GregorianCalendar().get(Calendar.YEAR) > cal.get(Calendar.YEAR);

                    // Example with DAY_OF_YEAR: a last update on day 40 and today being day 40 of
                    // the same year, with identical data, gives send false; day 41, or any change
                    // in the data, sends.
                    boolean sameData = prevData.equals(newData);
                    if (!greater) {
                        if (sameData) {
                            send = false;
                        }
                    }

                    if (send) {
                        ((NotificationListener) licenseClients).sendDeviceInfo(data);
                    } else {
                        Logger2.log(Log.DEBUG, "AnonUtils", "device data still same");
                    }

                }
                // The new data is stored whether or not it was sent, so the next comparison is
                // made against this run's map.
                personalPrefs.edit().putString("DeviceProfileInfo", data.toString()).apply();
            }
        }

        synchronized (cls) {
            ILogin.ActionMarker notificationListener
                    = BaseApplication.getLoginService().getLoginInfo();
            if (notificationListener != null) {
                // The ping time is read from the personal store; 0 means no ping is recorded and
                // the ping is sent at once.
                long LastOpensApp = PrefsUtil.openPersonalPrefs("DeviceProfilePreferences").getLong("DeviceProfilePing", 0L);
                boolean send = true;
                Logger2.log(Log.DEBUG, "AnonUtils", "pingDevice " + LastOpensApp);
                if (LastOpensApp != 0L) {
                    int today = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
                    Date previous = new Date(LastOpensApp);
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(previous);
                    int previousDay = cal.get(Calendar.DAY_OF_YEAR);
                    // a new year counts as a later day even though its day of year is smaller
                    boolean laterYear = new GregorianCalendar().get(Calendar.YEAR) > cal.get(Calendar.YEAR);
                    // Within one year, day 120 after a ping on day 120 is suppressed, while day
                    // 121 sends.
                    if (today <= previousDay && !laterYear) {
                        send = false;
                    }
                    if (!send) {
                        Logger2.log(Log.DEBUG, "AnonUtils", "pingDevice still same");
                    } else {
                        new DevicePingSender((NotificationListener) notificationListener).sendPing(AccountManagerUtilsKt.getClientId());
                    }
                } else {
                    new DevicePingSender((NotificationListener) notificationListener).sendPing(AccountManagerUtilsKt.getClientId());
                }
            }
        }
    }
}
