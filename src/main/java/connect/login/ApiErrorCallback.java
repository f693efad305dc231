/*
 * Reacts to a remote API error by re-registering the stored login session listener with the
 * application's login service, then telling that listener's owner there is no user. It passes
 * along the refresh flag and source captured when the callback was built.
 */
package connect.login;

import app.core2.BaseApplication;
import app.connect.remote.ErrorCallback;
import com.fenlerel.connect.common.io.ApiException;

public final class ApiErrorCallback implements ErrorCallback {
    public final ConnectClientManager.LoginSessionListener listener;
    public final boolean refresh;
    public final String source;

    @Override // app.connect.remote.ErrorCallback
    public final void handleError(ApiException apiException, boolean handled) {
        ConnectClientManager.LoginSessionListener loginSessionListener = this.listener;
        // getClass() on a null listener throws NullPointerException, so nothing is registered and
        // handleNoUser is never reached.
        loginSessionListener.getClass();
        BaseApplication.getLoginService().addSessionListener(loginSessionListener);
        loginSessionListener.owner.handleNoUser(this.refresh, this.source);
    }

    public ApiErrorCallback(ConnectClientManager.LoginSessionListener loginSessionListener, boolean refresh, String source) {
        this.listener = loginSessionListener;
        this.refresh = refresh;
        this.source = source;
    }
}
