/*
 * Base activity that ties the login manager to the activity lifecycle and registers broadcast
 * receivers for its lifetime. It also tracks the login, settings and log-out dialogs it owns so
 * they can be dismissed together. On resume it reloads the license and reattaches the login. If a
 * web-checkout purchase exists and the save-purchase prompt is not yet recorded, it creates a
 * login dialog for a user who is not signed in, or records the prompt as shown once the user is
 * signed in. A preference file keeps that flag across launches.
 */
package com.fenlerel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.android.KitkatTaskRemovalActivity;
import com.fenlerel.connect.BroadcastReceiverHelper;
import com.fenlerel.connect.client.utils.StartupUtils;
import com.fenlerel.prefs.PreferenceStore;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.login.LoginSettings;
import app.anon.AnonUtils;
import com.fenlerel.office.logging.DebugLog;
import app.billing.purchase.LicenseManager;
import com.fenlerel.settings.flags.FeatureFlags;

public class LoginUtilsActivity extends KitkatTaskRemovalActivity
{
    /**
     * Preference file that holds the prompt flag, shared by all instances through the static
     * accessors.
     */
    private static final String LOGIN_UTILS_PREFS = "LOGIN_UTILS_PREFS";
    private static final String SAVE_PAYMENT_DIALOG_SHOWN = "SAVE_PAYMENT_DIALOG_SHOWN";
    public static final String SHOULD_INITIALIZE_FACEBOOKSDK = "initialize_facebook_sdk";
    private static final String TAG = "LoginUtilsActivity";
    private Dialog _loginDialog = null;
    private LogOutDialog _logOutDialog = null;
    private Dialog _settingsDialog = null;

    /**
     * Created with the activity, registered in onCreate, then unregistered and cleared in
     * onDestroy.
     */
    private BroadcastReceiverHelper _broadcastReceiverHelper = new BroadcastReceiverHelper(this);

    /**
     * @see LoginUtilsActivity#SAVE_PAYMENT_DIALOG_SHOWN
     */
    public static boolean isSavePaymentDialogShown()
    {
        // Defaults to false, so a fresh install reads as not yet shown.
        return PreferenceStore.get(LOGIN_UTILS_PREFS).getBoolean(SAVE_PAYMENT_DIALOG_SHOWN, false);
    }

    /**
     * @see LoginUtilsActivity#SAVE_PAYMENT_DIALOG_SHOWN
     */
    public static void setSavePaymentDialogShown(boolean val)
    {
        final PreferenceStore.Editor prefs = PreferenceStore.get(LOGIN_UTILS_PREFS).edit();
        prefs.putBoolean(SAVE_PAYMENT_DIALOG_SHOWN, val);
        prefs.save();
    }

    /**
     * True for web-checkout purchases (PayPal comes through them), which prompt a login so the purchase is saved.
     */
    public static boolean showLoginSavePurchase()
    {
        final LicenseManager licenseManager = LicenseManager.getOrCreate();
        return licenseManager.isWebPurchased();
    }

    public void dismissLogOutDialog()
    {
        // This is called directly, without the isShowing check or catch used for the other two
        // dialogs. onDestroy catches anything it throws.
        if(_logOutDialog != null)
        {
            _logOutDialog.dismiss();
            _logOutDialog = null;
        }
    }

    public void dismissLoginDialog()
    {
        if(_loginDialog != null)
        {
            // Any Throwable from isShowing or dismiss is ignored. The reference is cleared either
            // way, so onResume's null check lets a new login dialog be created later.
            try
            {
                if(_loginDialog.isShowing())
                {
                    _loginDialog.dismiss();
                }
            }
            catch(Throwable t)
            {
            }
            _loginDialog = null;
        }
    }

    public void dismissSettingsDialog()
    {
        if(_settingsDialog != null)
        {
            try
            {
                if(_settingsDialog.isShowing())
                {
                    _settingsDialog.dismiss();
                }
            }
            catch(Throwable t)
            {
            }
            _settingsDialog = null;
        }
    }

    public void dismissShownDialogs()
    {
        // Dialogs are closed in this order: login, then settings, then log-out. The first two
        // swallow their own errors, but a throw from the log-out dialog reaches the caller.
        dismissLoginDialog();
        dismissSettingsDialog();
        dismissLogOutDialog();
    }


