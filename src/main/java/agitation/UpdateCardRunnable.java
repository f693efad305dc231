/*
 * Runs once the tag manager is ready and decides how an UpdateCardItem becomes ready. With
 * agitation on and a positive wait period, it starts an update check that reports back to the item
 * and returns, leaving readiness to the item's onCheckFinished. Otherwise it marks the item ready
 * under the item's lock and then notifies its listener.
 */
package agitation;

import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.chat.AvatarView;

import app.overlay.api.OverlayConfig;

import java.util.Objects;

public final class UpdateCardRunnable implements Runnable {
    public final UpdateCardItem item;

    public UpdateCardRunnable(UpdateCardItem updateCardItem) {
        this.item = updateCardItem;
    }

    @Override
    public final void run() {
        UpdateCardItem updateCardItem = this.item;
        Objects.requireNonNull(updateCardItem);
        if (OverlayConfig.isAgitateEnabled() && OverlayConfig.getCheckForUpdateWaitPeriod() > 0) {
            AvatarView.UpdatesHelper.checkForUpdates(MonetizationUtils.UpdatesOrigin.Card, updateCardItem);
            return;
        }
        // Takes the same lock as areConditionsReady, and notifies only after releasing it.
        synchronized (updateCardItem) {
            updateCardItem.ready = true;
        }
        updateCardItem.notifyConditionsReady();
    }
}
