/*
 * Applies the server's answer on whether login is enabled to the shared FeatureState. It saves
 * locale info, stores the flag and an expiry time in preferences, and notifies the owner's
 * listeners with loginEnabledChanged when the flag changes. A failed result changes nothing.
 */
package connect.login;

import app.connect.remote.Result;
import app.connect.remote.ResultCallback;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.tags.TagManager;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ConnectEvent;

public class LoginEnabledCallback implements ResultCallback<Boolean> {
    public final ConnectClientManager.FeatureState state;

    public LoginEnabledCallback(final ConnectClientManager.FeatureState featureState) {
        this.state = featureState;
    }

    @Override
    public void deliverResult(Result<Boolean> result) {
        ConnectClientManager.FeatureState fs = state;
        if (result.isSuccess()) {
            fs.owner.saveLocaleInfo(result);
            boolean oldEnabled = fs.enabled;
            // Inside the success branch this takes result.value; a null value then counts as
            // disabled.
            Boolean newEnabled = result.isSuccess() ? result.value : Boolean.FALSE;
            boolean newEnabledValue = newEnabled != null && newEnabled;
            ConnectLog.log("on connect enabled result : ", newEnabledValue);

            fs.enabled = newEnabledValue;
            AccountManagerUtilsKt.putBooleanPref("com.fenlerel.connect.client.connect.d", "enabled", newEnabledValue);

            // The recheck interval falls back to 30 days when the tag has no value.
            int days = TagManager.getInt("daysToCheckAgainIsLoginEnabled", 30);
            // Disabled stores -1 as the expiry. Enabled stores now plus the days in milliseconds,
            // so 30 days gives 2,592,000,000 ms ahead, and the 1000L keeps the product in long
            // arithmetic.
            if (!fs.enabled)
                AccountManagerUtilsKt.putLongPref("com.fenlerel.connect.client.connect.d", "expires", -1L);
            else
                AccountManagerUtilsKt.putLongPref("com.fenlerel.connect.client.connect.d", "expires", days * 1000L * 60 * 60 * 24 + System.currentTimeMillis());
            // Listeners hear only about real changes, compared with the value held before this
            // result.
            if (oldEnabled != newEnabledValue) {
                ConnectLog.log("connect enabled mark changed: ", "oldEnabledValue", oldEnabled, "newEnabledValue", newEnabledValue);
                fs.owner.notifyListeners(ConnectEvent.Type.loginEnabledChanged, newEnabledValue, null);
            }
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
