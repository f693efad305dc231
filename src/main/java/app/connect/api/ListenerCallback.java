/*
 * Error callback that, on any failure, loads file details from the info held by its listener,
 * which must be a LoginListener.
 */
package app.connect.api;

import app.backup.FileOpener2;
import app.backup.LoginListener;
import app.connect.remote.ErrorCallback;
import app.core2.BaseApplication;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.List;

public final class ListenerCallback implements ErrorCallback {
    public final ILogin.MarkerListener listener;
    public final String key;

    @Override
    public final void handleError(ApiException e, boolean noInternetConnection) {
        ILogin.MarkerListener markerListener = this.listener;
        List<String> strList = BaseApplication.features;
        // The cast throws ClassCastException for any other MarkerListener implementation, so the
        // constructor's listener argument must be a LoginListener.
        FileOpener2.loadFileDetails(((LoginListener) markerListener).info);
    }

    public ListenerCallback(ILogin.MarkerListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }
}
