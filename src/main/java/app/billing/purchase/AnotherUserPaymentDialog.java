/*
 * Tells the user, once, that a payment already belongs to another account, naming that account in
 * the message. PaymentSaveListener posts it to the main handler. run checks a flag in the payment
 * preferences, shows an OK-only confirmation dialog over the current activity, then sets the flag.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fenlerel.filemano.R;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;
import prefs.sync.PrefsUtil;

public final class AnotherUserPaymentDialog implements Runnable {
    
    public AnotherUserPaymentDialog(String anotherUser) {
        this.anotherUser = anotherUser;
    }

    final String anotherUser;

    @Override
    public final void run() {
        String s = anotherUser;

        SharedPreferences p = PrefsUtil.getPrefs(LicenseManager.paymentPrefsName);

        if (!p.getBoolean("PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", false))
            try {
                Activity activity = BaseApplication.get().requireActivity();
                ConfirmCheckBoxDialog dialog = new ConfirmCheckBoxDialog(activity, R.string.payment_already_exists_for_another_user_title, 0, R.string.ok, 0);
                String string = activity.getResources().getString(R.string.payment_already_exists_for_another_user_message2, s);
                dialog.message = string;
                DialogUtils.show(dialog);
                // The flag is written only after the dialog is shown. If getting the activity or
                // showing the dialog throws, the exception is swallowed and a later run tries
                // again.
                p.edit().putBoolean("PAYMENT_ERROR_PAYMENT_ALREADY_EXISTS_FOR_ANOTHER_USER_SHOWN", true).apply();
            } catch (Exception e) {
            }

    }

}
