/*
 * Contract for an interstitial ad that is created, shown from a context and destroyed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

public interface SmartInterstitialAd {
    boolean show(Context context);
    void create(Context context);
    boolean isInitialized();
    void destroy();
    void processActivityForImmersiveMode(Activity getActivity);
}
