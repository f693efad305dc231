/*
 * Callback contract that adds open, close and leave-app events to the ad load callbacks.
 */
package app.ads;

public interface AdEventListener extends AdLoadListener {
    void onAdClosed();
    void onAdOpened();
    void onAdLeftApplication();
}
