/*
 * Turns the tapped event into premium_purchased by adding a payment id. setPayment must supply
 * that id before the event is filled or printed; without it both buildDetails and fillEvent throw
 * UninitializedPropertyAccessException.
 */
package com.fenlerel.monetization.tracking;

import com.fenlerel.connect.common.api.Payments;

import app.analytics.events.FirebaseEvent;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumPurchased extends PremiumTapped {
    private String paymentId;

    public PremiumPurchased(PremiumTapped premiumTapped) {
        super(premiumTapped);
        Intrinsics.checkNotNullParameter(premiumTapped, "premiumTapped");
    }

    @Override
    public String buildDetails() {
        StringBuilder builder = new StringBuilder().append(super.buildDetails()).append("\npayment_id = ");
        String paymentId = this.paymentId;
        if (paymentId != null) {
            builder.append(paymentId);
            return builder.toString();
        }
        Intrinsics.throwUninitializedPropertyAccessException("paymentId");
        throw null;
    }

    @Override
    public void fillEvent(FirebaseEvent firebaseEvent) {
        Intrinsics.checkNotNullParameter(firebaseEvent, "event");
        // Base parameters go in first, so an unset id throws only after they are already on the
        // event.
        super.fillEvent(firebaseEvent);
        String paymentId = this.paymentId;
        if (paymentId != null) {
            firebaseEvent.putParam("payment_id", paymentId);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("paymentId");
            throw null;
        }
    }

    @Override
    public String getEventName() {
        return "premium_purchased";
    }

    /**
     * Only the payment's id is kept; a null id fails the not-null check and leaves the field
     * unchanged.
     */
    public final <T extends PremiumPurchased> T setPayment(Payments.PaymentIn paymentIn) {
        Intrinsics.checkNotNullParameter(paymentIn, "payment");
        String id = paymentIn.getId();
        Intrinsics.checkNotNullExpressionValue(id, "payment.id");
        this.paymentId = id;
        return (T) this;
    }
}
