/*
 * Base for managed overlays, which are always forced premium. onStart records whether the licence
 * was premium. If it was not, onStop clears the test feature cache and reloads the licence under
 * the LicenseManager lock. Without an earlier onStart, wasEnabled stays false and onStop always
 * reloads.
 */
package app.overlay;

import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayConfig;

public abstract class ManagedOverlayBase extends BaseOverlay {
    public boolean wasEnabled = false;

    @Override
    public final boolean isForcedPremium() {
        return true;
    }

    @Override
    public void onStart() {
        this.wasEnabled = LicenseManager.getInstance().isPremium();
    }

    @Override
    public void onStop() {
        if (!this.wasEnabled) {
            LicenseManager instance = LicenseManager.getInstance();
            synchronized (instance) {
                OverlayConfig.testFeaturesCache = null;
                instance.loadLicense(null);
            }
        }
    }
}
