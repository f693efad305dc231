/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Reports "no fill" to a listener on the main thread, as the SDK reports a failed load. */
final class NoFill {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    static void report(final AdListener listener, String what) {
        Log.i("Ads", what + ": no ad (Google Mobile Ads is not available in this build)");
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
