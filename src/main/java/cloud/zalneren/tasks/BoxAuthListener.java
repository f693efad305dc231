/*
 * Adapts Box SDK authentication events to one static handler: each callback passes the stored
 * account and session to BoxAccount.handleAuthResult. Created and refreshed events pass the auth
 * info with a null exception, while failure and logout pass null info with the exception, so the
 * two groups differ only in which argument is null.
 */
package cloud.zalneren.tasks;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.box.login.CommandeeredBoxSession;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

public class BoxAuthListener implements BoxAuthentication.AuthListener {
    public final BoxAccount account;
    public final CommandeeredBoxSession session;

    public BoxAuthListener(BoxAccount account_, CommandeeredBoxSession session_) {
        account = account_;
        session = session_;
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception exception) {
        BoxAccount.handleAuthResult(account, session, null, exception);
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception exception) {
        // Logout is reported the same way as a failure: the info is dropped and only the exception
        // is forwarded.
        BoxAccount.handleAuthResult(account, session, null, exception);
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAccount.handleAuthResult(account, session, info, null);
    }
}
