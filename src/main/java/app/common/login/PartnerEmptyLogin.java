package app.common.login;

import app.login.EmptyLogin;

/**
 * The login of partner Pro and Premium builds, where signing in is not offered: it is the empty
 * login under its own type, so that code can tell a partner build's login from the default one.
 */
public class PartnerEmptyLogin extends EmptyLogin {
}
