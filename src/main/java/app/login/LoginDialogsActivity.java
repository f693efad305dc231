/*
 * Base activity that ties the login service to the activity lifecycle and tracks up to three
 * dialogs: login, settings and sign-out. Lifecycle callbacks forward results, new intents and
 * saved state to the login service. They add this activity as a listener in onResume, remove it in
 * onPause and unregister it in onDestroy. The dismiss methods close a tracked dialog if it is
 * showing and clear its reference. onAccountChanged, showLoginToSavePurchase and tryPostAutoSignIn
 * check the login dialog field before opening another login prompt.
 */
package app.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.core2.BaseApplication;
import app.core2.LaunchActivity;
import app.eula.EulaUtils;
import account.settings.dialogs.SignOutHandler;

import com.fenlerel.login.ILogin;

public class LoginDialogsActivity extends LaunchActivity {

    private static final String TAG = LoginDialogsActivity.class.getSimpleName();
    public static final String SHOULD_INITIALIZE_FACEBOOKSDK = "initialize_facebook_sdk";
    public Dialog _loginDialog = null;
    /**
     * Held as LoginMarker, but dismissLogOutDialog casts it to SignOutHandler to reach its dialog.
     */
    public LoginMarker _logOutDialog = null;
    public Dialog _settingsDialog = null;

    public void dismissLogOutDialog() {
        if (this._logOutDialog != null) {
            SignOutHandler handler = (SignOutHandler) _logOutDialog;
            Dialog dialog = handler.dialog;
            if (dialog != null) {
                try {
                    if (dialog.isShowing()) {
                        handler.dialog.dismiss();
                    }
                } catch (Throwable ap) {
                }
                // Cleared even when dismiss threw, so the handler keeps no stale dialog.
                handler.dialog = null;
            }
            this._logOutDialog = null;
        }
    }

    public void dismissLoginDialog() {
        if (this._loginDialog != null) {
            try {
                if (this._loginDialog.isShowing()) {
                    this._loginDialog.dismiss();
                }
            } catch (Throwable ap) {
            }
            // Dropped whatever the outcome, so isLoginDialogShowing then reports false.
            this._loginDialog = null;
        }
    }

    public void dismissSettingsDialog() {
        if (this._settingsDialog != null) {
            try {
                if (this._settingsDialog.isShowing()) {
                    this._settingsDialog.dismiss();
                }
            } catch (Throwable ap) {
            }
            this._settingsDialog = null;
        }
    }

    /**
     * The login and settings dismissals catch errors from dismissing inside their own try blocks,
     * so the sign-out dismissal is still reached.
     */
    public void dismissShownDialogs() {
        dismissLoginDialog();
        dismissSettingsDialog();
        dismissLogOutDialog();
    }

    @Override
    public void finish() {
        // Closes the login dialog before the activity finishes; the settings and sign-out dialogs
        // are left to onDestroy.
        if (this._loginDialog != null) {
            this._loginDialog.dismiss();
            this._loginDialog = null;
        }
        super.finish();
    }

    public boolean isLoginDialogShowing() {
        return (_loginDialog != null) && _loginDialog.isShowing();
    }

    /**
     * Signed in: runs only callback. Signed out: does nothing while a login dialog is showing,
     * otherwise runs the pre-action and then has the login service create its confirm dialog.
     * Either runnable may be null.
     */
    public void onAccountChanged(@Nullable Runnable callback, @Nullable Runnable preActionIfNotLoggedIn) {
        if (BaseApplication.getLoginService().isSignedIn()) {
            if (null != callback) {
                callback.run();
            }
        } else {
            if (isLoginDialogShowing()) {
                return;
            }
            if (null != preActionIfNotLoggedIn) {
                preActionIfNotLoggedIn.run();
            }
            BaseApplication.getLoginService().createConfirmDialog(false, true, true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final ILogin loginService = BaseApplication.getLoginService();
        // Every result goes to the login service first, whatever its request code.
        loginService.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the login service this activity and the saved bundle, which is null on a fresh
        // start.
        BaseApplication.getLoginService().onLoginResult(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors while dismissing are ignored so that unregistering the listener below still
            // runs.
            dismissShownDialogs();
        } catch (Throwable ap) {
            // ignore
        }
        BaseApplication.getLoginService().unregisterListener(this);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        BaseApplication.getLoginService().handleLoginIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so the listener is registered only between resume
        // and pause.
        BaseApplication.getLoginService().removeListener(this);
    }

    @Override
    public void onResume() {
        // Added before super.onResume, unlike the removal in onPause, which comes after
        // super.onPause.
        BaseApplication.getLoginService().addListener(this);
        super.onResume();
        ILogin loginService = BaseApplication.getLoginService();
        // Once signed in, any leftover login dialog is closed.
        if (loginService.isSignedIn()){
            loginService.dismissDialogs(ILogin.DismissDialogs.LOGIN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Login service state is saved in the same bundle that onCreate later passes back to it.
        BaseApplication.getLoginService().saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseApplication.getLoginService().notifyListener(this);
    }

    public void setLogOutDialog(LoginMarker dialog) {
        this._logOutDialog = dialog;
    }

    public void setLoginDialog(Dialog dialog) {
        this._loginDialog = dialog;
    }

    public void setSettingsDialog(Dialog dialog) {
        this._settingsDialog = dialog;
    }

    public void showLoginToSavePurchase(boolean canAutoSignInOrRegister) {
        // Any non-null field, shown or not, stops a second login dialog from being created.
        if (_loginDialog != null)
            return;

        _loginDialog = BaseApplication.getLoginService().createLoginDialog(false, 5, canAutoSignInOrRegister);
        // The login service may return null; the field then stays null and a later call tries
        // again.
        if (_loginDialog != null) {
            _loginDialog.setOnDismissListener(new LoginDialogDismissListener(this));
        }
    }

    /**
     * Returns true when a login dialog is already showing or when runIfSignedIn returns true.
     * Returns false when already signed in or the EULA is not accepted.
     */
    public boolean tryPostAutoSignIn(@Nullable Runnable callback) {
        // Already signed in: nothing to do
        if (BaseApplication.getLoginService().isSignedIn())
            return false;

        // If the login dialog is active, don't continue with any other tasks
        if (isLoginDialogShowing())
            return true;

        boolean isAccepted = EulaUtils.isAccepted();

        // If the EULA hasn't been accepted, skip auto sign-in
        if (!isAccepted)
            return false;

        return BaseApplication.getLoginService().runIfSignedIn(new AccountChangedRunnable(this, callback) );
    }

}
