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
import admost.sdk.listener.AdMostViewListener;

public class AdMostView {
    private final String zoneId;
    private final int bannerHeight;
    private AdMostViewListener listener;

    public AdMostView(Activity activity, String zoneId, int bannerHeight, AdMostViewListener listener, Object binder) {
        this.zoneId = zoneId;
        this.bannerHeight = bannerHeight;
        this.listener = listener;
    }

    /** Loads nothing; the listener hears "no fill" on the main thread. */
    public void load() {
        final AdMostViewListener l = listener;
        Log.i("AdMost", "banner " + zoneId + " (" + bannerHeight + "): no ad");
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

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
