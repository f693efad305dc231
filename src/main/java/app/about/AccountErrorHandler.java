/*
 * Shared singleton that the Google Drive, OneDrive and Box account classes use to report sign-in
 * failures. showError does nothing when activity is null. Otherwise it shows the throwable in a
 * dialog through ErrorUtils and, if finishActivity is true, finishes the activity only after that
 * dialog is dismissed.
 */
package app.about;

import android.app.Activity;
import android.content.DialogInterface;

import app.errors.ErrorUtils;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;
import com.fenlerel.office.onlineDocs.accounts.GoogleAccount2;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;

public class AccountErrorHandler  implements GoogleAccount2.AuthErrorHandler, OneDriveAccount.AuthErrorHandler, BoxAccount.AuthErrorHandler {
    public static final AccountErrorHandler INSTANCE = new AccountErrorHandler();

    @Override
    public final void showError(final Throwable th, final Activity activity, final boolean finishActivity) {
        if(activity != null) {
            ErrorUtils.showThrowable(activity, th, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(finishActivity) {
                        activity.finish();
                    }
                }
            });
        }
    }
}
