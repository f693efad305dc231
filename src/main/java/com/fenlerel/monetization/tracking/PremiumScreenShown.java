/*
 * Extends the tapped-hint event into premium_screen_shown by adding a screen, an optional variant,
 * an optional discount and seven in-app config strings. The screen is required: buildDetails,
 * fillEvent and the copy constructor from another screen event all throw
 * UninitializedPropertyAccessException while it is null. The copy constructor from a tapped hint
 * carries only the base values, so setScreen must follow before the event is sent.
 */
package com.fenlerel.monetization.tracking;

import app.analytics.events.FirebaseEvent;

import kotlin.jvm.internal.Intrinsics;

public class PremiumScreenShown extends PremiumHintTapped {
    private PremiumTracking.Screen screen;
    private PremiumTracking.ScreenVariant screenVariant;
    private String inAppConfig;
    private String inAppConfigFontsExt;
    private String inAppConfigFontsExtJP;
    private String inAppConfigFontsJP;
    private String inAppConfigPersonal1;
    private String inAppConfigPersonal2;
    private String inAppConfigPersonal3;
    /**
     * Boxed so that an unset discount is distinct from zero; null leaves the key out entirely.
     */
    private Double discount;

    public PremiumScreenShown() {
    }

    @Override
    public String buildDetails() {
        StringBuilder builder = new StringBuilder().append(super.buildDetails()).append("\nscreen = ");
        PremiumTracking.Screen screen = this.screen;
        String text = null;
        if (screen != null) {
            // Unset optional values print as null here, whereas fillEvent omits them.
            builder.append(screen.toString()).append("\nscreen_variant = ");
            PremiumTracking.ScreenVariant screenVariant = this.screenVariant;
            if (screenVariant != null) {
                text = screenVariant.toString();
            }
            return builder.append(text).append("\ndiscount = ").append(this.discount).append("\nin_app_config = ").append((Object) this.inAppConfig).append("\nin_app_config_fonts_ext = ").append((Object) this.inAppConfigFontsExt).append("\nin_app_config_fonts_jp = ").append((Object) this.inAppConfigFontsJP).append("\nin_app_config_fonts_ext_jp = ").append((Object) this.inAppConfigFontsExtJP).append("\nin_app_config_personal_1 = ").append((Object) this.inAppConfigPersonal1).append("\nin_app_config_personal_2 = ").append((Object) this.inAppConfigPersonal2).append("\nin_app_config_personal_3 = ").append((Object) this.inAppConfigPersonal3).toString();
        }
        Intrinsics.throwUninitializedPropertyAccessException("screen");
        throw null;
    }

    @Override
    public void fillEvent(FirebaseEvent firebaseEvent) {
        Intrinsics.checkNotNullParameter(firebaseEvent, "event");
        // Base parameters are put first, so an unset screen throws only after they are already on
        // the event.
        super.fillEvent(firebaseEvent);
        PremiumTracking.Screen screen = this.screen;
        if (screen != null) {
            firebaseEvent.putParam("screen", screen.toString());
            PremiumTracking.ScreenVariant screenVariant = this.screenVariant;
            addOptionalParam(firebaseEvent, "screen_variant", screenVariant == null ? null : screenVariant.toString());
            // Sent whenever it has been set, so 0.0 is sent but null is not.
            if (this.discount != null) {
                Double discount = this.discount;
                Intrinsics.checkNotNull(discount);
                firebaseEvent.putParam("discount", discount);
            }
            addOptionalParam(firebaseEvent, "in_app_config", this.inAppConfig);
            addOptionalParam(firebaseEvent, "in_app_config_fonts_jp", this.inAppConfigFontsJP);
            addOptionalParam(firebaseEvent, "in_app_config_fonts_ext", this.inAppConfigFontsExt);
            addOptionalParam(firebaseEvent, "in_app_config_fonts_ext_jp", this.inAppConfigFontsExtJP);
            addOptionalParam(firebaseEvent, "in_app_config_personal_1", this.inAppConfigPersonal1);
            addOptionalParam(firebaseEvent, "in_app_config_personal_2", this.inAppConfigPersonal2);
            addOptionalParam(firebaseEvent, "in_app_config_personal_3", this.inAppConfigPersonal3);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("screen");
        throw null;
    }

    @Override
    public String getEventName() {
        return "premium_screen_shown";
    }

    /**
     * Unlike setSource there is no null check here: a null screen is accepted and only fails
     * later, when the event is filled or printed.
     */
    public final <T extends PremiumScreenShown> T setScreen(PremiumTracking.Screen screen) {
        this.screen = screen;
        return (T) this;
    }

    public final <T extends PremiumScreenShown> T setDiscount(double discount) {
        this.discount = discount;
        return (T) this;
    }

    /**
     * Screen, variant, discount and config strings all start out null here.
     */
    public PremiumScreenShown(PremiumHintTapped premiumHintTapped) {
        super(premiumHintTapped);
        Intrinsics.checkNotNullParameter(premiumHintTapped, "premiumHintTapped");
    }

    /**
     * Copies every screen-level field on top of the base copy, which also requires the source to
     * be set.
     */
    public PremiumScreenShown(PremiumScreenShown premiumScreenShown) {
        super(premiumScreenShown);
        Intrinsics.checkNotNullParameter(premiumScreenShown, "premiumScreenShown");
        PremiumTracking.Screen screen = premiumScreenShown.screen;
        if (screen != null) {
            this.screen = screen;
            this.discount = premiumScreenShown.discount;
            this.screenVariant = premiumScreenShown.screenVariant;
            this.inAppConfig = premiumScreenShown.inAppConfig;
            this.inAppConfigFontsExt = premiumScreenShown.inAppConfigFontsExt;
            this.inAppConfigFontsJP = premiumScreenShown.inAppConfigFontsJP;
            this.inAppConfigFontsExtJP = premiumScreenShown.inAppConfigFontsExtJP;
            this.inAppConfigPersonal1 = premiumScreenShown.inAppConfigPersonal1;
            this.inAppConfigPersonal2 = premiumScreenShown.inAppConfigPersonal2;
            this.inAppConfigPersonal3 = premiumScreenShown.inAppConfigPersonal3;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("screen");
        throw null;
    }
}
