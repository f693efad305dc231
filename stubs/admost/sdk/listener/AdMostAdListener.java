/*
 * Stand-in for the AdMost mediation SDK (admost.sdk), which no registry here serves. It starts
 * (so the app can go on) but loads no ad: every load reports status 400 (no fill) to its listener
 * on the main thread, and purchase tracking reports that it could not validate.
 */
package admost.sdk.listener;

public interface AdMostAdListener {
    void onReady(String network, int ecpm);

    void onFail(int errorCode);

    void onDismiss(String message);

    void onComplete(String network);

    void onShown(String network);

    void onClicked(String network);

    void onStatusChanged(int statusCode);
}
