/*
 * Defers a OneDrive sign-in. When run, on the main thread as its annotation marks, it calls
 * authenticate on the stored account with the stored activity and false.
 */
package cloud.zalneren.tasks;

import androidx.annotation.MainThread;

import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;

public class OneDriveAuthRunnable implements Runnable {
    public final OneDriveAccount account;
    public final AccountAuthActivity activity;

    public OneDriveAuthRunnable(OneDriveAccount account_, AccountAuthActivity activity_) {
        account = account_;
        activity = activity_;
    }

    @MainThread
    @Override
    public void run() {
        account.authenticate(activity, false);
    }
}
