/*
 * Reports the outcome of a verification resend through an AccountDialogHelper's context and
 * dialog.
 */
package account.settings.dialogs;

import android.app.Dialog;
import android.widget.Toast;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

import app.connect.remote.ErrorCallback;
import app.connect.remote.Result;

import java.util.Objects;

import org.apache.commons.validator.routines.EmailValidator;

public class VerificationResendCallback implements ErrorCallback {
	public final AccountDialogHelper owner;

	public VerificationResendCallback(AccountDialogHelper helper) {
		this.owner = helper;
	}

	@Override // app.connect.remote.ErrorCallback
	public void handleError(ApiException exception, boolean handled) {
		AccountDialogHelper helper = this.owner;
		ApiErrorCode errorCodeOf = Result.errorCodeOf(exception);
		Objects.requireNonNull(helper);
		if (errorCodeOf == null) {
			Dialog dialog = helper.dialog;
			if (dialog != null) {
				EmailValidator emailValidator = SignUpDialog.emailValidator;
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			Toast.makeText(helper.context, R.string.validation_resend_success_2, Toast.LENGTH_SHORT).show();
		} else if (errorCodeOf == ApiErrorCode.identityAlreadyValidated) {
			SignUpDialog.showContextMessage(helper.context, 0, R.string.verification_already_passed);
		} else if (!handled) {
			SignUpDialog.showUnknownError(helper.context, errorCodeOf);
		}
	}
}
