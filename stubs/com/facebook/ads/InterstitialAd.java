/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which no
 * registry here serves. It starts nothing and loads no ad: initialisation reports failure and
 * every load reports NO_FILL to its listener on the main thread, so the app's no-ad paths run.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        NoFill.report(this, config == null ? null : config.listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        Log.i("FacebookAds", placementId + ": nothing to show");
        return false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
