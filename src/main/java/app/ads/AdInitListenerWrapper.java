/*
 * Wraps an Audience Network init listener: before forwarding the result to the wrapped listener,
 * it stores the result's message and success flag in static fields of FbAdsInitializer, where
 * other code can read them later.
 */
package app.ads;

import com.facebook.ads.AudienceNetworkAds;

public final class AdInitListenerWrapper implements AudienceNetworkAds.InitListener {
    public final AudienceNetworkAds.InitListener listener;

    @Override  // com.facebook.ads.AudienceNetworkAds$InitListener
    public final void onInitialized(AudienceNetworkAds.InitResult initResult) {
        FbAdsInitializer.initError = initResult.getMessage();
        FbAdsInitializer.initialized = initResult.isSuccess();
        this.listener.onInitialized(initResult);
    }

    public AdInitListenerWrapper(AudienceNetworkAds.InitListener initListener) {
        this.listener = initListener;
    }
}
