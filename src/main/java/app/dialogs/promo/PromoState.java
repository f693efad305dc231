/*
 * Mutable flags shared by the promo listeners, plus trackAction, which sends one "promoDialogMD"
 * analytics event carrying the given action name.
 */
package app.dialogs.promo;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;

public final class PromoState {

    public boolean getAppClicked;

    public boolean showChecked;

    public boolean dismissedByUser;

    public final void trackAction(String action) {
        FirebaseEvent event = Analytics.newEvent("promoDialogMD");
        event.putParam("action", action);
        event.send();
    }
}
