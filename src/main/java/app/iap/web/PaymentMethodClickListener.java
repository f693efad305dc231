/*
 * Maps a click on one of the three payment buttons to index 0, 1 or 2, closes and clears the
 * host's dialog, then reports the index to the callback. A view with any other id reports -1,
 * which the callback treats as the default handler.
 */
package app.iap.web;

import android.view.View;

import com.fenlerel.filemano.R;

public class PaymentMethodClickListener implements View.OnClickListener {
    public final MultiPurchaseHandler host;

    public final MultiPurchaseHandler.ChoiceCallback callback;

    public PaymentMethodClickListener(MultiPurchaseHandler host, MultiPurchaseHandler.ChoiceCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(v == null) return;
        int paymentMethod = -1;
        int id = v.getId();
        if(id == R.id.payment_method_0) {
            paymentMethod = 0;
        } else if(id == R.id.payment_method_1) {
            paymentMethod = 1;
        } else if(id == R.id.payment_method_2) {
            paymentMethod = 2;
        }

        if(host.dialog != null && host.dialog.isShowing()) {
            host.dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the host never keeps a dialog that has
        // already been handled.
        host.dialog = null;

        if(callback != null) {
            callback.onPaymentMethodSelected(paymentMethod);
        }
    }
}
