/*
 * Sends up to three analytics events from a background task: a test event, a ping and an "active"
 * report. Each block rechecks strict network availability and login on its own. The app settings
 * object must be a FacebookPseudoIdProvider, because every block casts it to read its enable
 * switch. The first two blocks are also gated by expiry keys. The ping uses the "Ping" key, which
 * PingCallback passes to setSuppressUntil after a successful send.
 */
package app.anon;

import android.content.SharedPreferences;
import android.util.Log;

import com.fenlerel.office.util.DialogUtils;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.logging.Logger2;
import app.share.picker.DateTimeUtils;
import app.tasks.VoidTask;
import com.fenlerel.connect.common.api.Events;
import net.ixrino.NetworkUtils;
import prefs.sync.PrefsUtil;

import java.util.Date;
import java.util.HashMap;

public final class AnalyticsTask extends VoidTask {
    @Override
    public void doInBackground() {
        if (NetworkUtils.isStrictNetworkAvailable()
                && BaseApplication.getLoginService().isLoggedIn()
                && ((FacebookPseudoIdProvider) BaseApplication.get().getSettings()).isEnabledTest()
                && DateTimeUtils.isExpired("MSAPPS_DAU - Test Event")) {
            HashMap<String, String> content = new HashMap<>();
            content.put("App version", DialogUtils.getBuildNumber());
            Events.EventBean event = new Events.EventBean("DAU - Test Event", content, new Date());
            AnonUtils.logEvents(new MsAppsTestEventListener(), event);
        }
        if (NetworkUtils.isStrictNetworkAvailable()
                && BaseApplication.getLoginService().isLoggedIn()
                && ((FacebookPseudoIdProvider) BaseApplication.get().getSettings()).isEnabledPingTest()
                && DateTimeUtils.isExpired("Ping")) {
            HashMap<String, String> content = new HashMap<>();
            content.put("App version", DialogUtils.getBuildNumber());
            Events.EventBean event = new Events.EventBean("Ping", content, new Date());
            Logger2.log(Log.DEBUG, "AnonUtils", "apps ping");
            AnonUtils.logEvents(new PingCallback(), event);
        }

        if (NetworkUtils.isStrictNetworkAvailable()
                && BaseApplication.getLoginService().isLoggedIn()
                && ((FacebookPseudoIdProvider) BaseApplication.get().getSettings()).isEnableActiveTest()) {
            HashMap<String, String> content = new HashMap<>();
            // The content holds the account name, the pricing plan name and the pseudo id entries
            // added by the provider; its toString form is what gets compared with the stored value
            // below.
            content.put("account_id", BaseApplication.getLoginService().getUserName());
            content.put("license_level", LicenseManager.getInstance().getPricingPlan().value.name());
            ((FacebookPseudoIdProvider) BaseApplication.get().getSettings()).addFacebookPseudoId(content);
            String r = content.toString();
            Logger2.log(-1, "AnonUtils", "msapps active data: " + r);
            SharedPreferences prefs = PrefsUtil.openPersonalPrefs("DeviceProfilePreferences" + "active");
            String a = prefs.getString("active", null);
            // The report goes out when the "active" key has expired or the serialized content
            // differs from the string stored under "active"; unchanged content inside the period
            // sends nothing.
            if (DateTimeUtils.isExpired("active") || !r.equals(a)) {
                Events.EventBean event = new Events.EventBean("active", content, new Date());
                Logger2.log(Log.DEBUG, "AnonUtils", "apps active");
                AnonUtils.logEvents(new ActiveReportListener(r, prefs), event);
            }
        }
    }
}
