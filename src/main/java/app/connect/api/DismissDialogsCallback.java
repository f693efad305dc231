/*
 * Error callback that asks the login service to close all of its dialogs whenever a call fails,
 * whatever the exception or connectivity flag.
 */
package app.connect.api;

import connect.login.ConnectManager;
import app.core2.BaseApplication;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import app.connect.remote.ErrorCallback;

import java.util.List;
import java.util.Objects;

public final class DismissDialogsCallback implements ErrorCallback {
    public final ConnectManager target;

    @Override
    public final void handleError(ApiException e, boolean noInternetConnection) {
        ConnectManager connectManager = this.target;
        // The target is only null-checked, so a null target throws before any dialog is dismissed.
        Objects.requireNonNull(connectManager);
        List<String> strList = BaseApplication.features;
        BaseApplication.getLoginService().dismissDialogs(ILogin.DismissDialogs.ALL);
    }

    public DismissDialogsCallback(ConnectManager target) {
        this.target = target;
    }
}
