/*
 * Analytics event listener that adds three Audience Network diagnostics to each Firebase event:
 * whether the SDK reports itself initialized for the application, and the message and success flag
 * saved by the init callback.
 */
package app.ads;

import com.facebook.ads.AudienceNetworkAds;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.core2.BaseApplication;

public final class FacebookDebugInfo implements Analytics.FirebaseEventListener {
    public static final FacebookDebugInfo INSTANCE = new FacebookDebugInfo();

    @Override
    public final void onEvent(FirebaseEvent firebaseEvent) {
        firebaseEvent.putParam("AudienceNetworkAds_isInitialized", "" + AudienceNetworkAds.isInitialized(BaseApplication.get()));
        // String.valueOf writes the text "null" while no init result has been stored yet.
        firebaseEvent.putParam("AudienceNetworkAds_getMessage", String.valueOf(FbAdsInitializer.initError));
        firebaseEvent.putParam("AudienceNetworkAds_isSuccess", String.valueOf(FbAdsInitializer.initialized));
    }
}
