/*
 * Decides whether to show the trial screen from a tag timeout in days and the stored last-shown
 * timestamp.
 */
package app.anon;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.billing.purchase.LicenseManager;
import prefs.sync.PrefsUtil;
import app.tags.TagManager;

public class TrialScreenHelper
{

    public static boolean shouldShowTrialScreen()
    {
        SharedPreferences prefsTrialVersionFC = PrefsUtil.getPrefs("prefsTrialVersionFC");
        float showTimeOut = TagManager.getFloat("app_start_upgrade_wear_time_out", -1f);
        long trialScreenTimestamp = prefsTrialVersionFC.getLong("trialScreenTimestamp", 0);

        // The screen is shown when the timeout is 0, the licence is expired, or no timestamp is
        // stored. A negative timeout, which is the default -1, disables it. Otherwise it shows
        // once the timeout has passed; for example, 1.5 means more than 36 hours.
        if (showTimeOut == 0 || LicenseManager.getInstance().isExpired2() || trialScreenTimestamp == 0)
            return true;
        else if (showTimeOut < 0)
            return false;
        else if (System.currentTimeMillis() - trialScreenTimestamp > DateUtils.DAY_IN_MILLIS * showTimeOut)
            return true;

        return false;
    }

}
