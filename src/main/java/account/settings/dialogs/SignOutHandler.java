/*
 * Holds the session manager and a completion action for one sign-out. finishSignOut logs an error
 * code if there is one, then runs the completion whether or not the sign-out failed.
 */
package account.settings.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.fenlerel.connect.common.io.ApiErrorCode;

import app.login.LoginMarker;
import com.fenlerel.connect.client.utils.ConnectLog;
import connect.login.ConnectClientManager;

public class SignOutHandler implements LoginMarker {
    public ConnectClientManager host;
    public Dialog dialog;
    public Runnable completion;

    public SignOutHandler(ConnectClientManager host, Runnable completion) {
        this.host = host;
        this.completion = completion;
    }

    /**
     * The login host activity stands in as this handler's context.
     */
    public Context getContext() {
        return host.getLoginHost();
    }

    /**
     * A null code means success or no user to sign out.
     */
    public final void finishSignOut(ApiErrorCode e) {
        if (e != null)
            ConnectLog.log("error sign out: ", e);

        if (completion != null)
            completion.run();
    }
}
