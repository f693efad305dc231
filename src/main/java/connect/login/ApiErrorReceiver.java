/*
 * Reacts to an API-error broadcast by logging the signed-in user out and, when the intent asks for
 * it, showing a confirm dialog that offers to sign in again. The dialog field keeps the last
 * dialog shown. A broadcast that arrives while that dialog is still visible is dropped before any
 * logout happens.
 */
package connect.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import app.login.PrefUtils;
import account.settings.dialogs.ConnectDialog;
import com.fenlerel.connect.client.utils.ConnectLog;
import app.core2.BaseApplication;

public class ApiErrorReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;
    public Dialog dialog;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked first, so repeated error broadcasts cause no further logouts or dialogs while
        // the current dialog is up.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (!BaseApplication.getLoginService().isSignedIn()) {
            return; //if not logged in don't try to logout
        }

        boolean showUiError = intent.getBooleanExtra("show_ui_error", false);
        ConnectLog.log("ApiErrorBroadcastReceiver.onReceive showUiError " + showUiError);
        //defaults to true when not passed in the intent
        boolean ShouldPrefillAccount = intent.getBooleanExtra("should_prefil_account", true);

        // The first argument is the inverse of showUiError, so the logout is asked to be silent
        // exactly when no dialog will follow it.
        ConnectManager.getInstance().performLogout(!showUiError, ShouldPrefillAccount, true, new BooleanFlag(false));

        if (!showUiError) {
            return;
        }

        BaseApplication.getLoginService().dismissDialogs(ILogin.DismissDialogs.ALL);

        // With no foreground activity the logout still happens, but no dialog is shown and dialog
        // keeps its previous value.
        final Context activity = BaseApplication.get().getCurrentActivityOrNull();

        if (activity != null) {
            Runnable ok = new Runnable() {
                @Override
                public void run() {

                    ConnectClientManager instance = ConnectManager.getInstance();
                    instance.showLoginDialogSimple(false, 0, PrefUtils.isLoginMandatory(), true);
                }
            };

            dialog = ConnectDialog.showConfirmDialog(activity, R.string.error_dialog_title, activity.getString(R.string.common_api_error), R.string.sign_in, ok, R.string.cancel);
        }
    }
}
