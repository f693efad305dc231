/*
 * Records a tap on the premium screen as an analytics event, adding the chosen product id and
 * optional previous ids to the screen-shown event's data. Call withInAppProductId before
 * buildDetails or fillEvent. Both of those derive the purchase option from the id's suffix and the
 * purchase type from its prefix. Ids that are not recognized are reported through Debug and map to
 * "N/A".
 */
package com.fenlerel.monetization.tracking;

import com.fenlerel.android.ui.Debug;

import app.analytics.events.FirebaseEvent;

public class PremiumTapped extends PremiumScreenShown {

    private String oldInAppProductId;
    private String oldPaymentId;
    private String inAppProductId;

    public interface Listener {

        void onTapped(PremiumTapped premiumTapped);
    }

    /**
     * Leaves inAppProductId unset, so the getters would fail on a null id until withInAppProductId
     * is called.
     */
    public PremiumTapped(PremiumScreenShown premiumScreenShown) {
        super(premiumScreenShown);
    }

    @Override
    public String getEventName() {
        return "premium_tapped";
    }

    @Override
    public String buildDetails() {
        //@formatter:off
        return super.buildDetails() +
       "\nin_app_product_id = " + inAppProductId +
       "\npurchase_option = " + getPurchaseOption() +
       "\npurchase_type = " + getPurchaseType() +
       "\nold_in_app_product_id = " + oldInAppProductId +
       "\nold_payment_id = " + oldPaymentId;
        //@formatter:on
    }

    @Override
    public void fillEvent(FirebaseEvent event) {
        super.fillEvent(event);
        event.putParam("in_app_product_id", inAppProductId);
        event.putParam("purchase_option", getPurchaseOption());
        event.putParam("purchase_type", getPurchaseType());
        // The old ids use the parent's addOptionalParam rather than putParam, unlike the three
        // fields above.
        addOptionalParam(event, "old_in_app_product_id", oldInAppProductId);
        addOptionalParam(event, "old_payment_id", oldPaymentId);
    }

    public final String getPurchaseOption() {
        // For example, "com.fenlerel.office.premium.yearly" gives "yearly".
        if (inAppProductId.endsWith(".monthly")) {
            return "monthly";
        } else if (inAppProductId.endsWith(".yearly")) {
            return "yearly";
        } else if (inAppProductId.endsWith(".oneoff")) {
            return "oneoff";
        } else {
            Debug.reportException(new Exception(), inAppProductId + " not recognized");
            return "N/A";
        }
    }

    /**
     * "com.fenlerel.office.fonts.japanese.monthly" gives "fontsJapanese"; an unmatched fonts id
     * falls through to "N/A".
     */
    public final String getPurchaseType() {
        if (inAppProductId.startsWith("com.fenlerel.office.fonts")) {
            // The extended_japanese test must come before the .extended test, because
            // ".extended_japanese" also contains ".extended" and would otherwise give
            // "fontsExtended".
            if (inAppProductId.contains(".extended_japanese")) {
                return "fontsExtendedJapanese";
            } else if (inAppProductId.contains(".extended")) {
                return "fontsExtended";
            } else if (inAppProductId.contains(".japanese")) {
                return "fontsJapanese";
            } else {
                Debug.reportException(new Exception(), inAppProductId + " not recognized fonts");
            }
        } else if (inAppProductId.startsWith("com.fenlerel.office.premium")) {
            return "premium";
        } else {
            Debug.reportException(new Exception(), inAppProductId + " not recognized");
        }

        return "N/A";
    }

    /**
     * The generic return lets subclasses chain without a cast. The unchecked cast fails at the
     * call site if the target type does not match the object's class.
     */
    public final <T extends PremiumTapped> T withInAppProductId(String inAppProductId) {
        this.inAppProductId = inAppProductId;

        return (T) this;
    }

    /**
     * Copies the product id and both old ids, so an event built from another keeps every field.
     */
    public PremiumTapped(PremiumTapped premiumTapped) {
        super(premiumTapped);

        inAppProductId =
                premiumTapped.inAppProductId;
        oldInAppProductId = premiumTapped.oldInAppProductId;
        oldPaymentId = premiumTapped.oldPaymentId;
    }
}
