/*
 * Loads the user profile. It builds the profile API call from the user client held in the host's
 * prefStore, wraps it with a progress indicator on the login host and runs it. The reply goes to a
 * ProfileSaveCallback bound to the dialog and the host.
 */
package account.settings.dialogs;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import connect.login.ConnectClientManager;
import connect.login.ConnectUser;
import app.connect.remote.RemoteCall;

public final class ProfileLoadTask implements Runnable {
    public final AccountSettingsDialog dialog;

    public ProfileLoadTask(AccountSettingsDialog accountSettingsDialog) {
        this.dialog = accountSettingsDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AccountSettingsDialog accountSettingsDialog = this.dialog;
        ConnectClientManager connectClientManager = accountSettingsDialog.host;
        ProfileSaveCallback callback = new ProfileSaveCallback(accountSettingsDialog, connectClientManager);
        ConnectUser user = connectClientManager.prefStore.apiClient;
        RemoteCall call = user.wrapCall(user.getProfileApi().loadUserProfile());
        AccountManagerUtilsKt.withProgress(connectClientManager.getLoginHost(), call).execute(callback);
    }
}
