/*
 * When the popup is dismissed, starts GoPremiumFC from the drawer. It passes the fixed label "Auto
 * prompt for trial on return to app" and the remaining constant arguments exactly as written; the
 * popup argument is not used.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.GoPremium.GoPremiumFC;

import app.about.ActivityPopup;

import java.util.Objects;

public final class GoPremiumPromptListener implements ActivityPopup.DismissListener {

    public final NorveTroBrowserWithDrawer drawer;

    @Override // app.about.ActivityPopup.DismissListener
    public final void onDismiss(ActivityPopup activityPopup) {
        NorveTroBrowserWithDrawer norveTroBrowserWithDrawer = drawer;
        // Throws NullPointerException when no drawer is held, before the premium screen is
        // started.
        Objects.requireNonNull(norveTroBrowserWithDrawer);
        GoPremiumFC.start(norveTroBrowserWithDrawer, "Auto prompt for trial on return to app", null, false, 1030, null, null);
    }

    public GoPremiumPromptListener(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }
}
