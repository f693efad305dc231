/*
 * Opens the premium purchase flow for a feature. If SerialNumber2FC.featurePopupCanBuy allows
 * buying, it starts GoPremiumActivity with the feature's purchase source; otherwise it shows a
 * PremiumDialog instead.
 */
package app.billing.purchase;

import android.app.Activity;

import com.fenlerel.filemano.R;
import com.fenlerel.registration2.SerialNumber2FC;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.iap.web.GoPremiumActivity;
import e.k.navigation.open.PremiumDialog;

public final class GoPremiumTask implements Runnable {
    public final Activity activity;
    public final PremiumFeatures features;

    @Override
    public final void run() {
        PremiumFeatures features = this.features;
        Activity activity = this.activity;
        if (SerialNumber2FC.featurePopupCanBuy(features)) {
            GoPremiumActivity.startGoPremiumFCActivity(activity, features.getPurchaseSource());
        } else {
            // The activity is cast to PremiumDialog.PremiumListener, so the caller must pass an
            // activity implementing it, or this line throws ClassCastException.
            new PremiumDialog(activity, 0, R.layout.go_premium_dialog_layout, false, features, (PremiumDialog.PremiumListener) activity, null, null).show();
        }
    }

    public GoPremiumTask(PremiumFeatures premiumFeatures, Activity activity) {
        this.features = premiumFeatures;
        this.activity = activity;
    }
}
