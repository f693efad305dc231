/*
 * Names a product and the billing periods it comes in, and derives its store ids. Each id getter
 * appends a period suffix only when the duration mask supports that period, and returns null
 * otherwise. The primary and fallback ids pick monthly, then yearly. Equality and hash use both
 * fields.
 */
package app.billing.purchase;

import com.fenlerel.registration2.InAppPurchaseApi;

import app.logging.Logger2;

import java.util.Objects;

public final class SubscriptionProduct {
    public final String productId;
    public final InAppPurchaseApi.DurationMask duration;

    /**
     * Logs both values at level 3 on every creation.
     */
    public SubscriptionProduct(String productId, InAppPurchaseApi.DurationMask duration) {

        this.productId = productId;
        this.duration = duration;
        
        Logger2.log(3, "SubscrStringLoader","StringLoaded: " + productId);
        Logger2.log(3, "SubscrStringLoader","StringLoaded: type = " + duration);
    }

    public final boolean isOneOff() {
        return duration.supportsDuration(InAppPurchaseApi.IapDuration.oneoff);
    }

    public final boolean isYearly() {
        return duration.supportsDuration(InAppPurchaseApi.IapDuration.yearly);
    }

    public final boolean isMonthly() {
        return duration.supportsDuration(InAppPurchaseApi.IapDuration.monthly);
    }

    /**
     * For example, "pro" with a mask supporting monthly only gives monthlyId "pro.monthly" and
     * null for yearlyId and oneOffId, so getPrimaryId is "pro.monthly" and getFallbackId is null.
     */
    public final String oneOffId() {
        return isOneOff() ? (productId+ ".oneoff") : null;
    }

    public final String yearlyId() {
        return isYearly() ? (productId+ ".yearly") : null;
    }

    public final String monthlyId() {
        return isMonthly() ? (productId+".monthly") : null;
    }

    /** The id a promo price is looked up by first: monthly, as the personal promo does. */
    public final String getPrimaryId() {
        return monthlyId();
    }

    /** The id used when the primary one is empty: yearly. */
    public final String getFallbackId() {
        return yearlyId();
    }

    @Override
    public String toString() {
        return productId + "|" + duration;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubscriptionProduct)) {
            return false;
        }
        SubscriptionProduct that = (SubscriptionProduct) other;
        if (!Objects.equals(productId, that.productId)) {
            return false;
        }
        if (!Objects.equals(duration, that.duration)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Dereferences both fields, so a product needs a non-null id and duration to be hashed.
        return productId.hashCode() * 31 + duration.hashCode();
    }
}
