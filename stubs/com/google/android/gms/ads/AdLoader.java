/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;

    AdLoader(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adListener, "native " + adUnitId);
    }

    /**
     * Always false, unlike the SDK, which returns true while a load runs.
     */
    public boolean isLoading() {
        return false;
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * These three for...Ad methods drop their listeners, so no native ad reaches the app,
         * unlike the SDK.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, adListener);
        }
    }
}
