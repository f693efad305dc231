/*
 * Handles the result of a name update for the account settings dialog. On success with a profile,
 * it passes the profile to the host and shows the new name in the dialog. On a failure not already
 * handled, it shows a no-network message when there is no error code and otherwise passes the code
 * to the dialog's error handling.
 */
package account.settings.dialogs;

import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.filemano.R;

import app.connect.remote.Callback;
import app.connect.remote.Result;

public class UpdateNameCallback implements Callback<UserProfile> {

    public final AccountSettingsDialog owner;
    public final String email;

    public UpdateNameCallback(AccountSettingsDialog owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onResult(Result<UserProfile> result) {
        if (result.isSuccess() && result.value != null) {
            owner.host.onProfileRefreshed(result.value);
            // The email field carries the requested name, since UpdateNameTask passes the name in
            // here.
            owner.userName = email;
            owner.fullNameField.setText(email);
            return;
        }
        if (!result.handled) {
            ApiErrorCode errorCode = result.getErrorCode();
            if (errorCode == null) {
                owner.showMessage(R.string.error_no_network);
            } else {
                owner.handleError(errorCode);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return true;
    }
}
