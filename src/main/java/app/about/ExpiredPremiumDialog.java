/*
 * Shows a dialog telling the user that a premium license has expired, with one button to renew and
 * one to open account information. show builds and displays the dialog and registers this object
 * as its dismiss listener. onDismiss then reports the closure to the Popup callback set through
 * setCallback, and to the activity if that activity implements Receiver.Callback. The popup
 * callback is cleared after it fires, so it hears at most one closure per setCallback. The
 * receiver callback is kept and hears every dismissal.
 */
package app.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumTracking;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.iap.web.GoPremiumActivity;
import com.fenlerel.office.util.DialogUtils;
import app.backup.Popup;
import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;
import app.ui.compat.dialog.Receiver;

public class ExpiredPremiumDialog implements Popup, DialogInterface.OnDismissListener, Receiver {
    public Dialog dialog;
    public Popup.Callback callback;
    public Receiver.Callback receiverCallback;

    public ExpiredPremiumDialog() {
    }

    @Override
    public void show(final Activity activity) {
        PremiumHintShown hintShown = new PremiumHintShown();
        hintShown.setSource(PremiumTracking.Source.EXPIRED_PREMIUM);
        hintShown.setCta(PremiumTracking.CTA.RENEW);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.premium_license_expired_ms_connect_title);
        builder.setPositiveButton(R.string.renew_premium, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the premium purchase screen with the "Expired Premium" label. It then
                // sends the license checker's go-premium click event tagged with clicked_by set to
                // expired_premium.
                GoPremiumActivity.startGoPremiumFCActivity(activity, "Expired Premium");
                FirebaseEvent event = Analytics.newEvent(LicenseManager.getInstance().getLicenseChecker().getEventClickGoPremium());
                event.putParam("clicked_by", "expired_premium");
                event.send();
            }
        });
        builder.setNegativeButton(R.string.account_info_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApplication.getLoginService().redirectTo(activity, ILogin.LoginRedirectType.MYACCOUNT, null);
            }
        });
        builder.setMessage(R.string.premium_license_expired_ms_connect);
        LicenseManager.getInstance().isPremium();

        this.dialog = builder.create();
        // The listener is registered before the dialog is shown, so even a dismissal right after
        // display still reaches onDismiss.
        this.dialog.setOnDismissListener(this);
        // Only an activity that implements Receiver.Callback gets shown and hidden reports. Any
        // other activity just gets the dialog.
        if (activity instanceof Receiver.Callback) {
            this.receiverCallback = (Receiver.Callback)activity;
        }

        DialogUtils.showDialog(this.dialog);
        if (this.receiverCallback != null) {
            this.receiverCallback.onShown(this);
        }

    }

    @Override
    public void setCallback(Popup.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // The dialog is null until show has run, so calling dismiss earlier does nothing.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.callback != null) {
            // The second argument is false on every close, whether a button, a back press or
            // dismiss ended the dialog.
            this.callback.onPopupClosed(this, false);
            this.callback = null;
        }

        if (this.receiverCallback != null) {
            this.receiverCallback.onHidden(this);
        }

    }
}
