package app.anon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;

import app.analytics.events.Analytics;
import app.billing.purchase.LicenseManager;
import app.tags.TagManager;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Adds the Firebase app instance id (cached in the analytics preferences)
 * to the given parameters as "fb_pseudo_id".
 */
public class FacebookPseudoIdProvider implements Marker
{
    public static final SharedPreferences anonPreferences = BaseApplication.get().getSharedPreferences("anon", Context.MODE_PRIVATE);


    // The switches of the three anonymous reports of AnalyticsTask; a tag can turn each off.
    public boolean isEnabledTest()
    {
        return TagManager.getBoolean("msappsDauTestEvent", true);
    }

    public boolean isEnabledPingTest()
    {
        return TagManager.getBoolean("msappsPing", true);
    }

    public boolean isEnableActiveTest()
    {
        return TagManager.getBoolean("msappsActive", true);
    }

    /** The licence level of the app, for the device profile's "products". */
    public String getLicenseStatuses()
    {
        return String.valueOf(LicenseManager.getInstance().getPricingPlan().licenseLevel);
    }

    public void addFacebookPseudoId(Map<String, String> stringStringMap)
    {
        // The cached id is used first, so Firebase is asked only until an id has been stored.
        String id = Analytics.prefs.getString("appInstanceId", null);
        if (id == null)
        {
            if (Analytics.firebase != null)
            {
                try
                {
                    // Waits at most 900 ms. A timeout or any failure leaves id null, so nothing is
                    // cached and the next call asks again.
                    id = Tasks.await(Analytics.firebase.getAppInstanceId(), 900, TimeUnit.MILLISECONDS);
                }
                catch (Exception e)
                {
                    // ignore
                }
                if (id != null)
                {
                    PrefsUtil.putString3(Analytics.prefs, "appInstanceId", id);
                }
            }
        }
        // A missing or empty id leaves the map unchanged.
        if (!TextUtils.isEmpty(id))
            stringStringMap.put("fb_pseudo_id", id);
    }
}
