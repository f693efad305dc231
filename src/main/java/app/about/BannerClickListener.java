package app.about;

import android.view.View;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;

import app.ads.AdUtils;
import app.share.picker.ViewUtils;

/**
 * Opens the banner ad provider's debug interface (the AdMost test suite) from the about dialog's
 * test-ads button.
 */
public final class BannerClickListener implements View.OnClickListener{
    // The about dialog's listener that added the test-ads button.
    public final View.OnClickListener owner;

    @Override
    public final void onClick(View v) {
        AdLogic banner = AdUtils.createAdLogic(AdvertisingApi.AdType.BANNER);
        if (banner != null) {
            banner.startDebugInterface(ViewUtils.getActivity(v.getContext()));
        }
    }

    public BannerClickListener(View.OnClickListener owner) {
        this.owner = owner;
    }
}
