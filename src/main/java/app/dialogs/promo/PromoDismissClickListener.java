/*
 * On a tap, this records in the dialog's shared PromoState that the user dismissed it, then closes
 * the dialog; the flag is set before dismiss() runs.
 */
package app.dialogs.promo;

import android.view.View;

import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;

public final class PromoDismissClickListener implements View.OnClickListener {
    public final MdPromoDialog dialog;

    public PromoDismissClickListener(MdPromoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MdPromoDialog dialog = this.dialog;
        dialog.eventHandler.dismissedByUser = true;
        dialog.dismiss();
    }
}
