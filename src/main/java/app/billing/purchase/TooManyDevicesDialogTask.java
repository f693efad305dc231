/*
 * Shows the "too many devices" payment dialog at most once. A flag in the payment preferences is
 * checked first and set only after the dialog is shown. The dialog offers OK and an account button
 * that redirects to the dashboard, passing the bulk-features cache clear as the redirect's
 * callback.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;
import prefs.sync.PrefsUtil;

public final class TooManyDevicesDialogTask implements Runnable {


    @Override
    public void run() {
        final SharedPreferences paymentPrefs = PrefsUtil.getPrefs(LicenseManager.paymentPrefsName);
        boolean alreadyShown = paymentPrefs.getBoolean("PAYMENT_ERROR_TOO_MANY_DEVICES", false);
        if (!alreadyShown) {
            try {
                final Activity activity = BaseApplication.get().requireActivity();
                ConfirmCheckBoxDialog dlg = new ConfirmCheckBoxDialog(activity,
                        R.string.payment_transfer_failed_title,
                        R.string.payment_too_many_devices_message,
                        R.string.ok, 0);
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.account_info_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseApplication.getLoginService().redirectTo(
                                        activity, ILogin.LoginRedirectType.DASHBOARD,
                                        MonetizationUtils::clearBulkFeaturesCache);
                            }
                        });
                DialogUtils.showDialog(dlg);
                // Written only after showDialog returns. If getting the activity or showing the
                // dialog fails, the exception is swallowed, the flag stays unset and a later run
                // tries again.
                paymentPrefs.edit().putBoolean("PAYMENT_ERROR_TOO_MANY_DEVICES", true).apply();
            } catch (Exception E) {}
        }
    }
}
