package app.connect.api;

import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.login.ResultHolder;
import connect.login.SessionInfo;

/**
 * Base for API facades. service.session is read on every wrap call, so replacing service changes
 * where later requests go.
 */
public abstract class BaseApi {
    public SessionInfo service;

    public BaseApi(SessionInfo sessionInfo) {
        this.service = sessionInfo;
    }

    // The argument itself is unused; the call is built from the session.
    public <T> ResultHolder<T> wrap(T callable) {
        RemoteApi session = service.session;
        RemoteCall volleyCall = session.newVolleyCall(session.url, false);
        return new ApiCall<T>(this, volleyCall);
    }
}
