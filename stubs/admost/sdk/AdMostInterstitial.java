/*
 * Stand-in for the AdMost mediation SDK (admost.sdk), which no registry here serves. It starts
 * (so the app can go on) but loads no ad: every load reports status 400 (no fill) to its listener
 * on the main thread, and purchase tracking reports that it could not validate.
 */
package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import admost.sdk.base.AdMost;
import admost.sdk.listener.AdMostAdListener;

public class AdMostInterstitial {
    private final String zoneId;
    private AdMostAdListener listener;

    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void setListener(AdMostAdListener listener) {
        this.listener = listener;
    }

    /** Loads nothing; the listener hears "no fill" on the main thread. */
    public void refreshAd(boolean autoShow) {
        final AdMostAdListener l = listener;
        Log.i("AdMost", "interstitial " + zoneId + ": no ad");
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onFail(AdMost.AD_ERROR_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        Log.i("AdMost", "interstitial " + zoneId + ": nothing to show");
    }

    public void destroy() {
        listener = null;
    }
}
