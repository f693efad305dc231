/*
 * Starts the Facebook Audience Network SDK and reports completion to the caller's listener.
 */
package app.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import app.core2.BaseApplication;

public class FbAdsInitializer {

	public static String initError;
	public static boolean initialized;

	public static void initFacebook(Context ctx, AudienceNetworkAds.InitListener listener) {
		// When the SDK is already initialized, the listener is called right away with a null
		// result and no new init starts; otherwise init runs with the listener wrapped.
		if (AudienceNetworkAds.isInitialized(BaseApplication.get())) {
			listener.onInitialized(null);
			return;
		}
		AudienceNetworkAds
				.buildInitSettings(ctx)
				.withInitListener(new AdInitListenerWrapper(listener))
				.initialize();
	}

}
