/*
 * Sends one purchase's price data to analytics. PurchaseTracker creates a reporter for a payment,
 * then either calls onPrice at once with a cached price or hands the reporter to PurchaseResolver.
 * The resolver calls onPrice after prices load. onPrice always logs an AppsFlyer event. When
 * tracking is enabled it also sends a detailed Firebase event and trial or subscription-period
 * events.
 */
package app.anon;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.about.utils.ActivityUtils;
import app.analytics.AppsFlyerTracker;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;

import java.util.HashMap;

/**
 * Reports a purchase to AppsFlyer and to the analytics once its price is known.
 */
public final class PurchaseReporter implements InAppPurchaseApi.ProductMarker {
    public final Payments.PaymentIn payment;

    public PurchaseReporter(Payments.PaymentIn payment1) {
        payment = payment1;
    }

    /**
     * The price must be non-null; its getters are called with no null check.
     */
    public void onPrice(@Nullable InAppPurchaseApi.Price price) {
        String itemId = payment.getInAppItemId();

        SharedPreferences pref = AppsFlyerTracker.prefs;
        HashMap<String, Object> purchase = new HashMap<>();
        purchase.put("af_content_id", itemId);
        // Logged before the tracking check, so this event is sent even when analytics tracking is
        // disabled.
        AppsFlyerLib.getInstance().logEvent(BaseApplication.get(), "af_purchase_client", purchase);

        // Each amount comes in two forms, a Double and a Long in micros; micros go to price, value
        // and standard_price, and doubles to the _dbl parameters.
        Double valued = price.getDisplayPrice();
        Long valuel = price.getDisplayPriceMicros();
        Double standardPriced = price.getPrice();
        Long standardPricel = price.getPriceMicros();

        if (ActivityUtils.trackingEnabled()) {
            FirebaseEvent event = Analytics.newEvent("in_app_purchase_custom2");
            event.putParam("product_id", payment.getInAppItemId());
            event.putParam("quantity", 1);
            event.putParam("price", valuel);
            event.putParam("value", valuel);
            event.putParam("currency", price.getCurrency());
            event.putParam("standard_price", standardPricel);
            event.putParam("trial_period", String.valueOf(price.getFreeTrialPeriod()));
            // 1 for monthly or yearly subscriptions, 0 for anything else, such as a one-off item.
            event.putParam("subscription", (price.isMonthly() || price.isYearly()) ? 1 : 0);
            event.putParam("order_id", payment.getId());

            event.putParam("price_dbl", valued);
            event.putParam("value_dbl", valued);
            event.putParam("standard_price_dbl", standardPriced);
            event.send();
        }

        // A non-empty free trial period selects the "trial" names, an empty one the "notrial"
        // names; for example, a monthly price with a trial gives in_app_purchase_trial and
        // in_app_purchase_trial_monthly.
        String trialEventName;
        String eventName = null;
        if (TextUtils.isEmpty(price.getFreeTrialPeriod())) {
            trialEventName = "in_app_purchase_notrial";
            if (price.isMonthly()) {
                eventName = "in_app_purchase_notrial_monthly";
            } else if (price.isYearly()) {
                eventName = "in_app_purchase_notrial_yearly";
            }
        } else {
            trialEventName = "in_app_purchase_trial";
            if (price.isMonthly()) {
                eventName = "in_app_purchase_trial_monthly";
            } else if (price.isYearly()) {
                eventName = "in_app_purchase_trial_yearly";
            }
        }


        // eventName stays null for items that are neither monthly nor yearly, so one-off purchases
        // send neither event.
        if (eventName != null && ActivityUtils.trackingEnabled()) {
            PurchaseTracker.logPurchaseEvent(trialEventName, price);
            PurchaseTracker.logPurchaseEvent(eventName, price);
        }
    }
}
