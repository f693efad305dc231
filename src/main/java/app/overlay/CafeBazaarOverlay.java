package app.overlay;

import com.fenlerel.office.util.DialogUtils;

public class CafeBazaarOverlay extends BaseOverlay {
    /**
     * Written on every isAvailable call, so it holds the result of the last check and stays false
     * until one runs.
     */
    public static boolean bazaarInstalled = false;

    @Override
    public boolean isAvailable() {
        boolean isAppInstalledOrNot = DialogUtils.isAppInstalledOrNot("com.farsitel.bazaar");
        bazaarInstalled = isAppInstalledOrNot;
        return isAppInstalledOrNot;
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
    public String getOverlayName() {
        return "CafeBazaarOverlay";
    }

    @Override
    public String getFeatureKey() {
        return "fileman_cafebazaar";
    }

    @Override
    public String getUbReaderUrl() {
        return "bazaar://details?id=com.fenlerel.ubreader_bazaar&referrer=utm_source%%3DfileCommander";
    }

    @Override
    public boolean isFreeEdition() {
        return true;
    }
}
