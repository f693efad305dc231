/*
 * Contract for screens that host native ad views, covering view creation, pausing, activity state
 * and the ad logic in use. The default methods are aliases: canShowAd for shouldShowAds, primary
 * for pending type, secondary for banner type.
 */
package app.ads;

import android.view.View;

import com.fenlerel.android.ads.AdLogic;

public interface AdViewHost {

	View createAdView(AdLogic.NativeAdHolder adHolder);

	void setPaused(boolean paused);

	boolean shouldShowAds(boolean isPremium);

	boolean isActivityPaused();

	AdLogic getAdLogic();

	AdLogic.NativeAdHolder getBannerType();

	AdLogic.NativeAdHolder getPendingType();

	// ---- other names the list entries use (the secondary slot is the banner type) ----

	default boolean canShowAd(boolean isPremium) {
		return shouldShowAds(isPremium);
	}

	default AdLogic.NativeAdHolder getPrimaryAd() {
		return getPendingType();
	}

	default AdLogic.NativeAdHolder getSecondaryAd() {
		return getBannerType();
	}

}
