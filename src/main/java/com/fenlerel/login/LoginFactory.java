/*
 * Builds an ILogin from a ConfigProvider; LoginManager2 instantiates an implementation by class
 * name through reflection.
 */
package com.fenlerel.login;

public interface LoginFactory {
    ILogin createLogin(ConfigProvider configProvider);
}
