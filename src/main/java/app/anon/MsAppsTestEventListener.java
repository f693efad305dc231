/*
 * Handles the result of sending the test event. An error is only logged, and only when the debug
 * flag is on. Success sets a one-day suppression under the test event key, so a failed send stays
 * unsuppressed.
 */
package app.anon;

import android.text.format.DateUtils;
import android.util.Log;

import app.share.picker.DateTimeUtils;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;
import com.fenlerel.debug.DebugFlags;

public final class MsAppsTestEventListener implements ApiExecutionListener
{
    @Override
    public void onExecuted(ApiErrorCode error)
    {
        if(error != null)
        {
            if(DebugFlags.ANON_UTILS_LOGS.on)
                Log.w("AnonUtils", "could not send msapps test event: " + error);
            return;
        }
        DateTimeUtils.setSuppressUntil("MSAPPS_DAU - Test Event", DateUtils.DAY_IN_MILLIS);
    }
}
