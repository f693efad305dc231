/*
 * Records a successful ping by suppressing the "Ping" key for 86,400,000 ms, one day; a non-null
 * error code sets no suppression and only logs when the debug flag is on.
 */
package app.anon;

import android.util.Log;

import app.share.picker.DateTimeUtils;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;
import com.fenlerel.debug.DebugFlags;

public final class PingCallback implements ApiExecutionListener {
    @Override // com.fenlerel.connect.common.util.ApiExecutionListener
    public void onExecuted(ApiErrorCode apiErrorCode) {
        if (apiErrorCode != null) {
            if (DebugFlags.ANON_UTILS_LOGS.on) {
                Log.w("AnonUtils", "could not do msapps ping: " + apiErrorCode);
                return;
            }
            return;
        }
        if (DebugFlags.ANON_UTILS_LOGS.on) {
        }
        DateTimeUtils.setSuppressUntil("Ping", 24 * 60 * 60 * 1000);
    }
}
