/*
 * Tap listener that stamps the monthly payment's in-app product id onto a premium tap event. This
 * happens before the event is tracked.
 */
package app.iap.web;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumTapped;

public final class MonthlyTappedAction implements PremiumTapped.Listener {
    public final Payments.PaymentIn paymentIn;

    @Override
    public final void onTapped(PremiumTapped pt) {
        pt.withInAppProductId(this.paymentIn.getInAppItemId());
    }

    public MonthlyTappedAction(Payments.PaymentIn paymentIn) {
        this.paymentIn = paymentIn;
    }
}