    @Override
    public void finish()
    {
        // Only the login dialog is closed here; the settings and log-out dialogs are left for
        // onDestroy.
        if (_loginDialog != null)
        {
            _loginDialog.dismiss();
            _loginDialog = null;
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to the login first, then to the superclass.
        LoginManager2.getLogin(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(BaseApplication.logReceivers)
        {
            DebugLog.log(Log.DEBUG, "receivers", "onCreate a:" + this);
        }

        // The saved state is passed so the login can restore what saveState wrote in
        // onSaveInstanceState.
        LoginManager2.getLogin(this).attachActivity(this, savedInstanceState);

        _broadcastReceiverHelper.registerAll();

        // A null bundle means a fresh start rather than a recreation, so the first-create startup
        // work is skipped when the activity is rebuilt from saved state.
        if(savedInstanceState == null)
        {
            StartupUtils.onFirstCreate();
        }

    }

    @Override
    public void onDestroy()
    {
        if(BaseApplication.logReceivers)
        {
            DebugLog.log(Log.DEBUG, "receivers", "onDestroy a:" + this);
        }

        // Dialogs are closed before the login is stopped. A failure here is swallowed, so the
        // receivers are still unregistered and super.onDestroy still runs.
        try
        {
            dismissShownDialogs();
        }
        catch(Throwable t)
        {
        }

        LoginManager2.getLogin(this).onActivityStop(this);

        _broadcastReceiverHelper.unregisterAll();
        _broadcastReceiverHelper = null;

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent can arrive at an existing instance, so the login is re-attached to it.
        LoginManager2.getLogin(this).attachActivity(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the login on every pause, while onResume starts it only when the feature flag
        // allows.
        LoginManager2.getLogin(this).onStop();
    }

    @Override
    public void onResume()
    {
        // The license is reloaded and the login attached before the save-purchase check below,
        // which reads the license through isWebPurchased.
        LicenseManager.getOrCreate().reloadAfterPermission();
        LoginManager2.getLogin(this).attachActivity(this);

        // onStart is called only when FeatureFlags.applyFlag(false) returns true.
        if (FeatureFlags.applyFlag(false))
        {
            LoginManager2.getLogin(this).onStart();
        }

        super.onResume();

        // Example: with a web purchase, the flag unset and a signed-in user, the flag is just set,
        // so the prompt is skipped on every later resume. A user who is not signed in gets a login
        // dialog instead, and the flag stays unset until a resume finds them signed in.
        if(showLoginToSavePurchase())
        {
            final ILogin login = LoginManager2.getLogin(this);

            if(login == null)
                ;
            else if (!login.isSignedIn())
            {
                // An existing dialog is kept across resumes. If createDialog returns null, nothing
                // is shown and the next resume tries again. The dismiss listener clears the field
                // so a later resume can build a new dialog.
                if (_loginDialog == null)
                {
                    _loginDialog = login.createDialog(5, LoginSettings.isLoginMandatory());
                    if(_loginDialog != null)
                    {
                        _loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                _loginDialog = null;
                            }
                        });
                    }
                }
            }
            else
                setSavePaymentDialogShown(true);
        }
        // This runs on every resume, not only in the purchase branch, so login dialogs still open
        // are closed once the user is signed in.
        if (LoginManager2.getLogin(this).isSignedIn())
            LoginManager2.getLogin(this).dismissDialogs(ILogin.DismissDialogs.LOGIN);

        // Usage and anonymous data are reported on each resume, after the login handling.
        AnonUtils.reportUsageData(false);

        AnonUtils.runDauTestEvents();
        AnonUtils.reportAnonData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Login state is written into the same bundle that onCreate later hands to attachActivity.
        LoginManager2.getLogin(this).saveState(outState);
    }


    /**
     * These setters replace the tracked reference without closing the previous dialog. Callers
     * register the dialog they show so that dismissShownDialogs and onDestroy can close it.
     */
    public void setLogOutDialog(LogOutDialog dialog)
    {
        _logOutDialog = dialog;
    }

    public void setLoginDialog(Dialog dialog)
    {
        _loginDialog = dialog;
    }

    public void setSettingsDialog(Dialog dialog)
    {
        _settingsDialog = dialog;
    }

    public boolean showLoginToSavePurchase()
    {
        // True only while a web purchase exists and the prompt flag is still false.
        return showLoginSavePurchase() && !isSavePaymentDialogShown();
    }

    /**
     * Contract for a log-out dialog registered through setLogOutDialog; this activity calls only
     * dismiss.
     */
    public interface LogOutDialog
    {
        void dismiss();

        void onLogOut();
    }
}
