/*
 * Completes a Box login on whatever thread runs it. It first detaches the pending callback and the
 * auth activity from the account, then takes one of three endings. With no callback, the account
 * is told the outcome and the activity is closed. With a callback, a failure is shown through it
 * as an error, and a success registers the account and closes the activity.
 */
package cloud.zalneren.tasks;

import com.fenlerel.box.BoxWrapperException;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import app.about.AccountErrorHandler;

import java.lang.ref.WeakReference;

public final class BoxLoginFinisher implements Runnable {
    public final BoxAccount account;
    public final boolean isFailure;
    public final Exception error;

    public BoxLoginFinisher(BoxAccount account_, boolean isFailure_, Exception error_) {
        account = account_;
        isFailure = isFailure_;
        error = error_;
    }

    @Override
    public final void run() {
        BoxAccount.AuthCallback authCallback;
        AccountAuthActivity activity;
        BoxWrapperException we;
        // Reading and clearing the callback under the account lock means a later run sees null,
        // unless something sets it again, and takes the onAuthFinished branch.
        synchronized (account) {
             authCallback = account.authCallback;
             account.authCallback = null;
        }
        synchronized (account) {
            {
                // The activity is held weakly and may already be collected; activity is then null
                // and every finish call is skipped.
                WeakReference<AccountAuthActivity> ref = account.authActivityRef;
                activity = ref != null ? ref.get() : null;
            }
            account.setAuthActivity(null);
        }
        if (authCallback == null) {
            account.onAuthFinished(isFailure);
            if (activity != null) {
                activity.finish();
            }
        } else if (isFailure) {
            if (error != null) {
                we = new BoxWrapperException(error);
            } else {
                we = null;
            }
            // On this path the callback must be an AccountErrorHandler, or the cast throws
            // ClassCastException. A null error reaches showError as null instead of being wrapped.
            AccountErrorHandler aeh = (AccountErrorHandler) authCallback;
            aeh.showError(we, activity, true);
        } else {
            AccountMethods.get().handleAddAccount(account);
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
