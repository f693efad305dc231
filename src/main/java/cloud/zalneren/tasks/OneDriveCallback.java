/*
 * Relays both outcomes of a OneDrive request to the account's completeAuth, together with the
 * request it was created for. b ignores its result and passes a null error, while a passes the
 * ClientException it receives.
 */
package cloud.zalneren.tasks;

import androidx.annotation.MainThread;

import com.fenlerel.office.onlineDocs.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;

public class OneDriveCallback implements e.l.a.b.e_2 {
    public final OneDriveAccount account;
    public final e.l.a.c.d_2 request;

    public OneDriveCallback(OneDriveAccount account_, e.l.a.c.d_2 request_) {
        account = account_;
        request = request_;
    }

    @MainThread
    @Override
    public void b(Object result) {
        account.completeAuth(request, null);
    }

    @MainThread
    @Override
    public void a(ClientException error) {
        account.completeAuth(request, error);
    }
}
