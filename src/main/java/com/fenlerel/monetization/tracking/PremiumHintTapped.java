/*
 * Sends the same data as PremiumHintShown under the name premium_hint_tapped, and its copy
 * constructor carries a shown hint's values forward.
 */
package com.fenlerel.monetization.tracking;

import kotlin.jvm.internal.Intrinsics;

public class PremiumHintTapped extends PremiumHintShown
{
    public PremiumHintTapped(PremiumHintShown premiumHintShown) {
        super(premiumHintShown);
        Intrinsics.checkNotNullParameter(premiumHintShown, "premiumHintShown");
    }

    public PremiumHintTapped() {
    }

    @Override
    public String getEventName() {
        return "premium_hint_tapped";
    }
}
