/*
 * Reports to an AddEmailDialog how its email request ended, acting as the ErrorCallback whose
 * result is a null error code when there is no failure.
 */
package account.settings.dialogs;

import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

import java.util.Objects;

public final class EmailResendCallback implements ErrorCallback {
    public final AddEmailDialog owner;

    @Override // app.connect.remote.ErrorCallback
    public final void handleError(ApiException apiException, boolean handled) {
        AddEmailDialog addEmailDialog = this.owner;
        Objects.requireNonNull(addEmailDialog);
        ApiErrorCode errorCodeOf = Result.errorCodeOf(apiException);
        if (errorCodeOf == null) {
            if (addEmailDialog.host.isSignedIn()) {
                addEmailDialog.finishHost();
                addEmailDialog.dismissChain();
            } else {
                addEmailDialog.getRootDialog().onReady();
                addEmailDialog.dismissWithParents();
            }
            Toast.makeText(addEmailDialog.getContext(), R.string.validation_resend_success_2, Toast.LENGTH_LONG).show();
        } else if (errorCodeOf == ApiErrorCode.identityAlreadyExists) {
            addEmailDialog.showMessage(R.string.email_already_used_message);
        } else if (errorCodeOf == ApiErrorCode.invalidEmail) {
            addEmailDialog.showMessage(R.string.invalid_email_v2);
        } else if (!handled) {
            addEmailDialog.handleError(errorCodeOf);
        }
    }

    public EmailResendCallback(AddEmailDialog owner) {
        this.owner = owner;
    }
}
