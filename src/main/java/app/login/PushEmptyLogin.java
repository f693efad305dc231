/*
 * Extends the signed-out login with push handling: token changes and incoming messages are logged
 * and passed to ErrorUtils. All other behavior is inherited unchanged.
 */
package app.login;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import app.errors.ErrorUtils;
import app.logging.Logger2;

public class PushEmptyLogin extends EmptyLogin {
    public PushEmptyLogin() {
        // Logs on each construction, so repeated creation shows up in the log.
        Logger2.log(-1, "KddiEmptyLogin", "created!");
    }

    @Override
    public void onPushTokenChanged(String token, Context context) {
        Logger2.log(-1, "KddiEmptyLogin", "pushListenerServiceOnNewToken");
        ErrorUtils.onUpswellTokenRefresh(context);
    }

    @Override
    public void handlePushMessage(RemoteMessage msg, Context ctx) {
        Logger2.log(-1, "KddiEmptyLogin", "pushListenerServiceOnMessageReceived " + String.valueOf(msg));

        ErrorUtils.onUpswellMessageReceived(ctx, msg);

    }

}
