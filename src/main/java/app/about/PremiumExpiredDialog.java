/*
 * Shows an alert telling the user the premium license has expired, with a button that opens the
 * premium purchase screen and logs an analytics click event. As a Popup it reports its closing to
 * the callback set through setCallback. As a Receiver it tells the hosting activity when it is
 * shown and hidden, if that activity implements Receiver.Callback. dismiss has no effect until
 * show has created the dialog.
 */
package app.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.iap.web.GoPremiumActivity;
import com.fenlerel.office.util.DialogUtils;
import app.backup.Popup;
import app.ui.compat.dialog.Receiver;
import app.billing.purchase.LicenseManager;

import com.fenlerel.filemano.R;

public class PremiumExpiredDialog implements Popup, Dialog.OnDismissListener, Receiver {

    public Dialog dialog;
    public Popup.Callback listener;
    public Receiver.Callback host;


    @Override
    public void show(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.premium_expired);
        builder.setPositiveButton(R.string.extend_license, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoPremiumActivity.startGoPremiumFCActivity(activity, "Expired Premium");
                FirebaseEvent event = Analytics.newEvent(LicenseManager.getInstance().getLicenseChecker().getEventClickGoPremium());
                event.putParam("clicked_by", "expired_premium");
                event.send();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(R.string.premium_license_expired_fc);
        LicenseManager.getInstance().isPremium();

        dialog = builder.create();
        dialog.setOnDismissListener(this);
        // host stays null, and no shown or hidden calls are made, unless the activity implements
        // Receiver.Callback.
        if (activity instanceof Receiver.Callback) {
            host = (Receiver.Callback) activity;
        }

        DialogUtils.showDialog(dialog);

        if (host != null) {
            host.onShown(this);
        }
    }

    @Override
    public void setCallback(Popup.Callback cb) {
        listener = cb;
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // listener is cleared after the call, so each callback set through setCallback hears about
        // the close only once, even if onDismiss runs again.
        if (listener != null) {
            listener.onPopupClosed(this, false);
            listener = null;
        }
        if (host != null) {
            host.onHidden(this);
        }
    }
}
