/*
 * On a tap, this opens the app URL from the overlay config with UTM parameters for the
 * "PromoDialogFC" source appended. It starts an intent for that URL from the dialog's context. It
 * then marks getAppClicked on the dialog's shared PromoState and sends a "getApp" analytics
 * action.
 */
package app.dialogs.promo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.about.utils.ActivityUtils;
import app.overlay.api.OverlayConfig;
import com.fenlerel.libfilemng.fragment.dialog.installMD.MdPromoDialog;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public final class PromoGetAppClickListener implements View.OnClickListener {
    public final MdPromoDialog dialog;

    public PromoGetAppClickListener(MdPromoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MdPromoDialog dialog = this.dialog;
        Context context = dialog.getContext();
        Uri appUri = Uri.parse(MonetizationUtils.appendUtmParams(OverlayConfig.getMobiDriveUrl(), "PromoDialogFC"));
        CommonUtils.startActivity(context, ActivityUtils.createIntent(appUri));
        // The flag is set before the event is sent; trackAction reads none of the state's fields.
        PromoState state = dialog.eventHandler;
        state.getAppClicked = true;
        state.trackAction("getApp");
    }
}
