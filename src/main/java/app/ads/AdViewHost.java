package app.ads;

import android.view.View;

import com.fenlerel.android.ads.AdLogic;

/**
 * Implemented by objects that host ad views. AdUtils.setHostFlag forwards its flag to setPaused.
 */
public interface AdViewHost {

	View createAdView(AdLogic.NativeAdHolder adHolder);

	void setPaused(boolean paused);

	boolean shouldShowAds(boolean isPremium);

	boolean isActivityPaused();

	AdLogic getAdLogic();

	AdLogic.NativeAdHolder getBannerType();

	AdLogic.NativeAdHolder getPendingType();

}
