/*
 * Runnable that logs out the current user of a ConnectClientManager, then signs out of the sign-in
 * provider registered for that user's connect type.
 */
package connect.login;

import com.fenlerel.connect.client.utils.ConnectLog;

public final class LogoutTask implements Runnable {
    public final ConnectClientManager client;
    public final BooleanFlag options;

    public LogoutTask(ConnectClientManager connectClientManager, BooleanFlag booleanFlag) {
        this.client = connectClientManager;
        this.options = booleanFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConnectClientManager connectClientManager = this.client;
        BooleanFlag booleanFlag = this.options;
        // The connect type is captured before performLogout, so the provider lookup below uses the
        // type of the user being logged out.
        long connectType = connectClientManager.getCurrentUser().getUserProfile().getConnectType();
        ConnectLog.log("logout user event before execution ");
        connectClientManager.performLogout(false, true, false, booleanFlag);
        // A connect type with no entry in pendingCallbacks yields null, and then no provider
        // sign-out happens.
        SignInProvider signInProvider = connectClientManager.pendingCallbacks.get(connectType);
        if (signInProvider != null) {
            signInProvider.signOut();
        }
    }
}
