/*
 * Starts a sign-out only when a user is signed in. With no user it finishes at once with a null
 * error, so the completion still runs.
 */
package account.settings.dialogs;

import connect.login.BooleanFlag;

public class SignOutRunnable implements Runnable {
    public final SignOutHandler handler;

    public SignOutRunnable(SignOutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        SignOutHandler signOutHandler = handler;
        if (signOutHandler.host.getCurrentUser() != null)
            signOutHandler.host.signOut(new ErrorForwarder(signOutHandler), null, new BooleanFlag(false));
        else
            signOutHandler.finishSignOut(null);
    }
}
