/*
 * Lets a Context supply its own ILogin; LoginManager2.getLogin checks for this before it falls
 * back to the application's login.
 */
package com.fenlerel.login;

public interface LoginProvider {
    ILogin getLogin();
}
