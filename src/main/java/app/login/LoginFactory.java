/*
 * Builds an ILogin from a host and parameters; both are member-less interfaces.
 */
package app.login;

import com.fenlerel.login.ILogin;

public interface LoginFactory {
    ILogin createLogin(LoginHost loginHost, LoginParams loginParams);
}
