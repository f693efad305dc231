/*
 * Holds the client manager, a context and an optional dialog for account prompts, and shows a
 * prompt that offers to resend an account validation message. The prompt's button passes an
 * AliasCheckTask to runIfNetworkAvailable with the login host. That task reads this helper's api
 * and context, so both must be set before the button is pressed.
 */
package account.settings.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.filemano.R;

import connect.login.ConnectClientManager;

public class AccountDialogHelper {

    public ConnectClientManager api;
    public Context context;
    public Dialog dialog;

    public AccountDialogHelper(ConnectClientManager api, Context context) {
        this.api = api;
        this.context = context;
        this.dialog = null;
    }

    public AccountDialogHelper(ConnectClientManager api, Context context, Dialog dialog) {
        this.api = api;
        this.context = context;
        this.dialog = dialog;
    }

    public void showResendValidation(final String email) {
        Context ctx = context;
        SignUpDialog.showDialog(ctx, 0, ctx.getString(R.string.error_account_not_validated_3), R.string.resend_validation_btn_2, new Runnable() {
            @Override
            public void run() {
                AccountManagerUtilsKt.runIfNetworkAvailable(api.getLoginHost(), new AliasCheckTask(AccountDialogHelper.this, email));
            }
        });
    }
}
