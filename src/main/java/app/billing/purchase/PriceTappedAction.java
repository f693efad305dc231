package app.billing.purchase;

import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

/**
 * Implementation of {@link PremiumTapped.Listener} that
 * uses the product ID of {@link #price}.
 */
public final class PriceTappedAction implements PremiumTapped.Listener {

    /**
     * Only price.getID() is used. The tapped event takes that id as its in-app product id.
     */
    public final InAppPurchaseApi.Price price;

    public PriceTappedAction(InAppPurchaseApi.Price price) {this.price = price;}

    @Override
    public void onTapped(PremiumTapped premiumTapped) {
        premiumTapped.withInAppProductId(price.getID());
    }
}
