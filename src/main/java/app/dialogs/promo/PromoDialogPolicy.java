/*
 * Decides whether the promo dialog should appear. The dialog is considered only when no package
 * from the known list is found installed and the overlay config gives a non-blank app URL. It also
 * needs a positive first-show time from PromoPrefs, a positive display-count tag and a true result
 * from the login service check. A cycle already in progress shows at once; otherwise timing
 * decides.
 */
package app.dialogs.promo;

import app.about.utils.ActivityUtils;
import app.core.KnownAppPackages;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class PromoDialogPolicy {
    public final PromoPrefs promoPrefs = new PromoPrefs();


    public final boolean shouldShow() {
        String installedPackage = ActivityUtils.findInstalledPackage(KnownAppPackages.MOBIDRIVE_PACKAGES, -1);
        boolean show = false;
        // only offered while the app is not installed
        if (installedPackage == null || kotlin.text.StringsKt.isBlank(installedPackage)) {
            String appUrl = OverlayConfig.getMobiDriveUrl();
            if (appUrl != null && !kotlin.text.StringsKt.isBlank(appUrl)) {
                boolean enabled;
                // A first-show time of zero or below turns the promo off; PromoPrefs returns -1
                // when its days tag is missing or not a number.
                if (this.promoPrefs.getFirstShowTimeMillis() > 0L) {
                    Objects.requireNonNull(this.promoPrefs);
                    // The tag's -1 default counts as off, the same as zero.
                    enabled = TagManager.getInt("md_promo_num_seq_display", -1) > 0;
                } else {
                    enabled = false;
                }
                if (enabled && BaseApplication.getLoginService().getCurrentActivityOrNull()) {
                    // A positive position means a cycle is under way, so the timing checks are
                    // skipped and show becomes true.
                    if (this.promoPrefs.getPositionInCycle() <= 0) {
                        boolean due;
                        // Here the position is at most 0, so only a recorded cycle-finish
                        // timestamp matters; with none (default -1), the first show waits for the
                        // first-show time to pass.
                        if (!(this.promoPrefs.getPositionInCycle() > 0 || this.promoPrefs.prefs.getLong("lastCycleFinishTimestamp", -1L) > 0L)) {
                            due = this.promoPrefs.getFirstShowTimeMillis() < System.currentTimeMillis();
                        } else {
                            long sinceLastCycle = System.currentTimeMillis() - this.promoPrefs.prefs.getLong("lastCycleFinishTimestamp", -1L);
                            Objects.requireNonNull(this.promoPrefs);
                            // A tag of 3 gives 259,200,000 ms; a missing tag gives -86,400,000,
                            // which fails the 0 <= check, so show stays false.
                            long nextDelay = TimeUnit.DAYS.toMillis(TagManager.getInt("md_promo_days_to_show_next", -1));
                            due = 0L <= nextDelay && nextDelay <= sinceLastCycle;
                        }
                        if (!due) {
                            return show;
                        }
                    }
                    show = true;
                }
            }
        }
        return show;
    }
}
