/*
 * Premium variant that is available only when both the Bazaar key package and the Bazaar store are
 * installed. Because it extends ManagedOverlayBase, it is forced premium and reloads the licence
 * on stop if premium was off at start. It turns off external links and side-loading itself, since
 * BaseOverlay's type checks only match CafeBazaarOverlay.
 */
package app.overlay;

import com.fenlerel.office.util.DialogUtils;

public class CafeBazaarPremiumOverlay extends ManagedOverlayBase {
    @Override
    public boolean isAvailable() {
        return DialogUtils.isPackageAvailable("com.fenlerel.fileman.cafebazaar_key") && DialogUtils.isAppInstalledOrNot("com.farsitel.bazaar");
    }

    @Override
    public boolean hasMarketLink() {
        return false;
    }

    @Override
    public boolean supportsFeedback() {
        return false;
    }

    @Override
    public boolean allowsSideLoad() {
        return false;
    }

    @Override
    public String getOverlayName() {
        return "CafeBazaarPremiumOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_cafebazaar_premium";
    }

    @Override
    public String getUbReaderUrl() {
        return "bazaar://details?id=com.fenlerel.ubreader_bazaar&referrer=utm_source%%3DfileCommander";
    }

    @Override
    public boolean allowsExternalLink() {
        return false;
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
