/*
 * Logs the outcome of a device profile update. When the call ends with no error code, it stores
 * the current time under DeviceProfileUpdated in the DeviceProfilePreferences store.
 */
package connect.login;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;
import com.fenlerel.connect.client.utils.ConnectLog;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public class UpdateProfileCallback implements ErrorCallback {

    public UpdateProfileCallback(ConnectClientManager.NotificationListener listener) {
    }

    @Override
    public void handleError(ApiException exception, boolean cancelled) {
        // A null error code is treated as a successful update.
        ApiErrorCode errorCode = Result.errorCodeOf(exception);
        if (errorCode != null) {
            ConnectLog.log("update profile execution error: ", errorCode);
        } else {
            ConnectLog.log("update profile execution success");
            // Failures keep the previous value, so the timestamp marks the last successful update.
            AccountManagerUtilsKt.putLongPref("DeviceProfilePreferences", "DeviceProfileUpdated", System.currentTimeMillis());
        }
    }
}
