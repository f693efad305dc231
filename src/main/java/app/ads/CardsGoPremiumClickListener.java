/*
 * Click listener for the cards banner: each click calls openGoPremium on the banner passed in,
 * whatever view was actually clicked.
 */
package app.ads;

import android.view.View;

import com.fenlerel.android.ads.SmartAdBannerFCCards;

public final class CardsGoPremiumClickListener implements View.OnClickListener {
    public final SmartAdBannerFCCards banner;

    public CardsGoPremiumClickListener(SmartAdBannerFCCards smartAdBannerFCCards) {
        this.banner = smartAdBannerFCCards;
    }

    @Override
    public final void onClick(View view) {
        this.banner.openGoPremium();
    }
}
