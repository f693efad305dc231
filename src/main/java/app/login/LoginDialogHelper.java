package app.login;

import androidx.annotation.Nullable;

import com.fenlerel.login.ILogin;

import java.util.Set;

/**
 * Session listener notifications. Every method is empty, so no listener is ever called.
 */
public final class LoginDialogHelper {

    public static void onAccountsChanged(ILogin.SessionListener ll, Set loginFunction) {
    }

    public static void onLoggedIn(ILogin.SessionListener ll) {
    }

    public static void onLoginFailed(@Nullable ILogin.SessionListener ll, String message) {
    }

    public static void onLoggedOut(ILogin.SessionListener ll) {
    }

    public static void onLoginStateChanged(ILogin.SessionListener ll, boolean finish) {
    }

    public static void onProfileUpdated(ILogin.SessionListener ll) {
    }

    public static void onAlertError(@Nullable ILogin.SessionListener ll, String action) {
    }

}
