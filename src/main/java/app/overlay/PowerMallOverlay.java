/*
 * Overlay chosen when the install referrer stored on LicenseManager contains
 * "utm_source=powermall"; a null referrer means unavailable. It also implements OverlayPlugin.
 */
package app.overlay;

import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayPlugin;

public class PowerMallOverlay extends BaseOverlay implements OverlayPlugin {
    @Override
    public boolean isAvailable() {
        String str = LicenseManager.getInstance().referrer;
        return str != null && str.contains("utm_source=powermall");
    }

    @Override
    public String getOverlayName() {
        return "PowerMallOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_powermall_free";
    }
}
