/*
 * Fetches the signed-in Dropbox user in compute, then in onPostExecute names the account after the
 * user's display name and registers it. On a DbxException, compute posts an error toast to the
 * main handler and returns null, and onPostExecute then does nothing.
 */
package cloud.zalneren.tasks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.onlineDocs.accounts.DropBoxAcc2;

import app.core2.BaseApplication;
import app.tasks.ResultTask;

public class DropboxAccountLoader extends ResultTask {
    public final DropBoxAcc2 account;

    public DropboxAccountLoader(DropBoxAcc2 account_) {
        super();
        account = account_;
    }

    @Override
    public Object compute() {
        FullAccount fa = null;
        try {
            fa = account.client.users().getCurrentAccount();
        } catch (DbxException e) {
            BaseApplication.mainHandler.post(new DropboxErrorToast(this));
        }
        return fa;
    }

    @Override
    public void onPostExecute(Object result) {
        FullAccount fa = (FullAccount) result;
        if (fa != null) {
            account._name = fa.getName().getDisplayName();
            AccountMethods.get().handleAddAccount(account);
        }
    }
}
