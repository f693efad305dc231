/*
 * Handles a tap on the subscription key dialog's confirm control by reading the typed key, turning
 * its separator characters into hyphens and checking that the key is complete. When the login
 * service is already signed in, it starts a profile fetch with the key and finishes the dialog's
 * activation at once. Otherwise it opens a login dialog and hands the key to an
 * ActivationKeyDismissListener, which takes the same path once that dialog closes. An incomplete
 * key shows an error message in the dialog instead.
 */
package app.share;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.core2.BaseApplication;
import app.login.PrefUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.ui.ActivationKeyEditText;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

public final class ActivationKeyClickListener implements View.OnClickListener
{
    public final SubscriptionKeyDialog dialog;

    public ActivationKeyClickListener(SubscriptionKeyDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        SubscriptionKeyDialog dialog = this.dialog;
        String code = null;
        Dialog loginDialog = null;
        AppCompatEditText editText = dialog.editText;
        if (editText != null)
        {
            // The field shows a separator code between key groups; replacing it with "-" gives the
            // form of the key that is passed to fetchProfile.
            code = editText.getText().toString().replace(ActivationKeyEditText.getSeparatorCode(), "-");
        }
        // A key is complete when it has at least 9 characters and no placeholder character is
        // left; a null edit text leaves code null, which falls to the error branch.
        if (!TextUtils.isEmpty(code) && code.length() >= 9 && !code.contains(ActivationKeyEditText.getEmptyCharCode()))
        {
            ILogin loginService = BaseApplication.getLoginService();
            if (loginService.isSignedIn())
            {
                BaseApplication.getLoginService().fetchProfile(code, dialog);
                dialog.finishActivation(true);
            }
            else
            {
                // If createLoginDialog returns null, no dismiss listener is attached and the key
                // is not submitted from this tap.
                loginDialog = loginService.createLoginDialog(false, 7, PrefUtils.isLoginMandatory());
                if (loginDialog != null)
                {
                    loginDialog.setOnDismissListener(new ActivationKeyDismissListener(dialog, loginService, code));
                }
            }
        }
        else
        {
            dialog.showKeyError(true, R.string.subscr_key_dlg_msg_err_code_incomplete);
        }
    }
}
