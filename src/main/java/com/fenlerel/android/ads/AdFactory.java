/*
 * Builds interstitial and banner ads by loading fixed implementation classes reflectively, so
 * callers compile without them. Each method returns null on failure: a missing class is logged
 * under logTag, and any other error prints a stack trace.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.util.Log;

public final class AdFactory {

	public static String logTag = "AdMediation";

	public static InterstitialAd2 createInterstitial(Context context) {
		InterstitialAd2 result;

		try {
			// The loaded class must implement InterstitialAd2 and have a public constructor taking
			// a Context.
			result = (InterstitialAd2) Class.forName("com.fenlerel.android.ads.SmartInterstitial").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
		} catch (ClassNotFoundException e) {
			Log.e(logTag, String.valueOf(e));
			result = null;
		}
		catch (Throwable e){
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static BannerAd createBanner(Context context) {
		BannerAd result;

		try {
			result = (BannerAd) Class.forName("com.fenlerel.android.ads.SmartAdBanner").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
		} catch (ClassNotFoundException e) {
			Log.e(logTag, String.valueOf(e));
			result = null;
		}
		catch (Throwable e){
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
