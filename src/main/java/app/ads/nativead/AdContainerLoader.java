/*
 * Bridges one NativeAdListener to a NativeAdContainer. The constructor makes this object the
 * listener's delegate and replays the queued events at once, so callbacks that arrived earlier are
 * not lost. A load success asks the container to schedule its next reload, and a failure stops
 * reloading. The unified-ad callback builds the ad view through the factory and places it in the
 * container.
 */
package app.ads.nativead;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fenlerel.android.ads.AdLogicImpl;

import app.ads.AdUtils;
import app.logging.Logger2;

public class AdContainerLoader extends AdLogicImpl.AdListenerWrapper
        implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public NativeAdContainer container;
    public NativeAdViewFactory viewFactory;

    /**
     * Registration has to come before dispatchPendingEvents, because the replay calls straight
     * back into this object; container and viewFactory are therefore assigned first.
     */
    public AdContainerLoader(NativeAdContainer container, NativeAdListener source, NativeAdViewFactory viewFactory) {
        super(null);
        this.container = container;
        this.viewFactory = viewFactory;
        source.delegateListener = this;
        source.dispatchPendingEvents();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        container.stopReload(true);
        super.onAdFailedToLoad(error);
    }

    @Override
    public void onAdLoaded() {
        container.scheduleReload(true);
        super.onAdLoaded();
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Replaces any earlier ad view: full width, height wrapping content, no gravity.
        container.removeAllViews();
        View view = viewFactory.createView(container.getContext(), unifiedNativeAd);
        Logger2.log(4, AdUtils.TAG, new StringBuilder("createUnifiedAdView:").append(unifiedNativeAd.getHeadline()).toString());
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
        this.container.updatePadding();
    }
}
