/*
 * Static helpers around the app's login service: building an ILogin, reaching its file service,
 * and announcing account changes by broadcast. createLogin tries a factory found by class name. It
 * falls back to the application's own login when the factory path is not requested, fails or
 * returns null.
 */
package app.login;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import files.FileService;
import connect.login.BooleanFlag;
import connect.login.ConnectMarker;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.login.ILogin;

public class LoginUtils {

    @Nullable
    public static AccountChangeListener accountListener;

    public static ILogin createLogin(boolean forInit, LoginHost host, LoginParams params) {
        if (!forInit) {
            return BaseApplication.get().createLogin();
        }
        try {
            // Loaded by name at run time, so a build without this class goes to the catch and uses
            // the default login.
            final Class<?> clazz = Class.forName("app.connect.api.LoginFactory");
            LoginFactory factory = (LoginFactory) clazz.newInstance();
            ILogin result = factory.createLogin(host, params);
            return (null != result) ? result : BaseApplication.get().createLogin();
        } catch (Throwable t) {
            // Any Throwable, including a missing class, a failed cast or a factory error, is
            // logged and replaced by the default login.
            Log.e(LoginUtils.class.getName(), "error initializing " + ILogin.class.getSimpleName() + " interface");
            return BaseApplication.get().createLogin();
        }
    }

    /** return the {@link FileService} to use, depending on whether user is logged in or not */
    public static FileService getFileService() {
        return getCurrentLogin();
    }

    public static FileService getCurrentLogin() {
        final ILogin connect = BaseApplication.getLoginService();
        // Returns whichever file service the current login service reports; no sign-in check is
        // made here.
        return connect.getFileService();
    }

    public static boolean sendAccountChangedBroadcast(@Nullable String oldAccountId, @Nullable ConnectMarker origin) {
        // The old id may be null, and the origin flag is whatever BooleanFlag.matchesEnabled
        // returns for origin, which may also be null.
        Intent intent = new Intent("com.fenlerel.login.ACCOUNT_CHANGED")
                .putExtra("com.fenlerel.login.OLD_ACCOUNT_ID", oldAccountId)
                .putExtra("com.fenlerel.login.IS_ORIGIN_AUTO", BooleanFlag.matchesEnabled(origin));
        // Returns the broadcast manager's result for this intent.
        return BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    public interface AccountChangeListener {
        void onSignedIn(@NonNull String id);
        void onAccountUpdated(final @NonNull String id, final long updatedOn);
    }

}
