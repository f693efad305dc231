/*
 * Builds a login: each call makes a new ConnectManager from the host and params and returns a
 * LoginController that owns it.
 */
package app.connect.api;

import com.fenlerel.login.ILogin;

import app.login.LoginHost;
import app.login.LoginParams;
import connect.login.ConnectManager;

public class LoginFactory implements app.login.LoginFactory {
    @Override
    public ILogin createLogin(LoginHost loginHost, LoginParams loginParams) {
        ConnectManager connectManager = new ConnectManager(loginHost, loginParams);
        return new LoginController(connectManager);
    }
}
