/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which no
 * registry here serves. It starts nothing and loads no ad: initialisation reports failure and
 * every load reports NO_FILL to its listener on the main thread, so the app's no-ad paths run.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Reports NO_FILL to a listener on the main thread. */
final class NoFill {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void report(final Ad ad, final AdListener listener) {
        Log.i("FacebookAds", ad.getPlacementId() + ": no ad (Audience Network is not available in this build)");
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
