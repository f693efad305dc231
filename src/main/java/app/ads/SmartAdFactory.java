/*
 * Chooses the smart banner class from a tag and builds the smart interstitial by reflection.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.tags.TagManager;

import java.lang.reflect.Constructor;

public class SmartAdFactory {

    public static boolean isCardsBanner() {
        String smartBannerClassName = getSmartBannerClassName();
        return "com.fenlerel.android.ads.SmartAdBannerFCCards".equals(smartBannerClassName);
    }

    /**
     * Finds a public (Context, AdEventListener) constructor by class name and casts the new
     * instance; a missing class is logged, other failures go to the exception logger, and both
     * return null.
     */
    @Nullable
	public static SmartInterstitialAd createSmartInterstitial(Context context, AdEventListener listener) {
		try {
			final Class<?> clazz = Class.forName("com.fenlerel.android.ads.SmartInterstitial");
			final Constructor<?> constructor = clazz.getConstructor(new Class<?>[]{Context.class, AdEventListener.class});

			return (SmartInterstitialAd) constructor.newInstance(context, listener);
		} catch (ClassNotFoundException e) {
			Log.e("AdMediation", "" + e);
		} catch (Throwable t) {
			Debug.logException(t);
		}

		return null;
	}

	public static String getSmartBannerClassName() {
		// Only BannerCards, in any case, picks the cards banner; AdBanner, any other value and the
		// default all give SmartAdBannerFC.
		String smartAdBannerVersion = TagManager.getStringWithFallback("smartAdBannerVersion", "AdBanner");
		if ("BannerCards".equalsIgnoreCase(smartAdBannerVersion)) {
			return "com.fenlerel.android.ads.SmartAdBannerFCCards";
		} else if ("AdBanner".equalsIgnoreCase(smartAdBannerVersion)) {
			return "com.fenlerel.android.ads.SmartAdBannerFC";
		}
		return "com.fenlerel.android.ads.SmartAdBannerFC";
	}

}
