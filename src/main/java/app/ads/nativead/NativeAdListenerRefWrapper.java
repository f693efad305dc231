/*
 * A stable NativeAdHolder that callers keep while NativeAdContainer swaps the NativeAdListener
 * inside it on each reload. With a null listener it reports not available but ready; otherwise
 * both answers follow the listener's loaded and failed flags.
 */
package app.ads.nativead;

import com.fenlerel.android.ads.AdLogic;

public class NativeAdListenerRefWrapper
        implements AdLogic.NativeAdHolder {
    public NativeAdListener adListener;

    public NativeAdListenerRefWrapper(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public boolean isAvailable() {
        return (adListener != null) && (this.adListener.loaded);
    }

    @Override
    public boolean isReady() {
        return (adListener == null) || (this.adListener.failed);
    }

    @Override
    public String toString() {
        return new StringBuilder("NativeAdListenerRefWrapper@").append(hashCode()).toString();
    }
}
