/*
 * Remote-call callback for a profile save. On success it hands the returned UserProfile to the
 * client manager and then refreshes the settings dialog; an error result is ignored.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.beans.UserProfile;

import connect.login.ConnectClientManager;
import app.connect.remote.Callback;
import app.connect.remote.Result;

public class ProfileSaveCallback implements Callback<UserProfile> {
    public final AccountSettingsDialog dialog;
    public final ConnectClientManager client;

    public ProfileSaveCallback(AccountSettingsDialog dialog, ConnectClientManager client) {
        this.dialog = dialog;
        this.client = client;
    }

    @Override
    public void onResult(Result<UserProfile> result) {
        if (result.error == null) {
            // The manager receives the new profile before the dialog refreshes.
            client.onProfileRefreshed(result.value);
            dialog.refreshProfile();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
