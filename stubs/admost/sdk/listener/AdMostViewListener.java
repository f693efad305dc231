/*
 * Stand-in for the AdMost mediation SDK (admost.sdk), which no registry here serves. It starts
 * (so the app can go on) but loads no ad: every load reports status 400 (no fill) to its listener
 * on the main thread, and purchase tracking reports that it could not validate.
 */
package admost.sdk.listener;

import android.view.View;

public interface AdMostViewListener {
    void onReady(String network, int ecpm, View adView);

    void onFail(int errorCode);

    void onClick(String network);
}
