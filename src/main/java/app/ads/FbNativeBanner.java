/*
 * Banner layout that asks for FB-preferred ad units and can show an advanced native ad instead of
 * the parent's standard banner. getAdProviderResult reads the admobFBUseNativeAdvanced tag into
 * useNativeAdvanced and builds the spec, and showAd then either creates the native view itself or
 * defers to the parent. The spec therefore has to be fetched before it is shown for the flag to be
 * current. For provider 6 the page name travels as the second id, and setPage reloads the ad while
 * that provider is active.
 */
package app.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;

import app.ads.AdUtils.AdResult;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

public class FbNativeBanner extends SmartAdBannerLayout {

	public boolean useNativeAdvanced = false;
	/**
	 * Page name sent as adUnitId2 for provider 6; null until setPage is called.
	 */
	public String page = null;

	public FbNativeBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized void showAd(AdLogic.AdSpec adSpec_) {
		AdResult adSpec = (AdResult) adSpec_;
		// A new AdResult is built rather than changed in place, since its fields are final.
		if (adSpec.adProvider == 6) {
			adSpec = new AdResult(adSpec.adProvider,
					adSpec.adUnitId, page);
		}

		if (useNativeAdvanced) {
			if (adLogic != null && adSpec.isValid()) {
				// The native view is built once; while one is already present, later calls do
				// nothing.
				if (adView == null) {
					adListener = new BannerAdListener();
					adView = adLogic.createNativeAdViewAdvanced(getContext(), adSpec, adListener, AdLogic.NativeAdPosition.BANNER);
					if (adView != null) {
						Logger2.log(Log.DEBUG, AdUtils.TAG, "Show banner");
						FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						// Index 0 places the ad beneath any children already added.
						addView(adView, 0, adParams);
					} else {
						Logger2.log(Log.DEBUG, AdUtils.TAG, "Cannot show banner");
					}
				}
			} else {
				Logger2.log(Log.DEBUG, AdUtils.TAG, adLogic == null ? "Cannot create adLogic" : "Skip banner");
			}
		} else {
			super.showAd(adSpec);
		}
	}

	@Override
	public AdLogic.AdSpec getAdProviderResult() {
		useNativeAdvanced = TagManager.getBooleanOrDefault("admobFBUseNativeAdvanced", false);

		if (useNativeAdvanced) {
			int adProvider;
			if (AdUtils.isAdsEnabled()) {
				adProvider = OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER);
			} else {
				Logger2.log(Log.DEBUG, AdUtils.TAG, "No banner adverts");
				adProvider = 0;
			}
			String adUnitId = null;
			// Only provider 1 has a native advanced id; any other provider gets a null id, so the
			// spec is invalid and showAd skips the banner.
			if (adProvider == 1 && AdUtils.isAdsEnabled()) {
				adUnitId = TagManager.getString("admobFBNativeAdvancedId");
				Logger2.log(Log.DEBUG, AdUtils.TAG, "getAdmobFBNativeId available " + (adUnitId != null) + " - " + adUnitId);
			}
			if (adUnitId == null) {
				Logger2.log(Log.DEBUG, AdUtils.TAG, "adUnitId is null");
			}
			return new AdResult(adProvider, adUnitId, null);
		} else {
			return AdUtils.getBannerResult(true);
		}
	}

	@Override
	public String getBannerPlace() {
		return "ad_banner_fb";
	}

	public void setPage(String page) {
		this.page = page;
		if (OverlayConfig.getAdProvider(AdvertisingApi.AdType.BANNER) == 6) {
			// Only provider 6 uses the page, so other providers skip the reload.
			reloadAd();
		}
	}
}
