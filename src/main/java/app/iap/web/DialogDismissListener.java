/*
 * Restores the host activity's system UI flags whenever the payment-method dialog closes, unless
 * the activity is gone or already finishing.
 */
package app.iap.web;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MultiPurchaseHandler host;

    public DialogDismissListener(MultiPurchaseHandler host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(host.activity != null && !host.activity.isFinishing()) {
            host.activity.updateSystemUiFlags();
        }
    }
}
