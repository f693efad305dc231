/*
 * Runs after a key activation: it clears the key error shown in the dialog, sends an analytics
 * event recording that an activation key was entered, and dismisses the dialog. Any Throwable
 * raised along the way is caught and dropped, so a failure leaves the dialog as it was at that
 * point.
 */
package app.share;

import app.analytics.events.Analytics;

import com.fenlerel.office.ui.SubscriptionKeyDialog;
import com.fenlerel.registration2.types.LicenseLevel;

public final class ActivationKeyCompleteRunnable implements Runnable
{
    public final SubscriptionKeyDialog dialog;

    public ActivationKeyCompleteRunnable(SubscriptionKeyDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        SubscriptionKeyDialog dialog = this.dialog;
        try
        {
            dialog.showKeyError(false, -1);
            LicenseLevel pro = LicenseLevel.pro;
            LicenseLevel level = dialog.licenseLevel;
            String eventName = "go_personal_activation_key_entered";
            Analytics.newEvent(eventName).send();
            dialog.dismiss();
        }
        catch (Throwable t)
        {
        }
    }
}
