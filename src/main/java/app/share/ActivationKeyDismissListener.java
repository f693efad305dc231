/*
 * Resumes key activation after the login dialog opened by ActivationKeyClickListener is dismissed.
 * If the user is now signed in, the stored key and the subscription dialog go to fetchProfile and
 * activation is finished; if not, the key error is cleared and the subscription dialog stays open
 * for another attempt.
 */
package app.share;

import android.content.DialogInterface;

import app.core2.BaseApplication;

import com.fenlerel.login.ILogin;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

public final class ActivationKeyDismissListener implements DialogInterface.OnDismissListener
{
    public final SubscriptionKeyDialog dialog;
    public final ILogin login;
    public final String key;

    public ActivationKeyDismissListener(SubscriptionKeyDialog dialog, ILogin login, String key)
    {
        this.dialog = dialog;
        this.login = login;
        this.key = key;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        SubscriptionKeyDialog subscriptionKeyDialog = this.dialog;
        ILogin iLogin = this.login;
        String str = this.key;

        // The sign-in state is read from the login instance captured at click time, while the
        // fetch goes through the service looked up again from BaseApplication.
        if (iLogin.isSignedIn())
        {
            BaseApplication.getLoginService().fetchProfile(str, subscriptionKeyDialog);
            subscriptionKeyDialog.finishActivation(true);
        }
        else
        {
            subscriptionKeyDialog.showKeyError(false, -1);
        }
    }
}
