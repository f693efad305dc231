/*
 * Sends a device ping for a profile through a newly built auth client. When the call ends without
 * an error code, it stores the current time under DeviceProfilePing in the
 * DeviceProfilePreferences store, and otherwise it only logs the error code.
 */
package connect.login;

import android.content.Context;

import app.connect.remote.CallbackAdapter;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Applications;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

public class DevicePingSender {

    public DevicePingSender(ConnectClientManager.NotificationListener listener) {
    }

    public void sendPing(String profileId) {
        Context c = DialogUtils.getAppContext();
        // A new client is built for each ping from the app's current language and the given
        // profile id.
        RemoteApi connectAuth = ConnectClientManager.createAuthClient(DialogUtils.getLanguage(), profileId);
        Applications service = connectAuth.createService(Applications.class);
        RemoteCall call = connectAuth.newCall(service.pingDevice());
        // One ErrorCallback handles both outcomes: a null error code counts as a successful ping.
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void handleError(ApiException exception, boolean cancelled) {
                ApiErrorCode errorCode = Result.errorCodeOf(exception);
                if (errorCode != null) {
                    ConnectLog.log("update profile execution error: ", errorCode);
                } else {
                    ConnectLog.log("update ping execution success");
                    // The epoch-millisecond value marks the last successful ping; failures keep
                    // the previous value.
                    AccountManagerUtilsKt.putLongPref("DeviceProfilePreferences", "DeviceProfilePing", System.currentTimeMillis());
                }
            }
        };
        // CallbackAdapter wraps the call and the callback so the call's outcome reaches
        // handleError.
        call.execute(new CallbackAdapter(call, callback));
    }
}
