/*
 * Stand-in for the AdMost mediation SDK (admost.sdk), which no registry here serves. It starts
 * (so the app can go on) but loads no ad: every load reports status 400 (no fill) to its listener
 * on the main thread, and purchase tracking reports that it could not validate.
 */
package admost.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import admost.sdk.listener.AdMostIAPCallback;
import admost.sdk.model.AdMostServerException;

public class AdMost {
    /** The status code AdMost reports when no network had an ad. */
    public static final int AD_ERROR_NO_FILL = 400;

    private static final AdMost INSTANCE = new AdMost();
    private volatile AdMostConfiguration configuration;
    private volatile String clientCampaignId;

    public static AdMost getInstance() {
        return INSTANCE;
    }

    public void init(AdMostConfiguration configuration) {
        this.configuration = configuration;
        Log.i("AdMost", "init " + configuration.getAppId() + ": no ad network is available in this build");
    }

    /** True once init was called: there is nothing more to start. */
    public boolean isInitCompleted() {
        return configuration != null;
    }

    public void setClientCampaignId(String campaignId) {
        this.clientCampaignId = campaignId;
    }

    public void startTestSuite() {
        Log.i("AdMost", "test suite: no ad network is available in this build");
    }

    /** Nothing can be validated here; the callback hears so on the main thread. */
    public void trackPurchase(String productId, String purchaseToken, String responseData,
                              final AdMostIAPCallback callback, boolean isTest) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onValidationFail(new AdMostServerException("AdMost is not available in this build"));
            }
        });
    }
}
