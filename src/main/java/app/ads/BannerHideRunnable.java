/*
 * Runnable that shows the banner's fallback image view only while both of the banner's ad-loaded
 * flags are still false, so running it after an ad has loaded leaves that ad in view.
 */
package app.ads;

import com.fenlerel.android.ads.SmartAdBanner;
import com.fenlerel.android.ads.SmartAdBannerOS;

import app.share.picker.ViewUtils;

public final class BannerHideRunnable implements Runnable {
    public final SmartAdBannerOS banner;

    public BannerHideRunnable(SmartAdBannerOS smartAdBannerOS) {
        this.banner = smartAdBannerOS;
    }

    @Override
    public final void run() {
        SmartAdBanner smartAdBanner = this.banner;
        if (!smartAdBanner._adLoadedFacebook && !smartAdBanner._adLoadedAdMob) {
            ViewUtils.show(smartAdBanner._imageMsAdView);
        }
    }
}
