/*
 * Callback contract reporting whether an ad loaded, or failed with an integer error code.
 */
package app.ads;

public interface AdLoadListener {
	void onAdLoaded();

	void onAdFailedToLoad(int errorCode);
}
