/*
 * Sony Update Center overlay; it is a free edition, and BaseOverlay's isSonyDevice returns true
 * for it by type.
 */
package app.overlay;

import java.util.Objects;

import app.actions.OverlayManager;
import app.actions.UrlConstants;
import app.billing.purchase.LicenseManager;
import app.overlay.api.OverlayConfig;
import app.about.utils.ActivityUtils;

public class SonyUpdateCenterOverlay extends BaseOverlay {
    @Override
    public boolean isAvailable() {
        if (ActivityUtils.getCurrentStore() == ActivityUtils.getUpdateCenterStore()) {
            // When the current store is the Update Center store, OverlayConfig.settings must be a
            // non-null OverlayManager, or this line throws.
            Objects.requireNonNull((OverlayManager) OverlayConfig.settings);
            String productInfoUrl = UrlConstants.PRODUCT_INFO_URL;
            if ("fileman_sony_uc".equals(null)) {
                return true;
            }
        }
        // Available when LicenseManager's installerPackage equals "fileman_sony_uc" ignoring case;
        // a null installerPackage gives false.
        return "fileman_sony_uc".equalsIgnoreCase(LicenseManager.getInstance().installerPackage);
    }

    @Override
    public String getOverlayName() {
        return "SonyUpdateCenterOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_sony_uc";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
