/*
 * Handles the result of the active-report API call. On an error it logs a warning and changes
 * nothing. On success it records a one-day suppression under the key "active" and stores the app
 * name under "active" in the given preferences.
 */
package app.anon;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import app.logging.Logger2;
import app.share.picker.DateTimeUtils;
import prefs.sync.PrefsUtil;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;

public final class ActiveReportListener implements ApiExecutionListener
{
    public final String appName;
    public final SharedPreferences preferences;

    public ActiveReportListener(String appName, SharedPreferences preferences)
    {
        this.appName = appName;
        this.preferences = preferences;
    }

    @Override
    public void onExecuted(ApiErrorCode error)
    {
        if (error != null)
        {
            Logger2.log(Log.WARN, "AnonUtils", "could not do msapps active: " + error);
            return;
        }
        Logger2.log(-1, "AnonUtils", "msapps active ok " + appName);
        // The suppression window is set only after a successful call, so a failed call leaves the
        // next attempt unsuppressed.
        DateTimeUtils.setSuppressUntil("active", DateUtils.DAY_IN_MILLIS);
        PrefsUtil.putString3(preferences,"active", appName);
    }
}
