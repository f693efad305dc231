/*
 * Click listener that calls openGoPremium on the banner it was built with, on every click,
 * whatever view was clicked.
 */
package app.ads;

import android.view.View;

import com.fenlerel.android.ads.SmartAdBannerFC;

public final class BannerGoPremiumClickListener implements View.OnClickListener {
    public final SmartAdBannerFC banner;

    public BannerGoPremiumClickListener(SmartAdBannerFC smartAdBannerFC) {
        this.banner = smartAdBannerFC;
    }

    @Override
    public final void onClick(View view) {
        this.banner.openGoPremium();
    }
}
