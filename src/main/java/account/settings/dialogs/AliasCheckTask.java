/*
 * Chooses the address that gets a validation message and asks the client manager to send it. It
 * starts from the email it was built with. If the signed-in user's profile lists an alias whose
 * status is not Verified.yes, the first such alias replaces that email. An exception while reading
 * the profile keeps the given email. An empty result shows an invalid-email error instead of
 * sending.
 */
package account.settings.dialogs;

import android.content.Context;
import android.text.TextUtils;

import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.io.ApiErrorCode;

import java.util.Iterator;
import java.util.Objects;

import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ThrowingTask;

public class AliasCheckTask implements ThrowingTask {
    public final String email;
    public final AccountDialogHelper owner;

    public AliasCheckTask(AccountDialogHelper owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void execute() throws Throwable {
        int resendType;
        AccountDialogHelper accountDialogHelper = this.owner;
        String which = this.email;
        Objects.requireNonNull(accountDialogHelper);
        // With no signed-in user, getCurrentUser returning null makes the chained calls throw, and
        // the catch below keeps the original email.
        try {
            Iterator it = accountDialogHelper.api.getCurrentUser().getUserProfile().getAliases().iterator();
            while (it.hasNext()) {
                Alias alias = (Alias) it.next();
                if (alias.getStatus() != Alias.Verified.yes) {
                    which = alias.getAlias();
                    break;
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(which)) {
            Context context = accountDialogHelper.context;
            SignUpDialog.showUnknownError(context, ApiErrorCode.invalidEmail);
            return;
        }
        // Resend type 3 is used when a user is signed in and 2 when not; the callback reports back
        // through the owning helper.
        if (accountDialogHelper.api.getCurrentUser() != null) {
            resendType = 3;
        } else {
            resendType = 2;
        }
        ConnectClientManager connectClientManager = accountDialogHelper.api;
        VerificationResendCallback verificationResendCallback = new VerificationResendCallback(accountDialogHelper);
        connectClientManager.resendValidation(which, verificationResendCallback, resendType);
    }
}
