/*
 * Purchase handler for Google Play. Price requests and purchases go through the Play billing
 * helper, with the screen acting both as host activity and as request listener. createApi always
 * returns null, so purchaseApi stays null and every requestPurchase asks for prices again.
 */
package app.iap.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.fenlerel.filemano.R;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.billing.purchase.GooglePlayInAppBilling;
import com.fenlerel.office.util.DialogUtils;
import app.helpers.AppHelpers;

public class GooglePlayPurchaseHandler extends PurchaseHandler {
    public GooglePlayPurchaseHandler(GoPremiumActivity goPremiumActivity) {
        super(goPremiumActivity);
    }

    @Override
    public Drawable getIcon() {
        return DialogUtils.getDrawable(R.drawable.ic_gplay);
    }

    @Override
    public String getName() {
        return "Google Play";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1001 && requestCode != 1002 && requestCode != 1004) {
            switch (requestCode) {
            }
        }
    }

    @Override
    public void startBillingUnavailableResolution() {
        // Opens the Play Store via the VIEW action, restricted to the store app package. NEW_TASK
        // is required because the activity is started from the application context. The
        // billing-unavailable toast is posted on the main thread 500 ms later.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/").buildUpon().build());
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.safeStartActivity(BaseApplication.get(), intent);
        BaseApplication.mainHandler.postDelayed(BillingUnavailableToast.INSTANCE, 500);
    }

    @Override
    public InAppPurchaseApi createApi(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        // Prices are delivered to the screen's price listener instead of being returned, which is
        // why this returns null.
        GooglePlayInAppBilling.getInAppPurchasePrice(this.activity.getPriceListener(), subscriptionPriceRequestExtra);
        return null;
    }

    @Override
    public void onMonthlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        GoPremiumActivity goPremiumActivity = this.activity;
        // The price object chooses the product. The activity is passed twice: once as host and
        // once as the RequestFinishedListener that receives the result.
        GooglePlayInAppBilling.requestInAppPurchase(goPremiumActivity, goPremiumActivity, goPremiumActivity.getPriceMonthly());
    }

    @Override
    public void onOneTimeClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        GoPremiumActivity goPremiumActivity = this.activity;
        GooglePlayInAppBilling.requestInAppPurchase(goPremiumActivity, goPremiumActivity, goPremiumActivity.getPriceOneTime());
    }

    @Override
    public void onYearlyClick(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        GoPremiumActivity goPremiumActivity = this.activity;
        GooglePlayInAppBilling.requestInAppPurchase(goPremiumActivity, goPremiumActivity, goPremiumActivity.getPriceYearly());
    }

    @Override
    public void onBillingError(int response) {
        // Shows the generic error toast for codes 4, 5, 6 and 60 only; code 3 and any other code
        // show nothing.
        if ((response == 3 || response == 4 || response == 5 || response == 6 || response == 60) && response != 3) {
            AppHelpers.showToast((int) R.string.go_premium_error, 1);
        }
    }

    @Override
    public void requestPurchase(InAppPurchaseApi.SubscriptionPriceRequestExtra subscriptionPriceRequestExtra) {
        // Restores existing purchases first, unless the subclass opts out through
        // shouldCheckIfPurchased.
        if (this.activity.shouldCheckIfPurchased()) {
            GooglePlayInAppBilling.restorePurchases(this.activity);
        }
        try {
            // Because createApi returns null, this guard passes on every call, so prices are
            // requested again each time.
            if (this.purchaseApi == null) {
                createApi(subscriptionPriceRequestExtra);
                this.purchaseApi = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
