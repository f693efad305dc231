package app.login;

import androidx.annotation.Nullable;

import com.fenlerel.login.ILogin;

import java.util.Set;

/**
 * The default bodies of ILogin.SessionListener's callbacks, which listeners call for the events
 * they take no action on: each does nothing.
 */
public final class LoginDialogHelper {

    public static void applyFlags(ILogin.SessionListener ll, Set permissions) {
    }

    public static void showDialog(ILogin.SessionListener ll) {
    }

    public static void setMessage(@Nullable ILogin.SessionListener ll, String message) {
    }

    public static void dismissDialog(ILogin.SessionListener ll) {
    }

    public static void setCancelable(ILogin.SessionListener ll, boolean enabled) {
    }

    public static void clearFlags(ILogin.SessionListener ll) {
    }

    public static void setTitle(@Nullable ILogin.SessionListener ll, String value) {
    }

}
