/*
 * Starts the drawer's ads once DrawerUpdateRunnable passes it to TagManager.runWhenReady. The
 * banner path depends on mediation: with mediation on and a banner controller present, the banner
 * is initialised if needed and resumed. Otherwise SmartAdBannerLayout.resumeAds is used for the
 * drawer. Separately, with mediation on, an existing interstitial is created for the drawer.
 */
package app.actions;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import app.ads.AdUtils;
import app.ads.BannerController;
import app.ads.SmartAdBannerLayout;
import app.ads.SmartInterstitialAd;

import java.util.Objects;

public class DrawerInitRunnable implements Runnable {

    public final NorveTroBrowserWithDrawer drawer;

    public DrawerInitRunnable(NorveTroBrowserWithDrawer norveTroBrowserWithDrawer) {
        this.drawer = norveTroBrowserWithDrawer;
    }

    @Override
    public void run() {
        BannerController bannerController;
        if (AdUtils.isMediationEnabled() && (bannerController = this.drawer.bannerAd) != null) {
            bannerController.initIfNotInit();
            this.drawer.bannerAd.resume();
        } else {
            // Throws NullPointerException when no drawer is held, before any ads are resumed.
            Objects.requireNonNull(this.drawer);
            SmartAdBannerLayout.resumeAds(this.drawer);
        }
        if (AdUtils.isMediationEnabled()) {
            NorveTroBrowserWithDrawer norveTroBrowserWithDrawer = this.drawer;
            SmartInterstitialAd smartInterstitialAd = norveTroBrowserWithDrawer.smartInterstitial;
            if (smartInterstitialAd != null) {
                smartInterstitialAd.create(norveTroBrowserWithDrawer);
            }
        }
    }
}
